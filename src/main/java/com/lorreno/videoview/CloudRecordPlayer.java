/*
 * Plays a cloud record. If the camera is also an EncryptablePlayerSource with a move path, that
 * local file is played instead; otherwise the play window gets the camera's record fields, with
 * the channel passed as text.
 */
package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.source.CloudSource;
import com.lorreno.videoview.source.EncryptablePlayerSource;

/** Plays a cloud recording by record id, or its downloaded copy when there is one. */
public class CloudRecordPlayer extends CellPlayer {
    public CloudRecordPlayer(CameraInfo camera) {
        super(camera);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        CameraInfo c = (CameraInfo) getSource();
        String copy = c instanceof EncryptablePlayerSource ? ((EncryptablePlayerSource) c).getMovePath() : null;
        if (copy != null) {
            return w.playLocalFile(copy, 1);
        }
        // An empty path is passed when the camera is not a CloudSource or its param is null.
        String path = c instanceof CloudSource && ((CloudSource) c).getParam() != null ? ((CloudSource) c).getParam() : "";
        return w.playCloudRecordStream(c.deviceId, c.recordId, c.fileName, String.valueOf(c.channelId), path,
                c.hlsType, c.offset, c.encrypt, c.psk, c.timeout);
    }
}
