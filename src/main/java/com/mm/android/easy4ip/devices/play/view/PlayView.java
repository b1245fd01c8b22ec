/*
 * Declares what the play screen offers its presenters: presenter accessors, popups, modes,
 * per-window updates, calendar and date state, share dialogs and button states. Presenters hold a
 * PlayView and push their results into it. PreviewPresenter, for instance, passes the play
 * window's selected index to the per-window methods and a string resource id to showErrorTip.
 * RecordPresenter reaches the cloud list only through getCurrentFragment, and acts only when that
 * fragment is a CloudVideoAdapter with a presenter.
 */
package com.mm.android.easy4ip.devices.play.view;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.mm.android.easy4ip.devices.play.presenter.PlayPresenter;
import com.mm.android.logic.db.Channel;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The play screen (PlayActivity) as its presenters drive it: live windows, modes, dates, popups and buttons. */
public interface PlayView {
    PlayPresenter getPresenter();

    /**
     * Declared with the same PlayPresenter type as getPresenter.
     */
    PlayPresenter getPlaybackPresenter();

    Context getActivityContext();

    void onHidden();

    void showTimeLineList();

    void showCloudVideoList();

    void showPtzPop();

    void dismissDeviceListPop();

    void showDeviceListPop(int channel);

    void stopStream();

    /**
     * PreviewPresenter calls this when a single-channel doorbell hangs up in preview mode.
     */
    void closePage();

    void toggleOrientation();

    void toggleControls();

    void hideControlsIfLandscape();

    boolean isLandscape();

    void updatePageIndicator();

    void stopTalking();

    void onPlayWindowIdle();

    void showSetShareTimePop();

    void showCloseSharePop();

    void showChooseSharePop(long devId);

    void showCopyLinkPop(long time, String shareLink);

    void showResetShareTimePop(long devId, String pwd);

    void shareLink(String url);

    void onCalendarMonthChanged(Calendar calendar);

    void onDateSelected(Date date);

    /** The month's days with video ("yyyy-MM" to one flag a day); size -20000 when the query failed. */
    void onCalendarResult(HashMap<String, int[]> dayVideoMap, int calendarVideoSize);

    void showCalendarPopup(String currentDate);

    void showCurrentCalendar();

    void setCalendarVisible(boolean visible);

    void switchWindowMode(int mode);

    void refreshModeUi(int mode);

    void onWindowChanged(int windowIndex, int splitMode);

    void onWindowStateChanged(int windowIndex, boolean isPlaying);

    void onPlayAction(String action, int windowIndex);

    /**
     * PreviewPresenter passes false after a failed start, and the opposite of the playback flag
     * when playback changes.
     */
    void updateWindowSelection(int windowIndex, boolean selected);

    void refreshWindowControls(int windowIndex);

    void stopWindow(int windowIndex);

    void updateStreamIcon(int windowIndex);

    boolean isSoundSelected(int windowIndex);

    void refreshSoundState(int windowIndex);

    void setBottomVisible(boolean isPlaybackSelected);

    void setWonderfulDayEnabled(boolean enable);

    void onDateTabChanged(String date);

    void onPlaybackDateChanged(String date);

    void setDateClickable(boolean clickable);

    String getCurrentDate();

    void setTalkEnabled(boolean enabled);

    void setTalkSelected(boolean talking);

    void setSnapshotRecordEnabled(boolean enable);

    void setTitle(String title);

    void setPtzSelected(boolean selected);

    void setPtzVisible(boolean visible);

    void setPlaybackIconsVisible(boolean visible);

    /**
     * Receives 1, 4, 9 or 16 from switchSplit, before the windows are restarted or refreshed.
     */
    void setSplitMode(int splitMode);

    void showMessage(String msg);

    /**
     * Takes a string resource id, such as the snapshot or record saved and failed texts.
     */
    void showErrorTip(int resId);

    void setBlankVisible(boolean visible);

    /**
     * When this is not the cloud list, RecordPresenter's date query does nothing.
     */
    Fragment getCurrentFragment();

    List<Channel> getChannels();

    PlaybackBarView getPlaybackFragment();

    void updatePreviewButtons();

    void updateLandscapeButtons();

    void scrollToEnd();
}
