/*
 * Stands between a screen's LCVideoView and its VideoViewListener, and keeps one cover view over
 * each window. The view asks the cover adapter for a window's cover, and the resulting Cover is
 * kept by window id. Each window event the controller hears updates that cover from the window's
 * play state through refreshView and then goes on to the listener, often under another callback
 * name. Subclasses change behaviour through the protected hooks (play button, cover tap, extra
 * cover action, pause/resume) and by overriding the events they care about. Cover pictures load on
 * a background task and are applied on the main thread.
 */
package com.mm.android.playmodule.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorreno.videoview.CoverViewAdapter;
import com.lorreno.videoview.Direction;
import com.lorreno.videoview.EventID;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlayerController;
import com.lorreno.videoview.VideoViewListener;
import com.lorreno.videoview.WindowListener;
import com.lorreno.videoview.ZoomType;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

/**
 * Drives a screen's video view: hears the view's window events and tells the screen (its
 * VideoViewListener), and keeps over each window a cover (a picture, a play button, a loading
 * sign) that follows the window's play state. Tapping the play button asks the screen to play.
 */
public abstract class VideoController implements PlayerController, WindowListener {
    /**
     * The view whose windows this controller covers and listens to; the constructor registers the
     * controller as its window listener.
     */
    protected final LCVideoView videoView;
    /**
     * The screen's listener. Subclasses pass their own callback here, so it hears both the
     * forwarded events and the retry request from PlaybackPresenter.
     */
    protected final VideoViewListener listener;
    /**
     * Carries loadCover's decoded result back to the main thread, because the cover's ImageView
     * may only be touched there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Holds one cover per window id, filled by the cover adapter. A window the view has not yet
     * asked about has no entry, and every method here then does nothing for it.
     */
    private final SparseArray<Cover> covers = new SparseArray<>();

    /**
     * Holds one window's overlay, layered bottom to top: the full-size picture, then the centred
     * play button, then the centred loading spinner, then an optional action in the top end
     * corner.
     */
    private class Cover {
        final FrameLayout root;
        final ImageView picture;
        final ImageView playButton;
        final ProgressBar loading;
        /**
         * When false, refreshView keeps the play button hidden in every state. showPlayButton
         * still shows it regardless of this flag.
         */
        boolean controlsEnabled = true;

        Cover(final int winId) {
            root = new FrameLayout(videoView.getContext());
            picture = new ImageView(videoView.getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A width and height of -1 are MATCH_PARENT, so the picture fills the window; -2 is
            // WRAP_CONTENT.
            root.addView(picture, new FrameLayout.LayoutParams(-1, -1));
            playButton = new ImageView(videoView.getContext());
            playButton.setImageResource(PlayModuleResources.drawable.play_module_cloudstage_direction_button);
            root.addView(playButton, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            loading = new ProgressBar(videoView.getContext());
            root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            // A subclass can add one extra control to the cover, for example a "Live" button; null
            // adds nothing.
            View action = createCoverAction(winId);
            if (action != null) {
                root.addView(action, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            }
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the overridable hook, so PlaybackPresenter can turn the tap
                    // into a retry and subclasses can choose their own callback.
                    onPlayButtonClicked(winId);
                }
            });
            // Only the picture takes taps, so a cover tap is heard only while the picture shows,
            // which is not while paused.
            picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCoverClicked(winId);
                }
            });
        }
    }

    protected VideoController(LCVideoView videoView, VideoViewListener listener) {
        this.videoView = videoView;
        this.listener = listener;
        videoView.addWindowListener(this);
        // The view calls this whenever it needs a window's cover. The new Cover replaces any
        // earlier one kept for that id.
        videoView.setCoverViewAdapter(new CoverViewAdapter() {
            @Override
            public View getCoverView(int winId) {
                Cover c = new Cover(winId);
                covers.put(winId, c);
                return c.root;
            }
        });
        // Brings any cover already made up to the window's current play state. When the view has
        // not asked for covers yet, the map is empty and the loop does nothing.
        for (int i = 0; i < covers.size(); i++) {
            refreshView(covers.keyAt(i));
        }
    }

    /** The play button asks the screen to play or pause the window. */
    protected void onPlayButtonClicked(int winId) {
        listener.onPlayStateChanged(winId);
    }

    protected void onCoverClicked(int winId) {
    }

    /** A further button a screen puts on the window's cover, or null. */
    protected View createCoverAction(int winId) {
        return null;
    }

    /** A tap on the screen's title (0 left, 2 right) goes to the screen as a page change. */
    public void onTitleAction(int position) {
        // The title position is passed unchanged as the page argument, for example 2 for the right
        // button.
        listener.onPageChanged(position);
    }

    /** Shows the window's cover as its play state asks: nothing while playing, the play button when paused or stopped. */
    public void refreshView(int winId) {
        // A window with no cover is skipped.
        Cover c = covers.get(winId);
        if (c == null) {
            return;
        }
        // With PLAYING, the whole cover is gone. With PAUSE, the root stays but the picture hides,
        // and the button shows if enabled. With LOADING, only the spinner and the picture show.
        // With STOPPED, FINISHED or no state at all, none of the checks match, so the picture
        // shows and the button shows if enabled.
        PlayState state = videoView.getPlayState(winId);
        c.root.setVisibility(state == PlayState.PLAYING ? View.GONE : View.VISIBLE);
        c.picture.setVisibility(state == PlayState.PAUSE ? View.GONE : View.VISIBLE);
        c.loading.setVisibility(state == PlayState.LOADING ? View.VISIBLE : View.GONE);
        c.playButton.setVisibility(state != PlayState.LOADING && c.controlsEnabled ? View.VISIBLE : View.GONE);
    }

    public void showPlayerControls(int winId) {
        // Same result as refreshView, which undoes hidePlayerControls.
        refreshView(winId);
    }

    public void hidePlayerControls(int winId) {
        // Hides only the button and the spinner; the root and the picture keep their visibility
        // until the next refreshView.
        Cover c = covers.get(winId);
        if (c != null) {
            c.playButton.setVisibility(View.GONE);
            c.loading.setVisibility(View.GONE);
        }
    }

    public void showPlayButton(int winId) {
        // Forces the button on whatever the state and the controlsEnabled flag; the picture's
        // visibility is left unchanged. Any later refreshView applies the state rules again.
        Cover c = covers.get(winId);
        if (c != null) {
            c.root.setVisibility(View.VISIBLE);
            c.loading.setVisibility(View.GONE);
            c.playButton.setVisibility(View.VISIBLE);
        }
    }

    /** Whether the play button may show (and be tapped). */
    protected void setControlsEnabled(int winId, boolean enabled) {
        // Without a cover the flag is not kept, so enabling must happen after the view has created
        // the window's cover.
        Cover c = covers.get(winId);
        if (c != null) {
            c.controlsEnabled = enabled;
            refreshView(winId);
        }
    }

    public void showDefaultCover(int winId, int drawableRes) {
        Cover c = covers.get(winId);
        if (c != null) {
            // Only the picture's image changes; whether it shows still depends on the play state.
            c.picture.setImageResource(drawableRes);
        }
    }

    /**
     * Loads the picture at url (http or file) as the window's cover, decrypted by loader when one
     * is given; the listener (may be null) hears of the result.
     */
    public void loadCover(final int winId, final String url, final ImageLoadingListener imageListener, final ImageDecryptLoader loader) {
        // The cover is looked up when loadCover is called. If the window has none, the image is
        // not shown, but the listener is still told and receives a null view.
        final Cover c = covers.get(winId);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    byte[] data = read(url);
                    // The decrypting loader gets the raw bytes, and its output, if not null, is
                    // decoded as the picture. A null result from either step ends as a failure
                    // with no cause.
                    data = loader == null ? data : loader.decrypt(data);
                    bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    // Any read, decrypt or decode exception is kept and reported as the failure
                    // cause instead of being thrown on the background thread.
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable cause = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = c == null ? null : c.picture;
                        // The bitmap is set only on success; a failed load leaves the current
                        // picture in place.
                        if (result != null && c != null) {
                            c.picture.setImageBitmap(result);
                        }
                        if (imageListener == null) {
                            return;
                        }
                        if (result != null) {
                            imageListener.onLoadingComplete(url, view, result);
                        } else {
                            // Every failure, including a missing file or a network error, is
                            // reported with the DECODING_ERROR type; only the cause tells them
                            // apart.
                            imageListener.onLoadingFailed(url, view, new FailReason(FailReason.FailType.DECODING_ERROR, cause));
                        }
                    }
                });
            }
        });
    }

    private static byte[] read(String url) throws Exception {
        // A null or empty url fails at once with FileNotFoundException, which loadCover turns into
        // a failed load.
        if (url == null || url.length() == 0) {
            throw new FileNotFoundException("no picture");
        }
        InputStream in = url.startsWith("file://") ? new java.io.FileInputStream(url.substring(7)) : new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            // InputStream.read returns -1 at the end. Because the buffer is never empty, the loop
            // stops only there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // The stream is closed even when reading fails. The output buffer is in memory and
            // needs no closing.
            in.close();
        }
        return out.toByteArray();
    }

    /** A snapshot of the window was saved: it becomes the window's cover. */
    public void onSnapshotSaved(int winId, String path) {
        // Neither a listener nor a decrypting loader is passed, because the snapshot file is read
        // as plain image bytes.
        loadCover(winId, "file://" + path, null, null);
    }

    protected void onPauseOrResumed(int winId) {
        // VideoControllerImpl and AlarmVideoController override this hook to report the pause or
        // resume in their own terms.
        listener.onPlayerStateChanged(winId);
    }

    @Override
    public void onLoading(int winId) {
        refreshView(winId);
    }

    @Override
    public void onBegin(int winId) {
        // The cover is updated before the listener hears of the change, so any check the screen
        // makes sees the new cover. The window state and then the player state are reported.
        refreshView(winId);
        listener.onWindowStateChanged(winId);
        listener.onPlayerStateChanged(winId);
    }

    @Override
    public void onError(int winId, String code, int type) {
        refreshView(winId);
        // Uses the same argument order as onErrorCallBack (type, then code), so the listener gets
        // both errors in one form.
        listener.onPlayerEvent(EventID.PLAYER_ERROR, winId, type, code);
    }

    @Override
    public void onErrorCallBack(EventID id, int winId, int type, String code) {
        refreshView(winId);
        listener.onPlayerEvent(id, winId, type, code);
    }

    @Override
    public void onFinished(int winId) {
        refreshView(winId);
        listener.onPlayerStateChanged(winId);
    }

    @Override
    public void onStopped(int winId) {
        refreshView(winId);
        // The stop is reported twice: once as a window stop and once as a general player state
        // change.
        listener.onWindowStopped(winId);
        listener.onPlayerStateChanged(winId);
    }

    @Override
    public void onPauseOrResume(int winId) {
        refreshView(winId);
        // The cover is updated first, then the overridable hook decides what the listener hears.
        onPauseOrResumed(winId);
    }

    @Override
    public void onSoundChanged(int winId) {
        listener.onSoundStateChanged(winId);
    }

    @Override
    public void onRecordStateChanged(int winId) {
        listener.onRecordStateChanged(winId);
    }

    @Override
    public void onRecordFailed(int winId) {
        listener.onRecordStopped(winId);
    }

    @Override
    public void onPtzStateChanged(int winId) {
        listener.onPtzStateChanged(winId);
    }

    @Override
    public void onSnapSuccess(int winId) {
        listener.onSnapshotChanged(winId);
    }

    @Override
    public void onPlayTime(int winId, long time) {
        listener.onTimeChanged(winId, time);
    }

    @Override
    public void onWindowSelected(int winId, float x, float y) {
        // The touch position is dropped; only the window id goes on.
        listener.onWindowSelected(winId);
    }

    @Override
    public void onPageChangeStart(int winId, int curPage, int pageSize, PageChange dir) {
        listener.onPageSwitched(winId, curPage, pageSize, dir);
    }

    @Override
    public void onPageChangeEnd(int winId, int curPage, int pageSize, PageChange dir) {
        listener.onPageSwitchEnd(winId, curPage, pageSize, dir);
    }

    @Override
    public void onSlipBegin(int winId, Direction dir) {
        listener.onDirectionStart(winId, dir);
    }

    @Override
    public void onFlinging(int winId, Direction dir) {
        listener.onDirectionChanged(winId, dir);
    }

    @Override
    public void onSlipEnd(int winId, Direction dir) {
        listener.onDirectionEnd(winId, dir);
    }

    @Override
    public void onEzooming(int winId, float scale) {
        // The single zoom factor is passed for both axes.
        listener.onWindowScaled(winId, scale, scale);
    }

    @Override
    public void onPtzZoomEnd(int winId, ZoomType type) {
        listener.onZoomTypeChanged(winId, type);
    }

    /**
     * These window, drag and zoom events, together with the stubs below, are ignored here.
     * Subclasses override the ones they use: onAddCamera, onCameraReady and onAuthChanged in
     * AlarmVideoController, and onFileTime in VideoControllerImpl.
     */
    @Override
    public void onWindowState(int winId, int maximized) {
    }

    @Override
    public void onWindowSizeChanged(int winId, int width, int height) {
    }

    @Override
    public void onWindowMoveStatus(int winId, boolean overDeleteArea) {
    }

    @Override
    public void onWindowMovePos(int winId, int rawX, int rawY) {
    }

    @Override
    public void onWindowDeleted(int winId) {
    }

    @Override
    public void onDragStart(int winId) {
    }

    @Override
    public void onDragFinished(int winId) {
    }

    @Override
    public void onAddCamera(int winId) {
    }

    @Override
    public void onCameraReady(int winId) {
    }

    @Override
    public void onRemoveCameraSuccess(int winId) {
    }

    @Override
    public void onEzoomBegin(int winId) {
    }

    @Override
    public void onEzoomEnd(int winId) {
    }

    @Override
    public void onPtzZoomBegin(int winId) {
    }

    @Override
    public void onPtzZooming(int winId, float scale) {
    }

    @Override
    public void onBadFile(int winId) {
    }

    @Override
    public void onAuthChanged(int winId, boolean rtspAuthFailed) {
    }

    @Override
    public void onSeekStart(int winId) {
    }

    @Override
    public void onSeekSuccess(int winId) {
    }

    @Override
    public void onSeekFailed(int winId) {
    }

    @Override
    public void onSnapFailed(int winId) {
    }

    @Override
    public void onFileTime(int winId, long begin, long end) {
    }

    @Override
    public void onDataReceived(int winId, int length) {
    }
}
