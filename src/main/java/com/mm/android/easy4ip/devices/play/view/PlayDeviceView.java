package com.mm.android.easy4ip.devices.play.view;

import com.mm.android.easy4ip.devices.play.presenter.PlayBasePresenter;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.camera.DateTimeValue;

/** The SD-card timeline list (PlayDeviceFragment) as the screen and PlaybackPresenter drive it. */
public interface PlayDeviceView {
    /** Resets the time bar and shows window 0 stopped. */
    void stopPlayback();

    /** Shows the window's day of records on the time bar. */
    void onWindowSelected(int windowIndex);

    /** Keeps a day's records (key: "yyyy-MM-dd") in the screen's cache. */
    void setPlaybackDevice(String date, PlaybackDeviceCache cache);

    void setProgressVisible(boolean visible);

    void showLoading();

    void setSeekBarVisible(boolean visible);

    void setSeekBarTouchable(boolean touchable);

    boolean isSeekBarVisible();

    void resumePlayback();

    void setPlaybackStateVisible(boolean visible);

    void adjustSeekBarLayout();

    void setFailedVisible(boolean visible);

    void setNoVideoVisible(boolean visible);

    void setSoundEnabled(boolean enabled);

    /** Moves the time bar to the window's played time. */
    void updateProgressForWindow(int windowIndex, DateTimeValue time);

    /** The list's presenter. */
    PlayBasePresenter getPresenter();
}
