/*
 * Sorts a message type name into one of four kinds of message. The name is matched
 * case-insensitively against the UniAlarmMessageType constants. The matching constant is then
 * tested against the ALARM set, then the PERSONAL set, then the two single types systemMessage and
 * message.
 */
package com.mm.android.messagemodule.alarm;

import com.mm.android.mobilecommon.entity.message.UniAlarmMessageType;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;

import java.util.EnumSet;

/** Which kind of message (alarm, personal, system, video) a message type name belongs to. */
public class MessageTypeResolver {
    /**
     * Types listed among personal messages. Because getMsgType tests ALARM first, a type placed in
     * both sets would resolve to GeneralAlarmMessage.
     */
    private static final EnumSet<UniAlarmMessageType> PERSONAL = EnumSet.of(UniAlarmMessageType.deviceShare,
            UniAlarmMessageType.deviceAuthorize, UniAlarmMessageType.transferDeviceNotifyFriend,
            UniAlarmMessageType.shareStrategyDueExpire, UniAlarmMessageType.shareStrategyExpireAlreadyClear,
            UniAlarmMessageType.shareStrategyAlreadyExpire, UniAlarmMessageType.shareStrategyNumLessDueClear);
    /**
     * Types treated as general alarms, including the online and offline notices.
     */
    private static final EnumSet<UniAlarmMessageType> ALARM = EnumSet.of(UniAlarmMessageType.alarmPIR,
            UniAlarmMessageType.videoMotion, UniAlarmMessageType.human, UniAlarmMessageType.lowPower,
            UniAlarmMessageType.wireLessDevLowPower, UniAlarmMessageType.moveAlarm, UniAlarmMessageType.noMoveAlarm,
            UniAlarmMessageType.noZigbeeAir, UniAlarmMessageType.magnetomerAlarm, UniAlarmMessageType.objectMoved,
            UniAlarmMessageType.sensorAbnormal, UniAlarmMessageType.openDoorAbnormal, UniAlarmMessageType.beOpenedDoor,
            UniAlarmMessageType.pressTheDoor, UniAlarmMessageType.urgencyAlarm, UniAlarmMessageType.waterAlarm,
            UniAlarmMessageType.faultAlarm, UniAlarmMessageType.checkAlarm, UniAlarmMessageType.smokeAlarm,
            UniAlarmMessageType.unknownAlarm, UniAlarmMessageType.offlineNotify, UniAlarmMessageType.onlineNotify);

    /** null when the name is no known type or belongs to no kind. */
    public static UniMessageInfo.MsgType getMsgType(String type) {
        // Linear scan over every constant, ignoring case, so "alarmpir" and "ALARMPIR" both
        // resolve to alarmPIR. A null type matches nothing, because equalsIgnoreCase returns false
        // for null.
        for (UniAlarmMessageType t : UniAlarmMessageType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                if (ALARM.contains(t)) {
                    return UniMessageInfo.MsgType.GeneralAlarmMessage;
                } else if (PERSONAL.contains(t)) {
                    return UniMessageInfo.MsgType.UserPushMessage;
                } else if (t == UniAlarmMessageType.systemMessage) {
                    return UniMessageInfo.MsgType.SystemMessage;
                } else if (t == UniAlarmMessageType.message) {
                    return UniMessageInfo.MsgType.VideoMessage;
                }
            }
        }
        // Reached both for unknown names and for known types that fall in no branch, so callers
        // must handle null.
        return null;
    }
}
