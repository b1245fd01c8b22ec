package com.mm.android.easy4ip.devices.play.view;

import java.util.Date;

/** The play screen's playback bar (PlaybackBarFragment) as the screen and its presenters drive it. */
public interface PlaybackBarView {
    /** true: the bar serves the SD-card timeline; false: the day's cloud videos. */
    void setCloudMode(boolean cloudMode);

    void refreshControlBar();

    void updatePlayState(boolean playing);

    void updateRefreshIcon(boolean selected);

    void setActive(boolean active);

    /** The span of the video being played. */
    void setTimeRange(Date begin, Date end);
}
