/*
 * Drives the lens of one camera channel while a button is held. Pressing one of four buttons sends
 * the matching PTZ command to start; lifting or cancelling the touch sends the same command with
 * stop set. Each command runs on an RxJava io thread, takes the device's P2P login, calls the
 * NetSDK and releases the login again. The title's left button is the only click listener, and it
 * closes the screen.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Zoom and focus of a single-channel camera's lens ("devSN", "channelNum"): holding a button
 * moves the lens through the device's PTZ control, letting it go stops it.
 */
public class ZoomFocusActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    /** The device SDK's PTZ commands for the lens. */
    private static final int ZOOM_IN = 4, ZOOM_OUT = 5, FOCUS_NEAR = 6, FOCUS_FAR = 7;

    @BindView(id = R.id.zoom_focus_title)
    private CommonTitle title;
    private String devSn;
    private int channelNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_zoom_focus);
        super.onCreate(savedInstanceState);
        devSn = getIntent().getStringExtra("devSN");
        // Negative channels become 0: an extra of -1 drives channel 0, and a missing extra also
        // means 0.
        channelNum = Math.max(0, getIntent().getIntExtra("channelNum", 0));
        title.setTitleText(getString(R.string.device_settings_zoom_focus));
        title.setRightVisibility(false);
        title.setLeftListener(this);
        for (int id : new int[]{R.id.zoom_in, R.id.zoom_out, R.id.focus_near, R.id.focus_far}) {
            findViewById(id).setOnTouchListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any view other than the first three ids maps to FOCUS_FAR, the fourth button.
        int command = v.getId() == R.id.zoom_in ? ZOOM_IN : v.getId() == R.id.zoom_out ? ZOOM_OUT
                : v.getId() == R.id.focus_near ? FOCUS_NEAR : FOCUS_FAR;
        // Moves that are neither down, up nor cancel send nothing, so one press sends one start
        // and one stop.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            control(command, false);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            control(command, true);
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    private void control(final int command, final boolean stop) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(devSn);
                try {
                    // With no login handle (0) no command is sent and the result is false.
                    return login.loginHandle != 0 && INetSDK.SDKPTZControl(login.loginHandle, channelNum, command, (byte) 0, (byte) 1, (byte) 0, stop);
                } finally {
                    // The login is released after every command, even if the SDK call throws.
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }
}
