/*
 * Starts a channel's live main stream in one of two ways. A channel type below 2 uses the stream
 * call with user and password. Any other type uses the RT stream call with the secure flag and a
 * key, taken from the bridge's param or else derived from its serial by TalkUtils.
 */
package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.lcsdk.LCSDK_StatusCode;

/** Plays a channel live: over a NetSDK login (channel type below 2) or through the cloud/P2P. */
public class ChannelPlayer extends CellPlayer {
    public ChannelPlayer(PlayerBridge bridge) {
        super(bridge);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        PlayerBridge b = (PlayerBridge) getSource();
        if (b.getChannelType() < 2) {
            return w.playDHRTStream(b.getDeviceId(), b.getChannel(), LCSDK_StatusCode.STREAMMODE.STREAM_MAIN,
                    b.getUser(), b.getPassword());
        }
        String key = b.getParam() != null ? b.getParam() : TalkUtils.getTalkKey(b.getSerial());
        return w.playRTStream(b.getDeviceId(), b.getChannel(), b.getUser(), b.getPassword(),
                LCSDK_StatusCode.STREAMMODE.STREAM_MAIN, b.isSecure(), key, false);
    }
}
