/*
 * A live and playback control bar with ten clickable buttons and a data seek bar container.
 * setExpanded switches between two sets: live controls (live play, PTZ, definition, talk, alarm
 * list) on a translucent background, or playback controls (record play, back to live, seek bar) on
 * an opaque one. It leaves the sound, take picture and record video visibilities as they are.
 * Clicks become numeric codes sent to a ToolBarListener, using the same codes 3, 6, 7 and 9 that
 * HorizontalPlaybackToolBar sends. The setters enable or select single buttons, and applyMode
 * resets most of them to a baseline.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.playmodule.R;

/**
 * 视频模块控制栏。
 * 
 */
public class HorizontalToolBar extends LinearLayout implements View.OnClickListener {

    private ImageView livePlayButton;
    private ImageView recordPlayButton;
    private LinearLayout dataSeekBar;
    private ImageView ptzButton;
    private ImageView definitionButton;
    private ImageView soundButton;
    private ImageView takePictureButton;
    private ImageView talkButton;
    private ImageView recordVideoButton;
    private ImageView alarmListButton;
    private ImageView backToLiveButton;

    /**
     * Starts as a DefaultToolBarListener and is replaced by setToolBarControl; onClick calls
     * whatever is set here.
     */
    private ToolBarListener toolBarControl;
    /**
     * Starts true, so setExpanded(true) does nothing until setExpanded(false) has run, and until
     * then the visibilities come from the layout file.
     */
    private boolean isExpanded = true;

    public HorizontalToolBar(Context context) {
        this(context, null);
    }

    public HorizontalToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.play_module_horizontal_tool_bar, this);
        initViews();
        initListeners();
    }

    private void initViews() {
        livePlayButton = (ImageView) findViewById(R.id.live_play);
        recordPlayButton = (ImageView) findViewById(R.id.record_play);
        dataSeekBar = (LinearLayout) findViewById(R.id.data_seek_bar);
        ptzButton = (ImageView) findViewById(R.id.ptz);
        definitionButton = (ImageView) findViewById(R.id.definition);
        soundButton = (ImageView) findViewById(R.id.sound);
        takePictureButton = (ImageView) findViewById(R.id.take_picture);
        talkButton = (ImageView) findViewById(R.id.talk);
        recordVideoButton = (ImageView) findViewById(R.id.record_video);
        alarmListButton = (ImageView) findViewById(R.id.alarm_list);
        backToLiveButton = (ImageView) findViewById(R.id.back_to_live);
        // Uses the smaller screen dimension, so a 1080x1920 display gives a 1080px minimum width
        // in either orientation.
        int minBarHeight = Math.min(getResources().getDisplayMetrics().heightPixels,
                getResources().getDisplayMetrics().widthPixels);
        dataSeekBar.setMinimumWidth(minBarHeight);
    }

    private void initListeners() {
        toolBarControl = new DefaultToolBarListener();
        ptzButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        recordVideoButton.setOnClickListener(this);
        alarmListButton.setOnClickListener(this);
        livePlayButton.setOnClickListener(this);
        recordPlayButton.setOnClickListener(this);
        backToLiveButton.setOnClickListener(this);
    }

    /**
     * @param mode
     */
    public void applyMode(int mode) {
        // Disables six controls and deselects four. Alarm list, live play and record play are not
        // touched. Only mode 257 changes definition, through setDefinition(1), which deselects it;
        // every other mode leaves the definition selection as it was.
        setSoundEnabled(false);
        setPtzEnabled(false);
        setDefinitionEnabled(false);
        setTakePictureEnabled(false);
        setTalkEnabled(false);
        setRecordEnabled(false);

        setPTZ(0);
        setSound(0);
        setTalk(0);
        setRecord(0);

        switch (mode) {
        case 257:
            setDefinition(1);
            break;
        default:
            break;
        }
    }

    /**
     * @param btn
     *            按钮。
     */
    public void toggleSelected(View btn) {
        btn.setSelected(!btn.isSelected());
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setPtzEnabled(boolean enabled) {
        ptzButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setDefinitionEnabled(boolean enabled) {
        definitionButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setSoundEnabled(boolean enabled) {
        soundButton.setEnabled(enabled);
    }

    public void setTalkEnabled(boolean enabled) {
        talkButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setRecordEnabled(boolean enabled) {
        recordVideoButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setTakePictureEnabled(boolean enabled) {
        takePictureButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setAlarmListEnabled(boolean enabled) {
        alarmListButton.setEnabled(enabled);
    }

    /**
     * @return 布局对象。
     */
    public ViewGroup getDataSeekBar() {
        return dataSeekBar;
    }

    /**
     * @return 是否选中？
     */
    public boolean getDefinition() {
        // Reports the selected flag, so it returns false right after setDefinition(1).
        return definitionButton.isSelected();
    }

    /**
     * @return 是否选中？
     */
    public boolean getRecord() {
        return recordVideoButton.isSelected();
    }

    /**
     * @return 是否选中？
     */
    public boolean getSound() {
        return soundButton.isSelected();
    }

    public boolean getTalkEnable() {
        // Despite its name, this returns the talk button's selected flag, not its enabled flag.
        return talkButton.isSelected();
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setRecordPlayEnabled(boolean enabled) {
        recordPlayButton.setEnabled(enabled);
    }

    /**
     * @param enabled
     *            是否启用？
     */
    public void setLivePlayEnabled(boolean enabled) {
        livePlayButton.setEnabled(enabled);
    }

    /**
     * @param expanded
     *            true shows the live controls, false the playback controls.
     */
    public void setExpanded(boolean expanded) {
        // Returns early when the mode is unchanged, so repeated calls don't reset the background
        // or visibilities.
        if (isExpanded != expanded) {
            isExpanded = expanded;
            if (isExpanded) {
                // Colors are ARGB: alpha 0x7D gives partly transparent black here, while
                // 0xFF9293A4 below is fully opaque.
                setBackgroundColor(0x7D000000);
                recordPlayButton.setVisibility(GONE);
                backToLiveButton.setVisibility(GONE);
                dataSeekBar.setVisibility(GONE);
                livePlayButton.setVisibility(VISIBLE);
                ptzButton.setVisibility(VISIBLE);
                definitionButton.setVisibility(VISIBLE);
                talkButton.setVisibility(VISIBLE);
                alarmListButton.setVisibility(VISIBLE);
            } else {
                setBackgroundColor(0xFF9293A4);
                recordPlayButton.setVisibility(VISIBLE);
                backToLiveButton.setVisibility(VISIBLE);
                dataSeekBar.setVisibility(VISIBLE);
                livePlayButton.setVisibility(GONE);
                ptzButton.setVisibility(GONE);
                definitionButton.setVisibility(GONE);
                talkButton.setVisibility(GONE);
                alarmListButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // -1 marks ids not listed here, and those clicks are not reported.
        int button = -1;
        int id = v.getId();
        if (id == R.id.live_play) {
            button = 8;
        } else if (id == R.id.record_play) {
            button = 9;
        } else if (id == R.id.back_to_live) {
            button = 11;
        } else if (id == R.id.ptz) {
            button = 4;
        } else if (id == R.id.definition) {
            button = 1;
        } else if (id == R.id.sound) {
            button = 3;
        } else if (id == R.id.take_picture) {
            button = 7;
        } else if (id == R.id.talk) {
            button = 5;
        } else if (id == R.id.record_video) {
            button = 6;
        } else if (id == R.id.alarm_list) {
            button = 10;
        }
        if (button != -1) {
            toolBarControl.onButtonClick(this, button);
        }
    }

    public void setDefinition(int state) {
        // The mapping is inverted: state 1 deselects the button and any other value, for example
        // 0, selects it.
        definitionButton.setSelected(state == 1 ? false : true);
    }

    public void setLivePlay(boolean state) {
        livePlayButton.setSelected(state);
    }

    public void setPTZ(int state) {
        ptzButton.setSelected(state == 1);
    }

    /**
     * @param visible
     *            可视化？
     */
    public void setPTZVisibility(int visible) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, unlike the boolean
        // and int setters above.
        ptzButton.setVisibility(visible);
    }

    public void setRecord(int state) {
        recordVideoButton.setSelected(state == 1);
    }

    public void setRecordPlay(boolean state) {
        recordPlayButton.setSelected(state);
    }

    public void setSound(int state) {
        soundButton.setSelected(state == 1);
    }

    public void setTalk(int state) {
        talkButton.setSelected(state == 1);
    }

    /**
     * @param control
     *            control to set.
     */
    public void setToolBarControl(ToolBarListener control) {
        toolBarControl = control;
    }
}
