package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;

/** Plays a camera's stored recording: by file name when one is given, else by time range. */
public class RecordCameraPlayer extends CellPlayer {
    public RecordCameraPlayer(CameraInfo camera) {
        super(camera);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        CameraInfo c = (CameraInfo) getSource();
        if (c.fileName != null) {
            return w.playDevRecordStreamEx(c.deviceId, c.fileName, c.userName, c.password, c.encrypt, c.psk, c.offset, false);
        }
        return w.playDevRecordStream(c.deviceId, c.channelId, c.userName, c.password, c.startTime, c.endTime,
                c.encrypt, c.psk, c.timeout, false);
    }
}
