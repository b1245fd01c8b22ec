package com.mm.android.logic.buss.config;

/** The video input options (image flip) of a device's channels; the answers' callback. */
public class PirTask {
    public interface PirCallback {
        /** 0 when the flip was written, else the device's error. */
        void onVideoFlipSet(int result);

        /** 0 with the channels' CFG_VIDEO_IN_OPTIONS[], else the device's error. */
        void onVideoInOptionsResult(int result, Object data);
    }
}
