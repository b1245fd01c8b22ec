package com.mm.android.easy4ip.devices.play.presenter;

import android.support.v4.app.Fragment;

import com.mm.android.easy4ip.devices.play.view.CloudVideoAdapter;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.player.PlayEngine;

/** The day's cloud videos as the screen asks for them: a date's list, and whether the play bar has a video to drive. */
public class RecordPresenter {
    private final PlayView view;
    private final PlayEngine engine;

    RecordPresenter(PlayView view, PlayEngine engine) {
        this.view = view;
        this.engine = engine;
    }

    /** Lists the date's ("yyyy-MM-dd") cloud videos in the cloud list. */
    public void queryCloudVideos(String date) {
        Fragment f = view.getCurrentFragment();
        if (f instanceof CloudVideoAdapter && ((CloudVideoAdapter) f).getPresenter() != null) {
            ((CloudVideoAdapter) f).getPresenter().queryRecords(date);
        }
    }

    /** The play bar has nothing to drive while window 0 holds no video. */
    public boolean isPlaybarDisabled() {
        return !engine.getPlayWindow().isWindowOccupied(0);
    }
}
