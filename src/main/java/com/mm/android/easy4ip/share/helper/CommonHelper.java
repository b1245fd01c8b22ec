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

    private static final String ONLINE = "1";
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
}
