package com.mm.android.environment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The cloud storage offer: buying it opens the device settings' cloud storage screen for the channel. */
public class CloudProvider {
    /** args: DEVICE_SNCODE, CHANNEL_INDEX (int), CHANNEL_UUID. */
    public void goBuyCloud(Activity activity, Bundle args) {
        Intent intent = new Intent().setClassName(activity, "com.mm.android.easy4ip.devices.setting.view.CloudStorageActivity");
        intent.putExtra("devSN", args.getString("DEVICE_SNCODE"));
        intent.putExtra("channelNum", args.getInt("CHANNEL_INDEX"));
        activity.startActivity(intent);
    }
}
