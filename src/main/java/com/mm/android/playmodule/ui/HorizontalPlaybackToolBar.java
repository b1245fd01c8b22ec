/*
 * A playback control strip: a RecordProgressBar with current and end time labels, plus play,
 * sound, picture and record buttons. Clicks become numeric codes (play 9, picture 7, sound 3,
 * record 6) sent to a ToolBarListener, and viewById maps the same codes back to views for
 * setToolVisible. The progress bar's callbacks arrive here first and go on to an optional external
 * listener with this toolbar as the host; start and end time changes also update the labels.
 * ProgressHost setters are passed straight to the progress bar, and the progress container's top
 * margin is realigned after every layout.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

/**
 * 回放工具栏。
 * 
 */
public class HorizontalPlaybackToolBar extends FrameLayout implements View.OnClickListener,
        RecordProgressBar.RecordProgressListener, ProgressHost {

    private TextView currentTimeText;
    private ImageView playButton;
    private RecordProgressBar progressBar;
    private ImageView recordButton;
    private TextView endTimeText;
    private ImageView pictureButton;
    private ImageView soundButton;
    private RelativeLayout progressContainer;

    /**
     * Starts as a DefaultToolBarListener created in initListeners and is replaced by
     * setToolBarListener.
     */
    private ToolBarListener toolBarListener;
    /**
     * Optional external listener; every forwarding callback checks it for null first.
     */
    private RecordProgressBar.RecordProgressListener progressListener;

    public HorizontalPlaybackToolBar(Context context) {
        this(context, null);
    }

    public HorizontalPlaybackToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPlaybackToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.play_module_horizonta_time_tool_bar, this);
        initViews();
        initListeners();
    }

    /**
     * Reverses the codes assigned in onClick. Any other code throws NullPointerException, so
     * setToolVisible accepts only 9, 7, 6 or 3.
     */
    private View viewById(int id) {
        switch (id) {
        case 9:
            return playButton;
        case 7:
            return pictureButton;
        case 6:
            return recordButton;
        case 3:
            return soundButton;
        default:
            throw new NullPointerException("no id for view");
        }
    }

    /**
     * initial views.
     */
    private void initViews() {
        // get view ids.
        progressBar = (RecordProgressBar) findViewById(R.id.time_progressbar);
        currentTimeText = (TextView) findViewById(R.id.tv_current_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        playButton = (ImageView) findViewById(R.id.play);
        soundButton = (ImageView) findViewById(R.id.sound);
        pictureButton = (ImageView) findViewById(R.id.picture);
        recordButton = (ImageView) findViewById(R.id.record);
        progressContainer = (RelativeLayout) findViewById(R.id.layout);
        // set listeners.
        progressBar.setRecordProgressBarListener(this);
    }

    /**
     * initial listeners.
     */
    private void initListeners() {
        toolBarListener = new DefaultToolBarListener();
        // Runs during construction with whatever height the bar reports before layout; onLayout
        // repeats it once the bar has been measured.
        alignProgressContainer();
        playButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
    }

    /**
     * The top margin is half of the bar height plus 1dp. A 40px bar at density 2 (1dp = 2px) gives
     * (40 + 2) / 2 = 21px. The cast requires progressContainer's parent to supply
     * FrameLayout.LayoutParams.
     */
    private void alignProgressContainer() {
        Resources res = getResources();
        float space1px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                res.getDisplayMetrics());
        float top = (progressBar.getHeight() + space1px) / 2;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressContainer
                .getLayoutParams();
        // Only writes back on a change, because setLayoutParams requests a new layout and this
        // runs inside onLayout; writing every time would keep scheduling more layout passes.
        if (params.topMargin != (int) top) {
            params.setMargins(0, (int) top, 0, 0);
            progressContainer.setLayoutParams(params);
        }
    }

    public void resetTimeLabels() {
        final String ZERO_TIME = "00:00:00";
        currentTimeText.setText(ZERO_TIME);
        endTimeText.setText(ZERO_TIME);
    }

    /**
     * set visible.
     * 
     * @param id
     *            id.
     */
    public void setToolVisible(int id, boolean visible) {
        View view = viewById(id);
        view.setVisibility(visible ? VISIBLE : GONE);
    }

    public void toggleSelected(View btn) {
        // Flips the selected flag of any view passed in, not just this toolbar's buttons.
        btn.setSelected(!btn.isSelected());
    }

    @Override
    public void onTrackingStart(ProgressHost progressHolder) {
        if (progressListener != null) {
            progressListener.onTrackingStart(this);
        }
    }

    @Override
    public void onProgressChanging(ProgressHost progressHolder, int progress) {
        if (progressListener != null) {
            progressListener.onProgressChanging(this, progress);
        }
    }

    @Override
    public void onStartTimeChanged(ProgressHost progressHolder, String startTime) {
        if (progressListener != null) {
            progressListener.onStartTimeChanged(this, startTime);
        }
        // The label is updated even when no external listener is set; onEndTimeChanged does the
        // same for the end label.
        setCurrentTimeText(startTime);
    }

    public void setCurrentTimeText(String text) {
        currentTimeText.setText(text);
    }

    public void setSoundEnabled(boolean enabled) {
        soundButton.setEnabled(enabled);
    }

    public void resetControls() {
        // Resets the progress bar, then does the same as resetButtons.
        progressBar.reset();
        setPlayEnabled(true);
        setSoundEnabled(false);
        setRecordEnabled(false);
        setPictureEnabled(false);
        setPlay(false);
        setSound(0);
        setRecord(0);
    }

    @Override
    public void onTrackingStop(ProgressHost progressHolder) {
        if (progressListener != null) {
            progressListener.onTrackingStop(this);
        }
    }

    @Override
    public void onProgressChanged(ProgressHost progressHolder, int progress) {
        if (progressListener != null) {
            progressListener.onProgressChanged(this, progress);
        }
    }

    @Override
    public void onEndTimeChanged(ProgressHost progressHolder, String endTime) {
        if (progressListener != null) {
            progressListener.onEndTimeChanged(this, endTime);
        }
        setEndTimeText(endTime);
    }

    public void setEndTimeText(String text) {
        endTimeText.setText(text);
    }

    public void setRecordEnabled(boolean enabled) {
        recordButton.setEnabled(enabled);
    }

    public void resetProgress() {
        progressBar.reset();
    }

    public void setPictureEnabled(boolean enabled) {
        pictureButton.setEnabled(enabled);
    }

    public void resetButtons() {
        // Play stays enabled but unselected; sound, record and picture are disabled, and sound and
        // record are also deselected.
        setPlayEnabled(true);
        setSoundEnabled(false);
        setRecordEnabled(false);
        setPictureEnabled(false);
        setPlay(false);
        setSound(0);
        setRecord(0);
    }

    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // -1 marks clicks from views this toolbar does not know, and those are not reported.
        int button = -1;
        int clickId = v.getId();
        if (clickId == R.id.play) {// play back button.
            button = 9;
        } else if (clickId == R.id.picture) {// capture button.
            button = 7;
        } else if (clickId == R.id.sound) { // sound button.
            button = 3;
        } else if (clickId == R.id.record) {// record button.
            button = 6;
        }
        if (button != -1) {
            toolBarListener.onButtonClick(this, button);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-runs the alignment after each layout pass, when the progress bar's height is current.
        alignProgressContainer();
    }

    @Override
    public void setAbsoluteEndTime(long endTime) {
        progressBar.setAbsoluteEndTime(endTime);
    }

    @Override
    public void setAbsoluteStartTime(long startTime) {
        progressBar.setAbsoluteStartTime(startTime);
    }

    @Override
    public void setCurrentTime(long time) {
        progressBar.setCurrentTime(time);
    }

    public void setPicture(boolean selected) {
        pictureButton.setSelected(selected);
    }

    public void setPlay(boolean play) {
        playButton.setSelected(play);
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setRecord(int record) {
        // Only 1 selects the button, and any other value deselects it; setSound uses the same
        // rule.
        recordButton.setSelected(record == 1);
    }

    public void setRecordProgressBarListener(RecordProgressBar.RecordProgressListener listener) {
        progressListener = listener;
    }

    public void setRecordProgressBarTouchable(boolean touchable) {
        progressBar.setCanTouchable(touchable);
    }

    @Override
    public void setRelativeEndTime(long endTime) {
        progressBar.setRelativeEndTime(endTime);
    }

    @Override
    public void setRelativeStartTime(long startTime) {
        progressBar.setRelativeStartTime(startTime);
    }

    public void setSound(int sound) {
        soundButton.setSelected(sound == 1);
    }

    public void setToolBarListener(ToolBarListener listener) {
        toolBarListener = listener;
    }
}
