package com.mm.camera;

/** Stand-in for the player SDK's live source over the device's login (com.mm.camera.PreviewInfo). */
public class PreviewInfo extends WindowInfo {
    private int platform;

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
