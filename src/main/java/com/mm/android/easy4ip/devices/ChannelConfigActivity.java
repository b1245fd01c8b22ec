package com.mm.android.easy4ip.devices;

import android.os.Bundle;

import com.mm.android.easy4ip.devices.setting.view.ChannelListActivity;

/**
 * The channels of a device with configurable channels (the settings page's channel row, "devSN"):
 * the device's channel list in which a tapped channel is renamed (list type 202).
 */
public class ChannelConfigActivity extends ChannelListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("selectchanneltype", 202);
        super.onCreate(savedInstanceState);
    }
}
