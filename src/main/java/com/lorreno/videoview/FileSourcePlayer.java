/*
 * Starts a window's playback of a local file by handing the path and stream type held in its
 * FileSource to the play window's playLocalFile and returning that call's result code.
 */
package com.lorreno.videoview;

import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.videoview.source.FileSource;

/** Plays a local media file (a FileSource). */
public class FileSourcePlayer extends CellPlayer {
    public FileSourcePlayer(FileSource source) {
        super(source);
    }

    @Override
    public String play(LCSDK_PlayWindow w) {
        FileSource f = (FileSource) getSource();
        return w.playLocalFile(f.getFilePath(), f.getSourceType());
    }
}
