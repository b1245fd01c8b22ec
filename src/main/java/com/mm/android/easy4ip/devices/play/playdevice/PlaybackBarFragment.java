/*
 * Builds the playback bar in code: a play-state icon, a time-range text that takes the remaining
 * width, and a refresh icon. Setters may be called before or after onCreateView; each one skips
 * its view while it is null. The cloud mode and the range are kept in fields, so refreshControlBar
 * can apply them once the views exist.
 */
package com.mm.android.easy4ip.devices.play.playdevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.play.view.PlaybackBarView;
import com.mm.android.qcw1000.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The bar over the play window in the playback modes: whether the video plays, the span of the
 * cloud video played (cloud list only), and the refresh mark; dimmed while not active.
 */
public class PlaybackBarFragment extends Fragment implements PlaybackBarView {
    private ImageView playState;
    private TextView timeRange;
    private ImageView refresh;
    private boolean cloudMode;
    /**
     * Starts empty, so the text shows nothing before setTimeRange is called.
     */
    private String range = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        playState = new ImageView(getActivity());
        playState.setImageResource(R.drawable.playback_play_selector);
        timeRange = new TextView(getActivity());
        refresh = new ImageView(getActivity());
        refresh.setImageResource(R.drawable.preview_play_selector);
        bar.addView(playState);
        // Width 0 with weight 1 gives the text all the space between the two icons; -2 is
        // WRAP_CONTENT for the height.
        bar.addView(timeRange, new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(refresh);
        // Applies a cloud mode or range that was set before the views were created.
        refreshControlBar();
        return bar;
    }

    @Override
    public void setCloudMode(boolean cloudMode) {
        this.cloudMode = cloudMode;
        refreshControlBar();
    }

    @Override
    public void refreshControlBar() {
        if (timeRange != null) {
            // Outside cloud mode the text is blanked, but range is kept, so switching back to
            // cloud mode shows it again.
            timeRange.setText(cloudMode ? range : "");
        }
    }

    @Override
    public void updatePlayState(boolean playing) {
        if (playState != null) {
            playState.setSelected(playing);
        }
    }

    @Override
    public void updateRefreshIcon(boolean selected) {
        if (refresh != null) {
            refresh.setSelected(selected);
        }
    }

    @Override
    public void setActive(boolean active) {
        if (getView() != null) {
            // Before the view exists the call is dropped; the alpha is not stored for later.
            getView().setAlpha(active ? 1f : 0.5f);
        }
    }

    @Override
    public void setTimeRange(Date begin, Date end) {
        // Hours in 24-hour form, minutes and seconds, in the default locale and time zone; a null
        // begin or end clears the range.
        SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
        range = begin == null || end == null ? "" : f.format(begin) + " - " + f.format(end);
        refreshControlBar();
    }
}
