package com.lorreno.videoview.source;

import com.lorreno.videoview.PlayerSetting;

/** A local media file to play in a window: its path, its stream type, and the second it starts at. */
public class FileSource implements PlayerSetting {
    private String filePath;
    private int sourceType;
    private int startTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
