/*
 * Turns alarm and message type identifiers into what the message screens show: drawable resource
 * IDs for icons, localized strings read through a Context, the longer device type name paired with
 * a short code, and event key strings for new-message notifications. Every method is static and
 * keeps no state, so the methods can be called in any order. Most methods compare the input
 * against enum name() values with equalsIgnoreCase in an if-else chain. Each starts from a
 * fallback value, and the first matching branch replaces it. getMessageTitleAndContent alone
 * parses a raw push body, through AlarmMessageParams, before choosing its title and content, while
 * the two description methods hand a type string to getAlarmMessageTypeText.
 */
package com.mm.android.messagemodule.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;

import org.json.JSONException;

/**
 * Holds only static lookups. The chains in the text methods overlap but do not list the same
 * types, so a type added to UniAlarmMessageType has to be added to each chain that should
 * recognise it.
 */
public class AlarmMessageUtils {
    /**
     * Picks the small cover icon for an alarm type string. Matching ignores case, so "ALARMPIR"
     * and "alarmPIR" both give the PIR alarm icon. A null or unlisted type, such as videoMotion or
     * human, keeps the default cover, because equalsIgnoreCase returns false for null.
     */
    public static int getAlarmIconResId(String type) {
        int icon = MessageModuleResource.drawable.message_module_common_defaultcover_small;
        // The plain low-power type and the wireless-device low-power type share one low-battery
        // icon.
        if (UniAlarmMessageType.lowPower.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.wireLessDevLowPower.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_pir_lowbattery;
        } else if (UniAlarmMessageType.moveAlarm.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.noMoveAlarm.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.alarmPIR.name().equalsIgnoreCase(type)) {
            // moveAlarm, noMoveAlarm and alarmPIR all land here, so these three cannot be told
            // apart by icon.
            icon = MessageModuleResource.drawable.message_module_message_pir_alarm;
        } else if (UniAlarmMessageType.magnetomerAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_openddoor;
        } else if (UniAlarmMessageType.objectMoved.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_moving;
        } else if (UniAlarmMessageType.sensorAbnormal.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_dismantle;
        } else if (UniAlarmMessageType.openDoorAbnormal.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_maliciousopen;
        } else if (UniAlarmMessageType.beOpenedDoor.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_open;
        } else if (UniAlarmMessageType.pressTheDoor.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_visitors;
        } else if (UniAlarmMessageType.urgencyAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_emergencyalarm;
        } else if (UniAlarmMessageType.waterAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_waterimmersion;
        } else if (UniAlarmMessageType.faultAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_fault;
        } else if (UniAlarmMessageType.checkAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_check;
        } else if (UniAlarmMessageType.smokeAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_smoke;
        }
        return icon;
    }

    /**
     * Picks a device cover icon in two stages. The alarm type is checked first and gives the PIR
     * cover for the four PIR-related types; the device type is then checked on its own and, if it
     * matches, overwrites that choice. For example, type "alarmPIR" with the WD1 type string ends
     * on the wd1 cover, while "alarmPIR" with an unlisted device type keeps the PIR cover.
     */
    public static int getDeviceIconResId(String type, String deviceType) {
        // Stays in place only when neither the alarm type nor the device type matches any branch.
        int icon = MessageModuleResource.drawable.message_module_common_defaultcover_small;
        if (UniAlarmMessageType.lowPower.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.alarmPIR.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.moveAlarm.name().equalsIgnoreCase(type) ||
                UniAlarmMessageType.noMoveAlarm.name().equalsIgnoreCase(type)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_pir;
        }

        // Each branch accepts either the short code, compared with equals and so case-sensitive,
        // or the paired longer type, compared ignoring case. Both values come from
        // getDeviceTypeStr rather than name(). A null deviceType fails both comparisons and leaves
        // the first-stage result untouched.
        if (UniDeviceInfo.DeviceType.WD1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.MAGNETOMER.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_wd1;
        } else if (UniDeviceInfo.DeviceType.WM1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.MOBILESENSOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_wm1;
        } else if (UniDeviceInfo.DeviceType.WP2.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.DEFENCE.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_wp2;
        } else if (UniDeviceInfo.DeviceType.WP3.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.CURTAINSENSOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_wp3;
        } else if (UniDeviceInfo.DeviceType.WE1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.URGENCYBUTTON.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_we1;
        } else if (UniDeviceInfo.DeviceType.LOCK.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.SMARLOCK.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_lock;
        } else if (UniDeviceInfo.DeviceType.WL1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.WATERDETECTOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_wl1;
        } else if (UniDeviceInfo.DeviceType.WS1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.SMOKEDETECTOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            icon = MessageModuleResource.drawable.message_module_message_cover_ws1;
        }

        return icon;
    }

    /**
     * Returns the longer enum name paired with a short device code, matching the code against the
     * short constant's name() ignoring case; for instance "wp3" gives CURTAINSENSOR's name. It
     * compares against name(), whereas getDeviceIconResId compares against getDeviceTypeStr().
     */
    public static String getLinkedDeviceType(String deviceType) {
        // An empty string, not null, comes back for a null or unlisted code, so the result can be
        // concatenated or tested with TextUtils.isEmpty without a null check.
        String linkedDeviceType = "";
        if (UniDeviceInfo.DeviceType.WD1.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.MAGNETOMER.name();
        } else if (UniDeviceInfo.DeviceType.WP2.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.DEFENCE.name();
        } else if (UniDeviceInfo.DeviceType.WP3.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.CURTAINSENSOR.name();
        } else if (UniDeviceInfo.DeviceType.WM1.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.MOBILESENSOR.name();
        } else if (UniDeviceInfo.DeviceType.WR1.name().equalsIgnoreCase(deviceType)) {
            // WM1 and WR1 both map to MOBILESENSOR, so this mapping cannot be reversed to recover
            // the short code.
            linkedDeviceType = UniDeviceInfo.DeviceType.MOBILESENSOR.name();
        } else if (UniDeviceInfo.DeviceType.WE1.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.URGENCYBUTTON.name();
        } else if (UniDeviceInfo.DeviceType.LOCK.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.SMARLOCK.name();
        } else if (UniDeviceInfo.DeviceType.WL1.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.WATERDETECTOR.name();
        } else if (UniDeviceInfo.DeviceType.WS1.name().equalsIgnoreCase(deviceType)) {
            linkedDeviceType = UniDeviceInfo.DeviceType.SMOKEDETECTOR.name();
        }
        return linkedDeviceType;
    }


    // Maps a numeric push message type to the event key announcing a new message
    public static String getEventMessageType(int alarmType) {
        // The empty string is returned for every code not listed below, negative values included,
        // so an unmapped code can be recognised by an empty result.
        String eventMessageType = "";
        // Cases fall through in groups, and each group shares one key. For example 3, 92 and 126
        // all give the alarm-message key, while 121 alone gives the video-message key.
        switch (alarmType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 90:
            case 91:
            case 92:
            case 93:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 120:
            case 123:
            case 124:
            case 125:
            case 126:
                eventMessageType = "event_message_new_alarm_message";
                break;
            // These eleven codes share the personal-message key.
            case 17:
            case 37:
            case 38:
            case 62:
            case 70:
            case 71:
            case 85:
            case 86:
            case 87:
            case 88:
            case 110:
                eventMessageType = "event_message_new_personal_message";
                break;
            case 20:
            case 23:
                eventMessageType = "event_message_new_system_message";
                break;
            // Codes 24, 81, 121 and 122 each map to a key of their own.
            case 24:
                eventMessageType = "event_message_new_lorreno_message";
                break;
            case 81:
                eventMessageType = "event_message_new_nice_day";
                break;
            case 121:
                eventMessageType = "event_message_new_video_message";
                break;
            case 122:
                eventMessageType = "event_message_new_unbind_message";
                break;
            default:
                break;
        }
        return eventMessageType;
    }

    /**
     * Prefers the description already carried by the message. Only when that is null or empty does
     * it build one from the alarm type through getAlarmMessageTypeText. The literal "error" comes
     * back when context or info is null.
     */
    public static String getAlarmMessageDescription(Context context, UniAlarmMessageInfo info) {
        String description = "error";
        if (context != null && info != null) {
            description = info.getDescription();
            // TextUtils.isEmpty treats both null and "" as missing, so a blank description falls
            // back to the type label.
            if (TextUtils.isEmpty(description)) {
                description = getAlarmMessageTypeText(context, info.getAlarmMessageType());
            }
        }
        return description;
    }

    /**
     * Uses only the alarm type of the latest message, passing it to getAlarmMessageTypeText. A
     * null context or message gives "error".
     */
    public static String getLatestMessageDescription(Context context, UniChannelLatestMessageInfo latestMessage) {
        String description = "error";
        if (context != null && latestMessage != null) {
            description = getAlarmMessageTypeText(context, latestMessage.getAlarmMessageType());
        }
        return description;
    }

    /**
     * Maps an alarm type to a localized label read from the Context's resources. The unknown-alarm
     * label is the fallback for a null or unlisted type, and "error" comes back only when context
     * is null. The first equalsIgnoreCase match wins, so a type tested in two branches would take
     * the earlier one.
     */
    public static String getAlarmMessageTypeText(Context context, String type) {
        String text = "error";
        if (context != null) {
            // Loaded before the chain so that every unmatched type, null included, still gets a
            // readable label.
            text = context.getString(MessageModuleResource.string.message_msgtype_unknownalarm);
            if (UniAlarmMessageType.alarmPIR.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_alarmpir);
            } else if (UniAlarmMessageType.videoMotion.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_videomotion);
            } else if (UniAlarmMessageType.lowPower.name().equalsIgnoreCase(type) || UniAlarmMessageType.wireLessDevLowPower.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_wirelessdevlowpower);
            } else if (UniAlarmMessageType.moveAlarm.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_movealarm);
            } else if (UniAlarmMessageType.noMoveAlarm.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_nomovealarm);
            } else if (UniAlarmMessageType.noZigbeeAir.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_nozigbeeair);
            } else if (UniAlarmMessageType.magnetomerAlarm.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_magnetomeralarm);
            } else if (UniAlarmMessageType.objectMoved.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_objectmoved);
            } else if (UniAlarmMessageType.sensorAbnormal.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_sensorabnormal);
            } else if (UniAlarmMessageType.human.name().equalsIgnoreCase(type)) {
                // The human type has no string of its own. Its label is the video-motion label
                // with the human-detect label appended directly, with no separator between them.
                text = context.getString(MessageModuleResource.string.message_msgtype_videomotion) +
                        context.getString(MessageModuleResource.string.message_msgtype_humandetect);
            } else if (UniAlarmMessageType.openDoorAbnormal.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_opendoorabnormal);
            } else if (UniAlarmMessageType.beOpenedDoor.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_beopeneddoor);
            } else if (UniAlarmMessageType.pressTheDoor.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_pressthedoor);
            } else if (UniAlarmMessageType.urgencyAlarm.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_urgencyalarm);
            } else if (UniAlarmMessageType.waterAlarm.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_wateralarm);
            } else if (UniAlarmMessageType.faultAlarm.name().equalsIgnoreCase(type)){
                text = context.getString(MessageModuleResource.string.message_msgtype_faultalarm);
            } else if (UniAlarmMessageType.checkAlarm.name().equalsIgnoreCase(type)){
                text = context.getString(MessageModuleResource.string.message_msgtype_checkalarm);
            } else if (UniAlarmMessageType.smokeAlarm.name().equalsIgnoreCase(type)){
                text = context.getString(MessageModuleResource.string.message_msgtype_smokealarm);
            } else if (UniAlarmMessageType.cloudStorageStrategyExpire.name().equalsIgnoreCase(type)) {
                // This chain also covers cloud storage expiry and device sharing, which
                // getAlarmMessageContent leaves on the unknown-alarm label.
                text = context.getString(MessageModuleResource.string.message_msgtype_packageexpirationcontent);
            } else if (UniAlarmMessageType.deviceShare.name().equalsIgnoreCase(type)) {
                text = context.getString(MessageModuleResource.string.message_msgtype_deviceshare);
            }
        }
        return text;
    }

    /**
     * Derives the new-message event key from a type string, using the same key strings that
     * getEventMessageType returns for numeric codes. The category from MessageTypeResolver is
     * checked first, compared by ordinal. Only when it is neither GeneralAlarmMessage nor
     * UserPushMessage are the three literal type names tried, and any other input yields "".
     */
    public static String getMessageEventType(String type) {
        String messageEventType = "";
        // getMsgType may return null, so each of the first two tests checks for null before
        // reading the ordinal. A null result drops through to the name comparisons.
        UniMessageInfo.MsgType msgType = MessageTypeResolver.getMsgType(type);
        if (msgType != null && msgType.ordinal() == UniMessageInfo.MsgType.GeneralAlarmMessage.ordinal()) {
            messageEventType = "event_message_new_alarm_message";
        } else if (msgType != null && msgType.ordinal() == UniMessageInfo.MsgType.UserPushMessage.ordinal()) {
            messageEventType = "event_message_new_personal_message";
        } else if (UniAlarmMessageType.systemMessage.name().equalsIgnoreCase(type)) {
            // These three name checks run only when the resolved category did not already decide
            // the key, so a type the resolver files as a general alarm never reaches them.
            messageEventType = "event_message_new_system_message";
        } else if (UniAlarmMessageType.message.name().equalsIgnoreCase(type)) {
            messageEventType = "event_message_new_video_message";
        } else if (UniAlarmMessageType.unbindDevice.name().equalsIgnoreCase(type)) {
            messageEventType = "event_message_new_unbind_message";
        }
        return messageEventType;
    }

    /**
     * Builds a notification title and body from a raw push message and returns them as a
     * two-element array, title at index 0 and content at index 1. The body is parsed once and the
     * parsed type picks a branch. Most alarm branches put the parsed name, a space and a type
     * label together. The personal, video, unbind and share branches set the title from a fixed
     * string resource instead.
     */
    public static String[] getMessageTitleAndContent(Context context, String messageBody) {
        String title = "";
        String content = "";
        // Without a Context no string resources can be read, so both entries come back empty.
        if (context == null) {
            String[] titleAndContent = {title, content};
            return titleAndContent;
        }
        // These defaults stand if parsing fails: the type stays unknownAlarm and the content stays
        // the unknown-alarm label, so the unknownAlarm branch below runs.
        String type = UniAlarmMessageType.unknownAlarm.name();
        content = context.getString(MessageModuleResource.string.message_msgtype_unknownalarm);

        AlarmMessageParams params = null;
        // A JSONException thrown in this block is only printed, and the statements after the
        // throwing call are skipped. Title can therefore stay "" even though the type was already
        // read. params is non-null afterwards unless the builder itself threw, which the later
        // branches test before calling into it.
        try {
            params = new AlarmMessageParams.Builder(messageBody).build();
            params.parse();
            type = params.getAlarmType();
            title = params.getName();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With an empty title the alarm branches still add the separating space. For example, a
        // failed parse leaves content as " " followed by the unknown-alarm label.
        if (UniAlarmMessageType.alarmPIR.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_alarmpir);
        } else if (UniAlarmMessageType.videoMotion.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_videomotion);
        } else if (UniAlarmMessageType.unknownAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_unknownalarm);
        } else if (UniAlarmMessageType.lowPower.name().equalsIgnoreCase(type) || UniAlarmMessageType.wireLessDevLowPower.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_wirelessdevlowpower);
        } else if (UniAlarmMessageType.moveAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_movealarm);
        } else if (UniAlarmMessageType.noMoveAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_nomovealarm);
        } else if (UniAlarmMessageType.noZigbeeAir.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_nozigbeeair);
        } else if (UniAlarmMessageType.magnetomerAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_magnetomeralarm);
        } else if (UniAlarmMessageType.objectMoved.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_objectmoved);
        } else if (UniAlarmMessageType.sensorAbnormal.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_sensorabnormal);
        } else if (UniAlarmMessageType.openDoorAbnormal.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_opendoorabnormal);
        } else if (UniAlarmMessageType.beOpenedDoor.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_beopeneddoor);
        } else if (UniAlarmMessageType.pressTheDoor.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_pressthedoor);
        } else if (UniAlarmMessageType.urgencyAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_urgencyalarm);
        } else if (UniAlarmMessageType.cloudStorageStrategyExpire.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_packageexpirationcontent);
        } else if (UniAlarmMessageType.deviceShare.name().equalsIgnoreCase(type)) {
            // Device sharing and authorizing ignore the parsed name entirely. Title and content
            // are both fixed strings, and the title is the personal-message heading.
            content = context.getString(MessageModuleResource.string.message_message_receiveshareddevice);
            title = context.getString(MessageModuleResource.string.message_module_personal);
        } else if (UniAlarmMessageType.deviceAuthorize.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_message_receiveauthoritydevice);
            title = context.getString(MessageModuleResource.string.message_module_personal);
        } else if (UniAlarmMessageType.human.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_videomotion) +
                    context.getString(MessageModuleResource.string.message_msgtype_humandetect);
        } else if (UniAlarmMessageType.waterAlarm.name().equalsIgnoreCase(type)) {
            // Water, check and smoke alarms use their separate "content" strings here, the same
            // ones getAlarmMessageContent uses, not the labels from getAlarmMessageTypeText.
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_wateralarmcontent);
        } else if (UniAlarmMessageType.faultAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_faultalarm);
        } else if (UniAlarmMessageType.checkAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_checkalarmcontent);
        } else if (UniAlarmMessageType.smokeAlarm.name().equalsIgnoreCase(type)) {
            content = title + " " + context.getString(MessageModuleResource.string.message_msgtype_smokealarmcontent);
        } else if (UniAlarmMessageType.message.name().equalsIgnoreCase(type)) {
            // A video message sets its own title and formats the parsed name into the content
            // string. If params is null or getName throws, the content stays the unknown-alarm
            // label set before parsing.
            title = context.getString(MessageModuleResource.string.message_message_videomsg);
            if (params != null) {
                try {
                    content = context.getString(MessageModuleResource.string.message_msgtype_videomsg, params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.unbindDevice.name().equalsIgnoreCase(type)) {
            // Unbind notices use a fixed title and content and take nothing from the parsed body.
            title = context.getString(MessageModuleResource.string.message_msgtype_unbindtitle);
            content = context.getString(MessageModuleResource.string.message_msgtype_unbindcontent);
        } else if (UniAlarmMessageType.transferDeviceNotifyFriend.name().equalsIgnoreCase(type)) {
            title = context.getString(MessageModuleResource.string.message_module_personal);
            if (params != null) {
                try {
                    // The transfer notice formats the name from getFromName, not getName, into its
                    // content.
                    content = context.getString(MessageModuleResource.string.message_msgtype_devicetransferfrom, params.getFromName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.shareStrategyDueExpire.name().equalsIgnoreCase(type)) {
            // shareStrategyDueExpire, shareStrategyAlreadyExpire and shareStrategyNumLessDueClear
            // all format the parsed name into the same package-expiration string.
            // shareStrategyExpireAlreadyClear uses the relationship-over string instead. All four
            // set the personal heading as the title.
            title = context.getString(MessageModuleResource.string.message_module_personal);
            if (params != null) {
                try {
                    content = context.getString(MessageModuleResource.string.message_msgtype_packageexpirationtitle, params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.shareStrategyExpireAlreadyClear.name().equalsIgnoreCase(type)) {
            title = context.getString(MessageModuleResource.string.message_module_personal);
            if (params != null) {
                try {
                    content = context.getString(MessageModuleResource.string.message_msgtype_relationshipover, params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.shareStrategyAlreadyExpire.name().equalsIgnoreCase(type)) {
            title = context.getString(MessageModuleResource.string.message_module_personal);
            if (params != null) {
                try {
                    content = context.getString(MessageModuleResource.string.message_msgtype_packageexpirationtitle, params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.shareStrategyNumLessDueClear.name().equalsIgnoreCase(type)) {
            title = context.getString(MessageModuleResource.string.message_module_personal);
            if (params != null) {
                try {
                    content = context.getString(MessageModuleResource.string.message_msgtype_packageexpirationtitle, params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (UniAlarmMessageType.offlineNotify.name().equalsIgnoreCase(type)|| UniAlarmMessageType.onlineNotify.name().equalsIgnoreCase(type)) {
            // Online and offline notices share one branch. The type is tested again inside to
            // choose the offline or online string, and the title stays the parsed name.
            if (params != null) {
                try {
                    content = UniAlarmMessageType.offlineNotify.name().equalsIgnoreCase(type) ? context.getString(MessageModuleResource.string.message_msgtype_deviceoffline,params.getName()) :context.getString(MessageModuleResource.string.message_msgtype_deviceonline,params.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A type that matched no branch, such as systemMessage, keeps the parsed name as title and
        // the unknown-alarm label as content.
        String[] titleAndContent = {title, content};
        return titleAndContent;
    }

    /**
     * Returns the body text for an alarm type without a device name, using the same "content"
     * strings as getMessageTitleAndContent for water, check and smoke alarms. A null context gives
     * "", where getAlarmMessageTypeText gives "error". A null or unlisted type gives the
     * unknown-alarm label.
     */
    public static String getAlarmMessageContent(Context context, String type) {
        String content = "";
        if (context == null) {
            return content;
        }
        content = context.getString(MessageModuleResource.string.message_msgtype_unknownalarm);
        if (UniAlarmMessageType.alarmPIR.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_alarmpir);
        } else if (UniAlarmMessageType.videoMotion.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_videomotion);
        } else if (UniAlarmMessageType.unknownAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_unknownalarm);
        } else if (UniAlarmMessageType.lowPower.name().equalsIgnoreCase(type) || UniAlarmMessageType.wireLessDevLowPower.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_wirelessdevlowpower);
        } else if (UniAlarmMessageType.moveAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_movealarm);
        } else if (UniAlarmMessageType.noMoveAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_nomovealarm);
        } else if (UniAlarmMessageType.noZigbeeAir.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_nozigbeeair);
        } else if (UniAlarmMessageType.magnetomerAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_magnetomeralarm);
        } else if (UniAlarmMessageType.objectMoved.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_objectmoved);
        } else if (UniAlarmMessageType.sensorAbnormal.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_sensorabnormal);
        } else if (UniAlarmMessageType.openDoorAbnormal.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_opendoorabnormal);
        } else if (UniAlarmMessageType.beOpenedDoor.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_beopeneddoor);
        } else if (UniAlarmMessageType.pressTheDoor.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_pressthedoor);
        } else if (UniAlarmMessageType.urgencyAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_urgencyalarm);
        } else if (UniAlarmMessageType.human.name().equalsIgnoreCase(type)) {
            // As in getAlarmMessageTypeText, the human label is the video-motion and human-detect
            // labels joined with no separator.
            content = context.getString(MessageModuleResource.string.message_msgtype_videomotion) +
                    context.getString(MessageModuleResource.string.message_msgtype_humandetect);
        } else if (UniAlarmMessageType.waterAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_wateralarmcontent);
        } else if (UniAlarmMessageType.faultAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_faultalarm);
        } else if (UniAlarmMessageType.checkAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_checkalarmcontent);
        } else if (UniAlarmMessageType.smokeAlarm.name().equalsIgnoreCase(type)) {
            content = context.getString(MessageModuleResource.string.message_msgtype_smokealarmcontent);
        }
        return content;
    }

}
