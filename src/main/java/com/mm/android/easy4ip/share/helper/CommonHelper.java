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

    public static boolean isDeviceTypeI(Device device) {
        return device != null && device.getDeviceType() == DEVICE_TYPE_I;
    }

    public static boolean isDeviceTypeL(Device device) {
        return device != null && device.getDeviceType() == DEVICE_TYPE_L;
    }

    /** Devices that accessories (APs) can pair with: gateways, and devices with the "AGW" ability. */
    public static boolean hasAgwAbility(Device device) {
        return isDeviceTypeG(device) || hasAbility(device, null, "AGW");
    }

    /** The drawable with its bounds set to its own size, as setCompoundDrawables needs. */
    public static android.graphics.drawable.Drawable getDrawableWithBounds(Context context, int resId) {
        android.graphics.drawable.Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /** Brings the launcher back on top, alone, so it signs in again and reloads the account's devices. */
    public static void restartMainActivity(Context context) {
        Intent intent = new Intent().setClassName(context, "com.mm.android.easy4ip.devices.homepage.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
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

    /** Shows the device's cover picture (its SN.jpg in the cover folder) when there is one. */
    public static void loadDeviceCover(Device device, android.widget.ImageView view) {
        File file = new File(com.mm.android.logic.utility.StorageUtils.getCoverDir(), device.getSN() + ".jpg");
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

    /** The broadcast that has the launcher's device list reload from the cloud (refreshDeviceList). */
    public static final String ACTION_REFRESH_DEVICE_LIST = "com.mm.android.easy4ip.REFRESH_DEVICE_LIST";

    public static void refreshDeviceList(Context context) {
        context.sendBroadcast(new Intent(ACTION_REFRESH_DEVICE_LIST).setPackage(context.getPackageName()));
    }

    /** Forgets a deleted device on the phone: its stored record, channels and cover pictures. */
    public static void clearDevice(Device device) {
        String dir = com.mm.android.logic.utility.StorageUtils.getCoverDir();
        for (Channel c : ChannelManager.getInstance().getChannels(device.getSN())) {
            ChannelManager.getInstance().deleteChannel(device.getSN(), c.getNum());
            new File(dir, device.getSN() + "_" + c.getNum() + ".jpg").delete();
        }
        new File(dir, device.getSN() + ".jpg").delete();
        com.mm.android.logic.db.DeviceManager.getInstance().delete(device.getSN());
    }

    /** Devices whose channels are kept (multi-channel recorders and hubs have several). */
    public static boolean hasChannels(Device device) {
        return device != null && !ChannelManager.getInstance().getChannels(device.getSN()).isEmpty();
    }

    /** Devices on cloud platform 1 or later (they have cloud storage). */
    public static boolean isDevicePlatformAtLeast1(Device device) {
        return device != null && device.getDevPlatform() >= 1;
    }

    /** Devices that record to their own storage card ("LocalStorage" ability). */
    public static boolean hasLocalRecordAbility(Device device) {
        return hasAbility(device, null, "LocalStorage");
    }

    /** Devices whose recordings the user can encrypt with a key of his own ("CloudEncrypt" ability). */
    public static boolean supportsUserEncryption(String sn) {
        return hasAbility(com.mm.android.logic.db.DeviceManager.getInstance().getDeviceBySN(sn), null, "CloudEncrypt");
    }

    public static void startActivityWithExtras(Activity activity, Class<?> target, Bundle extras) {
        activity.startActivity(new Intent(activity, target).putExtras(extras));
    }

    /** Opens the cover page of the device ("devSN"). */
    public static void gotoCoverSetting(Activity activity, String devSN, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.CoverSettingActivity")
                .putExtra("devSN", devSN), requestCode);
    }

    /** Opens the rename page for a channel (modifynametype 202); it returns "channelName". */
    public static void gotoModifyChannelName(Activity activity, String devSN, String channelName, int channelNum, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.ModifyDevChannelNameActivity");
        intent.putExtra("devSN", devSN).putExtra("channelName", channelName).putExtra("channelNum", channelNum)
                .putExtra("modifynametype", 202);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Opens the device's channel list; the request code is the list's type (202 rename, 203 view only). */
    public static void gotoChannelList(Activity activity, String devSN, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.ChannelListActivity")
                .putExtra("devSN", devSN).putExtra("selectchanneltype", requestCode), requestCode);
    }

    /** Opens the motion-detection area page of the device's channel. */
    public static void gotoSectionConfigWithChannel(Activity activity, String devSN, int channelNum) {
        activity.startActivity(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.SectionConfigActivity")
                .putExtra("devSN", devSN).putExtra("channelNum", channelNum));
    }

    public static void gotoDeviceInfo(Activity activity, String devSN, int requestCode) {
        gotoDeviceInfoForResult(activity, devSN, -1, requestCode);
    }

    /** Opens the info page of the device or (channelNum >= 0) of a hub's channel. */
    public static void gotoDeviceInfoForResult(Activity activity, String devSN, int channelNum, int requestCode) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.DeviceInfoActivity")
                .putExtra("devSN", devSN).putExtra("channelNum", channelNum), requestCode);
    }

    /** Opens the cloud-storage store for the channel (request 146); the store answers RESULT_OK once paid. */
    public static void gotoBuyCloudServer(Activity activity, Channel channel) {
        activity.startActivityForResult(new Intent("com.mm.android.easy4ip.action.BUY_CLOUD_STORAGE").setPackage(activity.getPackageName())
                .putExtra("devSN", channel.getDeviceSN()).putExtra("channelNum", channel.getNum()), 146);
    }

    /** Asks the system cropper for a square (or round) crop of source; the crop is written to the returned Uri (request 143). */
    public static android.net.Uri cropImage(Activity activity, android.net.Uri source, boolean square, boolean round) {
        android.net.Uri out = android.net.Uri.fromFile(new File(com.mm.android.logic.utility.StorageUtils.getCachePath(), "crop.jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true").putExtra(android.provider.MediaStore.EXTRA_OUTPUT, out);
        if (square) {
            intent.putExtra("aspectX", 1).putExtra("aspectY", 1);
        }
        if (round) {
            intent.putExtra("circleCrop", "true");
        }
        activity.startActivityForResult(intent, 143);
        return out;
    }

    /** Opens the add-device flow with its extras (ApListAdapter's add tile passes the gateway as "device"). */
    public static void gotoAddDevice(Activity activity, Bundle extras) {
        activity.startActivity(new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.adddevices.AddDeviceActivity")
                .putExtras(extras));
    }
}
