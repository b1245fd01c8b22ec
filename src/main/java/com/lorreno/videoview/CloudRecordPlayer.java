package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.source.CloudSource;

/** Plays a cloud recording by record id. */
public class CloudRecordPlayer extends CellPlayer {
    public CloudRecordPlayer(CameraInfo camera) {
        super(camera);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        CameraInfo c = (CameraInfo) getSource();
        String path = c instanceof CloudSource && ((CloudSource) c).getParam() != null ? ((CloudSource) c).getParam() : "";
        return w.playCloudRecordStream(c.deviceId, c.recordId, c.fileName, String.valueOf(c.channelId), path,
                c.hlsType, c.offset, c.encrypt, c.psk, c.timeout);
    }
}
