package com.mm.android.easy4ip.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.easy4ip.devices.hubdevice.HubDetailActivity;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Device predicates and the screen changes that several screens share. */
public class CommonHelper {

    /** Device type codes (Device.getDeviceType()) of the device families the screens single out. */
    public static final int DEVICE_TYPE_G = 10;
    public static final int DEVICE_TYPE_D = 11;
    public static final int DEVICE_TYPE_H = 12;
    public static final int DEVICE_TYPE_I = 13;
    public static final int DEVICE_TYPE_L = 14;

    private static final String ONLINE = "true";
    private static final String MOTION_ALARM = "VideoMotion";

    public static boolean isDeviceOnline(Device device) {
        return device != null && ONLINE.equals(device.getIsOnline());
    }

    /** Gateways (hubs) whose channels are the cameras bound to them. */
    public static boolean isDeviceTypeG(Device device) {
        return device != null && device.getDeviceType() == DEVICE_TYPE_G;
    }

    /** Devices on the second cloud platform, whose channels report their own online state. */
    public static boolean isDevicePlatform2(Device device) {
        return device != null && device.getDevPlatform() == 2;
    }

    /** A hub's channel is online when it reports status 1. */
    public static boolean isChannelOnline(Device device, int channelNum) {
        Channel channel = ChannelManager.getInstance().getChannel(device.getSN(), channelNum);
        return channel != null && channel.getOnlineStatus() == 1;
    }

    /** A channel counts as online with status 1 or 3. */
    public static boolean isChannelOnlineStatus(Device device, int channelNum) {
        Channel channel = ChannelManager.getInstance().getChannel(device.getSN(), channelNum);
        return channel != null && (channel.getOnlineStatus() == 1 || channel.getOnlineStatus() == 3);
    }

    /** True when the channel's motion alarm is subscribed. */
    public static boolean hasMotionAlarm(Device device, Channel channel) {
        return channel != null && channel.getAlarmTypes() != null && channel.getAlarmTypes().contains(MOTION_ALARM);
    }

    /** Opens the live view of the device's given channels. */
    public static void openPreview(Context context, Device device, List<Channel> channels) {
        Bundle previewData = new Bundle();
        previewData.putSerializable("device", device);
        previewData.putSerializable("channels", new ArrayList<>(channels));
        ARouter.getInstance().build("/app/activity/PlayActivity").withBundle("previewData", previewData).navigation(context);
    }

    /** Opens a hub's channel list; newTask starts it in a new task, for callers outside an activity. */
    public static void gotoHubDetail(Context context, Device device, boolean newTask) {
        Intent intent = new Intent(context, HubDetailActivity.class);
        intent.putExtra("devSN", device.getSN());
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The P2P module's login list for the devices: a JSON array of {"Sn": serial}. */
    public static String buildLoginParams(List<Device> devices) {
        JSONArray params = new JSONArray();
        for (Device device : devices) {
            try {
                params.put(new JSONObject().put("Sn", device.getSN()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params.toString();
    }

    public static boolean isDeviceTypeD(Device device) {
        return device != null && device.getDeviceType() == DEVICE_TYPE_D;
    }

    public static boolean isDeviceTypeH(Device device) {
        return device != null && device.getDeviceType() == DEVICE_TYPE_H;
    }

    public static boolean isDoorbell(Device device) {
        return device != null && device.getDeviceType() == com.mm.easy4ip.dhcommonlib.AppConstant.DEVICE_TYPE_DOORBELL;
    }

    /** Doorbells with their own motion alarm besides the three doorbell alarms. */
    public static boolean isSmartDoorbell(Device device) {
        return isDoorbell(device) && hasAbility(device, null, "SmartDoorbell");
    }

    /** Devices whose motion push is the "alarmPIR" switch. */
    public static boolean isPirDevice(Device device) {
        return hasAbility(device, null, "PIR");
    }

    /** Devices of the second platform, set through the cloud's thing model (switches by key). */
    public static boolean isThingsDevice(Device device) {
        return isDevicePlatform2(device);
    }

    /** Devices whose alarm config lists channels under each alarm type (V2 layout). */
    public static boolean isNewConfigDevice(Device device) {
        return hasAbility(device, null, "AlarmConfigV2");
    }

    public static boolean supportSmartDetect(Device device, Channel channel) {
        return hasAbility(device, channel, "SmartDetect");
    }

    public static boolean hasWhiteLight(Device device) {
        return hasAbility(device, null, "WhiteLight");
    }

    /** True when the device's or the channel's comma-separated ability list names ability. */
    public static boolean hasAbility(Device device, Channel channel, String ability) {
        String all = "," + (device == null ? "" : device.getAbilityString()) + ","
                + (channel == null ? "" : channel.getAbilityString()) + ",";
        return all.contains("," + ability + ",");
    }

    /**
     * The push token that alarm subscriptions are sent with. The push service is an outside party;
     * this stand-in value source makes one random token per installation and keeps it.
     */
    public static String getPushToken() {
        android.content.SharedPreferences prefs = com.mm.android.logic.buss.setup.LogicSetup.getPrefs();
        String token = prefs.getString("push_token", "");
        if (token.length() == 0) {
            token = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("push_token", token).apply();
        }
        return token;
    }

    public static void startActivityForResult(Activity activity, Class<?> target, Bundle extras, int requestCode) {
        activity.startActivityForResult(new Intent(activity, target).putExtras(extras), requestCode);
    }

    /** Opens the summer-time window picker with the window as "MM-dd HH:mm" texts. */
    public static void gotoSummerTime(Activity activity, String from, String to, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.SummerTimeActivity");
        intent.putExtra("from_time", from);
        intent.putExtra("to_time", to);
        activity.startActivityForResult(intent, requestCode);
    }

    /** True for the device SDK codes that have a text of their own (ChannelNames.getErrorText). */
    public static boolean isCertainErrorCode(int code) {
        return code == com.company.NetSDK.INetSDK.NET_LOGIN_ERROR_PASSWORD || code == com.company.NetSDK.INetSDK.NET_NETWORK_ERROR;
    }

    /** Saves the bitmap as dir/name.jpg. */
    public static void saveBitmapWithName(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Shows the device's cover picture (its SN.jpg in the cover cache) when there is one. */
    public static void loadDeviceCover(Device device, android.widget.ImageView view) {
        File file = new File(com.mm.android.logic.utility.StorageUtils.getCoverCachePath(), device.getSN() + ".jpg");
        if (file.exists()) {
            view.setImageBitmap(android.graphics.BitmapFactory.decodeFile(file.getPath()));
        }
    }

    /** Opens a chime's settings page. */
    public static void gotoBellSetting(Context context, String devSN) {
        context.startActivity(new Intent().setClassName(context, "com.mm.android.easy4ip.devices.setting.view.BellSettingActivity")
                .putExtra("devSN", devSN));
    }

    /** Opens the rename page for the device (modifynametype 201); it returns "devName". */
    public static void gotoModifyDevName(Activity activity, String devSN, String devName, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.ModifyDevChannelNameActivity");
        intent.putExtra("devSN", devSN);
        intent.putExtra("devName", devName);
        intent.putExtra("modifynametype", 201);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the add-device flow with its extras (ApListAdapter's add tile passes the gateway as "device"). */
    public static void gotoAddDevice(Activity activity, Bundle extras) {
        activity.startActivity(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.adddevices.AddDeviceActivity")
                .putExtras(extras));
    }
}
