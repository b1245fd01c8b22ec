package com.mm.android.environment;

import android.content.Context;

/** Remembers the channel the user last watched live (preferences "play_record"). */
public class PlayRecordModule {
    public void saveLastPlay(String deviceId, int channel) {
        AppEnvironment.getAppProvider().getContext().getSharedPreferences("play_record", Context.MODE_PRIVATE).edit()
                .putString("last_device", deviceId).putInt("last_channel", channel).apply();
    }
}
