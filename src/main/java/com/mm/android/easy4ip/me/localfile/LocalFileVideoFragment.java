/*
 * Plays one local video file in a single play window through a PlayController, with a seek bar,
 * time labels, a speed label, and play and sound buttons. onCreate reads the "path" and "name"
 * arguments, and onCreateView binds the views and builds the controller. Playback starts from a
 * handler post once the view exists. The controller reports back through PlayControlListener
 * callbacks; most UI changes go through sendPlayMessage or sendMessage into handleMessage, or are
 * posted to the handler. A background thread hides the title and control bars after about four
 * idle seconds, and each user action resets that count.
 */
package com.mm.android.easy4ip.me.localfile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mm.Interface.IWindowListener;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.annotation.OnClick;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.logic.play.base.PlayFragmentBase;
import com.mm.android.logic.play.control.playback.PlayControlListener;
import com.mm.android.logic.play.control.playback.PlayController;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.logic.utility.PlaybackManager;
import com.mm.android.qcw1000.R;
import com.mm.camera.DateTimeValue;
import com.mm.uc.PlayWindow;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LocalFileVideoFragment extends PlayFragmentBase implements OnSeekBarChangeListener
        , TitleClickListener, PlayControlListener {

    @BindView(id = com.facebook.R.id.title)
    private CommonTitle titleBar;
    @BindView(id = R.id.localfile_ctrl_bar_ly)
    private View controlBar;

    @BindView(id = R.id.playback_window)
    private PlayWindow playWindow;

    @BindView(id = R.id.seekbar_bar)
    private android.widget.SeekBar seekBar;

    @BindView(id = R.id.begin_time)
    private TextView beginTimeView;
    @BindView(id = R.id.end_time)
    private TextView endTimeView;
    @BindView(id = R.id.speed_icon)
    private TextView speedView;

    @BindView(id = R.id.play_btn)
    private ImageView playButton;
    @BindView(id = R.id.sound_btn)
    private ImageView soundButton;

    @BindView(id = R.id.control_view)
    private View controlView;

    private String filePath;
    private String fileName;
    private DateTimeValue beginTime;
    private DateTimeValue endTime;
    private PlayController playController;
    private PopupWindow seekPopup;
    private TextView timeTip;

    private String title;
    private Thread hideThread;
    /**
     * Holds the what of the last message handleMessage processed; toggleControlBar reads it to
     * decide which bars to show.
     */
    private int lastCommand;
    private int screenMode = 0;

    /**
     * Maps a speed factor to its label; onSpeedSelected uses it, and a speed with no entry yields
     * a null label.
     */
    private Map<Float, String> speedLabels = new HashMap<>();

    /**
     * Shared between the UI thread and HideControlThread: user actions reset it, and the thread
     * counts it up once per second.
     */
    private int idleSeconds = 0;
    private boolean timerRunning = false;
    /**
     * True while the user drags the seek bar. It keeps updateProgress from moving the thumb until
     * onSeekComplete clears it.
     */
    private boolean seeking = false;

    /**
     * Registered as the title bar's left listener. Closes the activity with result 0.
     */
    @Override
    public void onClick(View v) {
        getActivity().setResult(0);
        getActivity().finish();
    }

    /**
     * progress is a millisecond offset from beginTime. A begin time of 0 means the range is
     * relative, so the tip shows a duration instead of a clock time.
     */
    private void showTimeTip(long progress) {
        long beginMs = beginTime.getTime();
        long ms = beginTime.getTime() + progress;
        DateTimeValue tipTime = new DateTimeValue(ms);
        String tipTimeStr = tipTime.toTimeString();
        if (beginMs == 0) {
            tipTimeStr = tipTime.toDurationString();
        }
        timeTip.setText(tipTimeStr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(contentView);
        return contentView;
    }

    /**
     * Listeners are detached before release so late controller or window callbacks do not reach a
     * destroyed fragment. Also clears the keep-screen-on flag that initArguments set.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playController.setListener((PlayControlListener) null);
        playWindow.setWindowListener(null);
        this.playController.release();
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View contentView) {
        initTitleBar(contentView);
        initPlayer(contentView);
        initSeekPopup(contentView);
    }

    /**
     * Skipped while seeking. Otherwise position is scaled by the range divided by 10000: a
     * position of 5000 with a 60000 ms range gives 30000, half of the seek bar max that
     * showTimeRange set.
     */
    private void updateProgress(final DateTimeValue time) {
        if (!seeking) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    long position = time.getTime();
                    LogHelper.d("FilePlay", "mBeginTime:"
                            + beginTime.toString() + "===========", null);
                    int progress = (int) ((float) position * (endTime.getTime() - beginTime.getTime()) / 10000f);
                    seekBar.setProgress(progress);
                    long time = beginTime.getTime();
                    DateTimeValue tipTime = new DateTimeValue(beginTime.getTime()
                            + progress);
                    String timeStr = tipTime.toTimeString();
                    if (time == 0) {
                        timeStr = tipTime.toDurationString();
                    }
                    timeTip.setText(timeStr);
                    beginTimeView.setText(timeStr);
                }
            });
        }
    }

    /**
     * The max is set right away to the range in milliseconds, narrowed to int. The progress reset
     * and the labels are posted to the handler. Labels use durations when the begin time is 0.
     */
    private void showTimeRange(final DateTimeValue begin, final DateTimeValue end) {
        final long beginMs = begin.getTime();
        long distance = end.getTime() - beginMs;
        seekBar.setMax((int) distance);

        handler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(0);
                String beginTimeStr = begin.toTimeString();
                String endTimeStr = end.toTimeString();

                if (beginMs == 0) {
                    beginTimeStr = begin.toDurationString();
                    endTimeStr = end.toDurationString();
                }

                beginTimeView.setText(beginTimeStr);
                endTimeView.setText(endTimeStr);
                seekBar.invalidate();
            }
        });
    }

    private void initTitleBar(View contentView) {
        titleBar.setTitleText(title);
        titleBar.setRightVisibility(false);
        titleBar.setLeftListener(this);
    }

    /**
     * The window reports to this fragment through onWindowControl and onWindowSelected. The
     * controller shares the same window and handler and reports to this fragment as
     * PlayControlListener.
     */
    private void initPlayer(View contentView) {
        playWindow.initWindow(1, 1, 0);
        playWindow.setDisplayMode(0);
        playWindow.setWindowMode(0, 1);
        playWindow.setWindowListener(this);

        playController = new PlayController(getActivity());
        playController.setPlayWindow(playWindow);
        playController.setHandler(handler);
        playController.setListener(this);

        PlaybackManager pbm = new PlaybackManager(getActivity());
        // Loads the capture sound under id 0 for the playback manager.
        pbm.loadSound(0, R.raw.capture);
        playController.setPlaybackManager(pbm);
    }

    private void initSeekPopup(View contentView) {
        timeTip = new TextView(getActivity());
        timeTip.setBackgroundResource(R.drawable.me_body_timebg_n);
        timeTip.setGravity(Gravity.CENTER);
        timeTip.setText("00:00:00");
        timeTip.setTextColor(Color.WHITE);
        // Measured up front so that getMeasuredWidth and getMeasuredHeight are valid in
        // onProgressChanged before the popup has ever been shown.
        timeTip.measure(0, 0);

        LinearLayout tipContainer = new LinearLayout(getActivity());
        tipContainer.setGravity(Gravity.CENTER);
        tipContainer.addView(timeTip);
        seekPopup = new PopupWindow(tipContainer
                , LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        seekPopup.setOutsideTouchable(true);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @OnClick(id = R.id.player_window_btn_slower)
    private void onSlowerClick(View v) {
        // Each control tap restarts the idle count so the bars stay up.
        this.resetIdleCounter();
        int index = playWindow.getSelectedWindowIndex();
        playController.playSlower(index);
    }

    /**
     * Must run before onCreateView, because initTitleBar reads the title set here.
     */
    private void initArguments() {
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.screenMode = AppUtils.getScreenMode();

        this.filePath = getArguments().getString("path");
        this.fileName = getArguments().getString("name");

        speedLabels.put(1f, "");
        speedLabels.put(2f, "2X");
        speedLabels.put(4f, "4X");
        speedLabels.put(8f, "8X");
        speedLabels.put(0.5f, "1/2X");
        speedLabels.put(0.25f, "1/4X");
        speedLabels.put(0.125f, "1/8X");

        if (null != getActivity()) {
            // Requested orientation 0 is SCREEN_ORIENTATION_LANDSCAPE.
            getActivity().setRequestedOrientation(0);
        }

        title = getArguments().getString("name");
    }

    @OnClick(id = R.id.player_window_btn_faster)
    private void onFasterClick(View v) {
        this.resetIdleCounter();

        int index = playWindow.getSelectedWindowIndex();
        playController.playFaster(index);
    }

    /**
     * channelId stays -1 when there is no path. Only a result of 1 sends message 102 with the file
     * name; any other value sends 103 with the name ChannelNames gives for that id.
     */
    private void startPlayback() {
        int channelId = -1;
        if (null != this.filePath) {
            channelId = this.playController.openFile(this.filePath);
        }

        // avoid fileName equals null
        fileName = null == fileName ? "" : fileName;

        if (channelId == 1) {
            sendPlayMessage(0, fileName, 102);
        }
        else {
          sendPlayMessage(0, ChannelNames.getName(channelId, getActivity()), 103);
        }
    }

    @OnClick(id = R.id.play_btn)
    private void onPlayClick(View v) {
        resetIdleCounter();
        // Status 0 leads to pause, status 2 to resume, and any other status to a fresh open
        // through startPlayback.
        int status = playWindow.getPlayStatus(0);
        if (status == 0) playWindow.pause(0);
        else if (status == 2) playWindow.resume(0);
        else startPlayback();
        updatePlayButton(0);
    }

    @OnClick(id = R.id.sound_btn)
    private void onSoundClick(View v) {
        resetIdleCounter();
        playController.setSoundEnabled(!soundButton.isSelected());
    }

    @OnClick(id = R.id.palyer_touch_immediate_element)
    private void onPlayerTouch(@SuppressWarnings("unused") View v) {
        resetIdleCounter();
    }

    private void hideControlBar() {
        // Visibility 0 is View.VISIBLE.
        if (titleBar.getVisibility() == 0) {
            ClickUtil.animateVisibility(View.GONE, titleBar, controlBar);
        }
    }

    /**
     * Visible bars are hidden and the timer stops. Hidden bars come back according to lastCommand:
     * after 102 both bars, after 104 only the title, and after any other message nothing is shown.
     */
    private void toggleControlBar() {
        if (titleBar.getVisibility() == 0) {
            ClickUtil.animateVisibility(View.GONE, titleBar, controlBar);
            stopHideTimer();
        } else {

            if (lastCommand == 102) {
                ClickUtil.animateVisibility(View.VISIBLE, titleBar,
                        controlBar);
                startHideTimer();
            } else if (lastCommand == 104) {
               ClickUtil.animateVisibility(View.VISIBLE, titleBar);
                startHideTimer();
            }
        }
    }

    /**
     * Restarts the idle count and reuses a running thread. A new thread is created only after
     * stopHideTimer has cleared hideThread.
     */
    private void startHideTimer() {
        this.idleSeconds = 0;
        this.timerRunning = true;
        if (null == this.hideThread) {
            this.hideThread = new HideControlThread();
            this.hideThread.start();
        }
    }

    /**
     * Runs while timerRunning is set and it is still the current hideThread, so after
     * stopHideTimer an old thread exits at its next check. Bars hide only when the count equals
     * exactly 4, about four seconds after the last reset, so they hide once per idle spell.
     */
    private class HideControlThread extends Thread {
        @Override
        public void run() {
            while (timerRunning && hideThread == this) {
                idleSeconds = idleSeconds + 1;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException localInterruptedException) {
                    localInterruptedException.printStackTrace();
                }

                if (idleSeconds == 4 && hideThread == this) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ClickUtil.animateVisibility(View.GONE,
                                    titleBar, controlBar);
                        }
                    });
                }
            }
        }
    }

    private void stopHideTimer() {
        this.idleSeconds = 0;
        this.timerRunning = false;
        this.hideThread = null;
    }

    private void resetIdleCounter() {
        idleSeconds = 0;
    }

    /**
     * Status 0 shows the pause icon; any other status shows the play icon.
     */
    private void updatePlayButton(int num) {
        int status = playWindow.getPlayStatus(num);
        if (status == 0) {
            playButton.setImageResource(R.drawable.common_body_preview_pause_n);
        } else {
            playButton.setImageResource(R.drawable.common_body_preview_play_n);
        }
    }

    private void resetSeekBar() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(0);
            }
        });
    }

    @Override
    protected View inflateLayout(LayoutInflater inflater,
                                 @SuppressWarnings("unused") ViewGroup container,
                                 @SuppressWarnings("unused") Bundle savedInstanceState) {
        // attachToRoot is false, so the base class decides where the view goes.
        return inflater.inflate(R.layout.localfile_video_review_fragment, container, false);
    }

    @Override
    public void onSpeedChanged(float speed) {}

    @Override
    public void onPlaybackFinished(int focus, int status) {
        // The bars toggle only when the two values passed in are equal.
        if (focus == status)
            toggleControlBar();
    }

    @Override
    public void onWindowControl(int num, IWindowListener.ControlType type) {
        // Refresh redraws the window. Replay reopens the file through startPlayback.
        if (type == IWindowListener.ControlType.Control_Reflash) {
            playWindow.refresh(num);
        } else if (type == IWindowListener.ControlType.Control_Replay) {
            startPlayback();
        }
    }

    @Override
    public void onTimeChanged(int focus, DateTimeValue time) {
        LogHelper.d("FilePlay", "time:" + time.toString(), null);
        // Time ticks that arrive before onTimeRangeSet are ignored, since the progress math needs
        // both ends.
        if (this.beginTime != null && this.endTime != null) {
            updateProgress(time);
        }
    }

    @Override
    public void onTimeRangeSet(int focus, DateTimeValue begineTime, DateTimeValue endTime) {
        LogHelper.d("FilePlay",
                "begineTime:" + begineTime.toString() + "  endTime:"
                        + endTime.toString(), null);
        this.beginTime = begineTime;
        this.endTime = endTime;
        showTimeRange(this.beginTime, this.endTime);
    }

    @Override
    public void onDateRangeSet(Date begineTime, Date endTime) {}

    @Override
    public void setSoundState(boolean opend) {
        soundButton.setSelected(opend);
        if (opend)
            soundButton.setImageResource(R.drawable.message_body_audioon_n);
        else
            soundButton.setImageResource(R.drawable.message_body_audiooff_n);
    }

    /**
     * On success the static LocalFileState.videoLoaded flag is set. On failure the error travels
     * in message 203 to handleMessage, which shows it.
     */
    @Override
    public void onLoadResult(boolean result, String error) {
        if (result) {
            LocalFileState.videoLoaded = true;
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("errorString", error);
            sendMessage(203, bundle);
        }
    }

    @Override
    public void onSpeedSelected(int focus, float speed) {
        // Goes through message 110 so the speed label is set in handleMessage.
        Bundle bundle = new Bundle();
        bundle.putInt("num", focus);
        bundle.putString("textName", this.speedLabels.get(speed));
       sendMessage(110, bundle);
    }

    @Override
    public boolean onWindowSelected(int winIndex, int lastIndex) {
        // Selecting a zoomed window resets its zoom. Returning false is passed back to the window.
        if (playWindow.getScale(winIndex) > 1) {
            playWindow.setIdentity(winIndex);
        }
        return false;
    }

    @Override
    public void onReady() {}

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped while the fragment is not visible. lastCommand is updated for every
        // handled code, including 110 and 203, which changes what toggleControlBar later shows. An
        // exception in any case is printed and swallowed.
        if (isVisible()) {
            Bundle data = msg.getData();
            if (data != null) {
                int focus = data.getInt("num");
                String text = data.getString("textName");
                this.lastCommand = msg.what;
                try {
                    switch (msg.what) {
                        case 102:
                            this.playController.play(focus, text);
                            playWindow.prepareWindow(focus);
                            updatePlayButton(focus);
                            break;
                        case 103:
                            this.playController.showFailure(focus, text);
                            updatePlayButton(focus);
                            hideControlBar();
                            break;
                        case 104:
                            resetSeekBar();
                            updatePlayButton(focus);
                            hideControlBar();
                            break;
                        case 203:
                            String error = (String) msg.getData()
                                    .getSerializable("errorString");
                            showError(error);
                            break;
                        case 110:
                            this.speedView.setText(text);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDisplayChanged(int language, int captureSize) {}

    @Override
    public void onFullScreenChanged(boolean fulllScreen) {}

    @Override
    public void onStatusChanged(@SuppressWarnings("unused") int channel, int status) {
        // The channel is ignored because only one window is used.
        updatePlayButtonState(status);
    }

    @Override
    public void onSeekComplete(int focus) {
        super.onSeekComplete(focus);
        // Lets updateProgress move the thumb again.
        seeking = false;
    }

    private void updatePlayButtonState(int status) {
        // Status 0 shows the pause icon, 1 to 4 show the play icon, and other values leave the
        // icon unchanged.
        switch (status) {
            case 0:
                playButton.setImageResource(R.drawable.common_body_preview_pause_n);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                playButton.setImageResource(R.drawable.common_body_preview_play_n);
                break;
        }
    }

    @Override
    public void onPlaybackReset(@SuppressWarnings("unused") int num) {
        resetTimeLabels();
    }

    /**
     * Zeroes the bar and both labels on the handler after a playback reset.
     */
    private void resetTimeLabels() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setProgress(0);
                beginTimeView.setText("00:00:00");
                endTimeView.setText("00:00:00");
                seekBar.invalidate();
            }
        });
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onStartTrackingTouch(@SuppressWarnings("unused") SeekBar bar) {
        // The hide timer stops for the whole drag so the bars stay visible.
        resetIdleCounter();
        stopHideTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        seekPopup.dismiss();
        if (this.beginTime != null && this.endTime != null) {
            float mills = (float) bar.getProgress()
                    * (this.endTime.getTime() - this.beginTime
                    .getTime()) / bar.getMax();
            this.playController.seekTo(0, (long) mills);
            startHideTimer();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
            int progress, boolean fromuser) {
        // Reacts only to user drags. offsetX centres the tip over the thumb: a 1000 px bar, 40 px
        // thumb, 100 px tip, and progress 30000 of 60000 give 480 - 50 + 20 = 450. offsetY lifts
        // the popup above the bar, since showAsDropDown anchors it below.
        if (fromuser && this.beginTime != null && this.endTime != null) {
            int thumbWidth = getResources().getDrawable(
                    R.drawable.common_nav_propagation_n)
                    .getIntrinsicWidth();
            int offsetX = (int) ((long) (seekBar.getWidth() - thumbWidth) * progress
                    / (this.endTime.getTime() - this.beginTime
                    .getTime())) - timeTip.getMeasuredWidth() / 2
                    + thumbWidth / 2;
            int offsetY = -seekBar.getHeight() - timeTip.getMeasuredHeight();
            if (seekPopup.isShowing()) {
                this.seekPopup.update(seekBar, offsetX, offsetY, -1, -1);
            } else {
                this.seekPopup.showAsDropDown(seekBar, offsetX, offsetY);
            }

            showTimeTip(progress);
            // Marks a seek in progress so playback ticks do not move the thumb under the user's
            // finger.
            seeking = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes only a stream that is open and paused with status 2, and shows the pause icon.
        if (this.playWindow.isStreamOpened(0)
                && 2 == this.playWindow.getPlayStatus(0)) {
            this.playWindow.resume(0);
            playButton.setImageResource(R.drawable.common_body_preview_pause_n);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any recording, pauses if status 0, mutes, and halts the hide timer while the
        // fragment is not visible.
        if (this.playWindow.isRecording(0))
            this.playController.stopRecord(0);
        if (this.playWindow.getPlayStatus(0) == 0) {
            this.playWindow.pause(0);
        }
        this.playController.setSoundEnabled(false);
        stopHideTimer();
    }

    @Override
    public void onViewCreated(@SuppressWarnings("unused") View view, @SuppressWarnings("unused") Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted so playback and the hide timer start only after the view hierarchy is attached.
        handler.post(new Runnable(){
            @Override
            public void run() {
                startPlayback();
                startHideTimer();
            }
            
        });
        
    }

}
