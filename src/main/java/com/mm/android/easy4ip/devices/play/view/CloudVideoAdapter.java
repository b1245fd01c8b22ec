package com.mm.android.easy4ip.devices.play.view;

import android.view.View;

import com.mm.android.easy4ip.devices.play.presenter.PlayBasePresenter;
import com.mm.android.logic.buss.cloud.CloudVerifyTask;
import com.mm.android.logic.utility.CloudVideo;

import java.util.ArrayList;
import java.util.Date;

/** The day's cloud video list (PlayCloudFragment) as the screen and CloudPlaybackPresenter drive it. */
public interface CloudVideoAdapter extends CloudVerifyTask.OnVerifyListener {
    void resetLastTime();

    /** Highlights the row (view may be null: only the position is kept). */
    void selectItem(int position, View view);

    /** Checks the password against the video's verifier, then plays it or asks for the password. */
    void playVideo(int position, String password);

    /** Shows only the videos that begin before the picked time ("HH" or "HH:mm:ss"). */
    void onTimeSelected(String time);

    /** code: 20000 no video, -20000 not supported, -102 and others failed (with errorCode). */
    void onCloudVideosLoaded(ArrayList<CloudVideo> list, int code, int errorCode);

    void setDate(Date date);

    void onPlaybackStateChanged(boolean changed);

    /** The password dialog's result: key is the video key encrypted with the user key. */
    void onCloudAccessResult(boolean success, String key);

    boolean isPlaying(int position);

    View scrollToItem(int position);

    void refresh();

    void onWheelTimeChanged(String time);

    void setRefreshEnabled(boolean enabled);

    void showLoading(boolean show);

    boolean isRefreshing();

    boolean isFaceCollection(int position);

    void playItemAt(int position);

    void setPlaybackEnabled(boolean enabled);

    boolean isListVisible();

    void hideList();

    int getFirstFaceCollectionIndex();

    int getPageIndex();

    int getSelectedPosition();

    void updatePlayState(int windowIndex, boolean playing);

    void stopRefresh();

    /** The list's presenter. */
    PlayBasePresenter getPresenter();
}
