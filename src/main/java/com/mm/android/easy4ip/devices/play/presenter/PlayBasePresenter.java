package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mm.Interface.IWindowListener;
import com.mm.android.common.baseclass.PresenterHandler;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.model.PlayModel;
import com.mm.android.player.PlayerController;
import com.mm.uc.PlayWindow;

/**
 * Base of the two playback lists' presenters (cloud videos, SD-card timeline): the screen, the
 * engine and its window. PlayPresenter passes them the screen handler's messages, the playback
 * buttons' clicks and the window's reports while their list is shown.
 */
public abstract class PlayBasePresenter implements PresenterHandler.Receiver {
    protected PlayView playView;
    protected PlayModel playbackModel;
    protected PlayerController playerManager;
    protected PlayWindow windowControl;

    public PlayBasePresenter(PlayView playView, PlayModel playbackModel) {
        this.playView = playView;
        this.playbackModel = playbackModel;
        this.windowControl = playbackModel.getPlayWindow();
    }

    public PlayBasePresenter(PlayView playView, PlayerController playerManager) {
        this(playView, (PlayModel) playerManager);
        this.playerManager = playerManager;
    }

    /** The day (records, offset) the window plays, or null. */
    public PlaybackCell getWindowCell(int windowIndex) {
        return (PlaybackCell) windowControl.getWindowTag(windowIndex, "winCell");
    }

    protected void showMessageFor(Handler handler, int what, Bundle data) {
        Message msg = handler.obtainMessage(what);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    protected void showMessageFor(Handler handler, int what, int windowIndex, String text) {
        Bundle data = new Bundle();
        data.putInt("num", windowIndex);
        data.putString("textName", text);
        showMessageFor(handler, what, data);
    }

    /** Lists (or plays) the date's ("yyyy-MM-dd") records. */
    public abstract void queryRecords(String date);

    /** A click on the list's state views (load failed: retry; cloud service). */
    public abstract void onStateViewClick(View v);

    /** A click on the play or sound button while this list plays. */
    public abstract void onPlayViewClick(View v);

    /** The window asks for a refresh or replay. */
    public void onWindowControl(int windowIndex, IWindowListener.ControlType controlType) {
    }

    /** A gesture on the window; true when it is used up. */
    public boolean onWindowScaleCheck(int windowIndex, int action) {
        return false;
    }

    public void onWindowOpened(int windowIndex) {
    }

    public void onWindowMoved(int fromWindowIndex, int toWindowIndex, int windowCount) {
    }

    public void onWindowClosed(int windowIndex, int num) {
    }

    public void onWindowStateChanged(int windowIndex, int oldState, int newState) {
    }

    public void onRecordStatus(int windowIndex, int status, int value) {
    }
}
