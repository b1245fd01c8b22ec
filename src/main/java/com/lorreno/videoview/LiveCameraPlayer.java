package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;

/** Plays a camera channel live (P2P first, then the cloud relay). */
public class LiveCameraPlayer extends CellPlayer {
    /** Sets up the player library's resources (the cells' icons). */
    public static void init() {
        AbstractCellWindow.initResources();
    }

    public LiveCameraPlayer(CameraInfo camera) {
        super(camera);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        CameraInfo c = (CameraInfo) getSource();
        return w.playRTStream(c.deviceId, c.channelId, c.userName, c.password, c.streamMode, c.encrypt, c.psk, false);
    }
}
