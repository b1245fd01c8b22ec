package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_TalkerListener;

/** Keeps a channel's talk state ("lc.player.property.TALK_STATE") from the talk results: "0" is talking. */
public class TalkResultListener implements LCSDK_TalkerListener {
    private final PlayerBridge bridge;

    public TalkResultListener(PlayerBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onTalkResult(String code, int type) {
        if (bridge.getProperties() != null) {
            bridge.getProperties().setBoolean("lc.player.property.TALK_STATE", "0".equals(code));
        }
    }
}
