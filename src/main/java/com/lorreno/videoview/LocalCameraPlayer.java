/*
 * Plays a LocalCamera's file: play passes the path and type fields fixed at construction to the
 * window's playLocalFile and returns its result code, which PlayCommandHandler counts as a success
 * only when it is "0".
 */
package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.source.LocalCamera;

/** Plays a local video file. */
public class LocalCameraPlayer extends CellPlayer {
    public LocalCameraPlayer(LocalCamera camera) {
        super(camera);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        LocalCamera c = (LocalCamera) getSource();
        return w.playLocalFile(c.path, c.type);
    }
}
