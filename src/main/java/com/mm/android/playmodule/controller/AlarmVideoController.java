package com.mm.android.playmodule.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.VideoViewListener;
import com.lorreno.videoview.source.EncryptablePlayerSource;
import com.lorreno.videoview.source.RecordPlayerSource;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.controller.listener.CoverClickListener;
import com.mm.android.playmodule.ui.ProgressHost;

/**
 * The controller of the alarm-message player: a tap on the cover opens the message's pictures,
 * the window may hold a "query" state without play button, and the player's end, errors, key
 * requests, pause and the user's seeking are handed to the screen.
 */
public class AlarmVideoController extends PlaybackPresenter {
    /** What the alarm-message screen hears besides the common player events. */
    public interface Callback extends VideoViewListener {
        void onPlayEnded(int winId);

        void onPlayError(int winId, String type, int errorCode);

        void onPlayPrepared(int winId);

        void onPlayerSourceChanged(int winId);

        void onPasswordWrong(int winId, boolean isDeviceRecord);

        void onPasswordRequired(int winId);

        void onCheckPreview(int winId);

        /** 101 when the window paused, 100 when it plays on. */
        void onPauseStateChanged(int state);

        void onSeek(ProgressHost bar, int seekSec);

        void onSeekChanged(ProgressHost bar, int seekSec);
    }

    private final Callback callback;
    private final CoverClickListener coverClickListener;

    public AlarmVideoController(LCVideoView videoView, Callback callback, CoverClickListener coverClickListener) {
        super(videoView, callback);
        this.callback = callback;
        this.coverClickListener = coverClickListener;
    }

    /** The window shows its cover without play button while a record is looked up or missing. */
    public void showQueryLoading(int winId) {
        setControlsEnabled(winId, false);
    }

    public void clearQueryState(int winId) {
        setControlsEnabled(winId, true);
    }

    @Override
    protected void onCoverClicked(int winId) {
        coverClickListener.onCoverClick(winId);
    }

    /** "Live" on the cover leaves for the channel's live view. */
    @Override
    protected View createCoverAction(final int winId) {
        TextView live = new TextView(videoView.getContext());
        live.setText(R.string.play_module_video_live);
        live.setTextColor(0xffffffff);
        live.setBackgroundColor(0x99000000);
        live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCheckPreview(winId);
            }
        });
        return live;
    }

    @Override
    protected void onPauseOrResumed(int winId) {
        super.onPauseOrResumed(winId);
        callback.onPauseStateChanged(videoView.getPlayState(winId) == PlayState.PAUSE ? 101 : 100);
    }

    @Override
    public void onFinished(int winId) {
        super.onFinished(winId);
        callback.onPlayEnded(winId);
    }

    @Override
    public void onError(int winId, String code, int type) {
        super.onError(winId, code, type);
        callback.onPlayError(winId, code, type);
    }

    @Override
    public void onAddCamera(int winId) {
        callback.onPlayerSourceChanged(winId);
    }

    @Override
    public void onCameraReady(int winId) {
        callback.onPlayPrepared(winId);
    }

    /** A refused key (key mismatch or RTSP authorization) asks for one when none was given, else reports it wrong. */
    @Override
    public void onAuthChanged(int winId, boolean rtspAuthFailed) {
        PlayerSource source = videoView.getPlayerSource(winId);
        String password = source instanceof EncryptablePlayerSource ? ((EncryptablePlayerSource) source).getPassword() : null;
        if (TextUtils.isEmpty(password)) {
            callback.onPasswordRequired(winId);
        } else {
            callback.onPasswordWrong(winId, source instanceof RecordPlayerSource);
        }
    }

    @Override
    public void onTrackingStart(ProgressHost host) {
    }

    @Override
    public void onProgressChanging(ProgressHost host, int progress) {
        callback.onSeekChanged(host, progress);
    }

    @Override
    public void onTrackingStop(ProgressHost host) {
    }

    @Override
    public void onProgressChanged(ProgressHost host, int progress) {
        callback.onSeek(host, progress);
    }
}
