/*
 * Registers itself as the player manager's playback listener in its constructor, so reports can
 * arrive as soon as it exists. Time updates and speed changes reach the timeline only while the
 * screen's current fragment is a PlayDeviceView, so reports that arrive while another list is
 * shown are dropped. Image-state and stop reports update the window selection on the screen.
 * Several callbacks are left empty.
 */
package com.mm.android.easy4ip.devices.play.presenter;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mm.android.easy4ip.devices.play.view.PlayDeviceView;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.logic.play.control.playback.PlaybackListener;
import com.mm.android.player.PlayEngine;
import com.mm.android.qcw1000.R;
import com.mm.camera.DateTimeValue;
import com.mm.progressbar.timebar.DateSeekBar;

import java.util.Date;

/** The SD-card playback engine's side of the screen: it moves the timeline with the played time, shows the played speed on it and drops a day's records. */
public class DevicePlaybackPresenter implements PlaybackListener {
    private final PlayView view;
    private final PlayEngine engine;

    DevicePlaybackPresenter(PlayView view, PlayEngine engine) {
        this.view = view;
        this.engine = engine;
        engine.getPlayerManager().setPlaybackListener(this);
    }

    /** Stops the searches and the record played in window 0. */
    public void clearRecords() {
        // Cancels the pending tasks first, then clears window 0.
        engine.getPlayerManager().cancelAllTasks();
        engine.getPlayWindow().clearWindow(0);
    }

    @Override
    public void onTimeUpdate(int windowIndex, DateTimeValue time) {
        Fragment f = view.getCurrentFragment();
        // The isAdded check keeps updates away from a fragment that is no longer attached to the
        // activity.
        if (f instanceof PlayDeviceView && f.isAdded()) {
            ((PlayDeviceView) f).updateProgressForWindow(windowIndex, time);
        }
    }

    @Override
    public void onPlayImageStateChanged(int windowIndex, int state) {
        // The selection flag passed on is true only for state 0; every other state clears it.
        view.updateWindowSelection(windowIndex, state == 0);
    }

    @Override
    public void onTimeRangeChanged(Date start, Date end) {
    }

    @Override
    public void onSpeedChanged(int windowIndex, float speed) {
        Fragment f = view.getCurrentFragment();
        // The seek bar is found by id in the fragment's view; a null view, a missing id or a view
        // of another type means the speed is not shown.
        View bar = f instanceof PlayDeviceView && f.getView() != null ? f.getView().findViewById(R.id.dateSeekBar) : null;
        if (bar instanceof DateSeekBar) {
            ((DateSeekBar) bar).setSpeed(speed);
        }
    }

    @Override
    public void onMessage(String message, int arg) {
        view.showMessage(message);
    }

    @Override
    public void onWindowProgress(int windowIndex) {
    }

    @Override
    public void onWindowEvent(int windowIndex, int flag) {
    }

    @Override
    public void onWindowStopped(int windowIndex) {
        // A stopped window is always shown as not selected for playing.
        view.updateWindowSelection(windowIndex, false);
    }

    @Override
    public void onWindowChanged(int windowIndex) {
    }

    @Override
    public void onStateChanged(boolean changed) {
    }

    @Override
    public void onReplayStateChanged(boolean replay) {
    }
}
