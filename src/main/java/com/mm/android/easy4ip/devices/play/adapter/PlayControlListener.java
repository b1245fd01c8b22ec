package com.mm.android.easy4ip.devices.play.adapter;

import android.view.View;

/** Told of a tap on a cloud video row of the play screen's list. */
public interface PlayControlListener {
    void onCloudItemClick(View view, int position);
}
