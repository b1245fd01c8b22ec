package com.mm.android.logic.db;

import java.util.ArrayList;
import java.util.List;

/** A camera's alarm message: its channel, thumbnail and the cloud videos and pictures recorded with it. */
public class GeneralAlarmMessage extends BaseAlarmMessage {
    private int alarmChannelId;
    private String alarmThumb;
    private List<CloudResourceInfo> videos = new ArrayList<>();
    private List<CloudResourceInfo> pictures = new ArrayList<>();

    public int getAlarmChannelId() { return alarmChannelId; }
    public void setAlarmChannelId(int alarmChannelId) { this.alarmChannelId = alarmChannelId; }
    public String getAlarmThumb() { return alarmThumb; }
    public void setAlarmThumb(String alarmThumb) { this.alarmThumb = alarmThumb; }
    public List<CloudResourceInfo> getVideos() { return videos; }
    public List<CloudResourceInfo> getPictures() { return pictures; }
}
