/*
 * Every device call goes through onDevice. It logs in through P2pLoginManager2, runs the NetSDK
 * get or set with a 5000 timeout on the IO scheduler, releases the login and reports 0 or an error
 * code on the main thread. setDevice must run first, because onDevice reads device and channel.
 * Once release is called, results are dropped and done is not called. The grid written back is the
 * CFG_MOTION_INFO held by the view, with only its region bytes replaced.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;
import android.widget.Toast;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.company.NetSDK.INetSDK;
import com.mm.android.easy4ip.devices.setting.view.iview.ISectionConfigView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.Arrays;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The motion detection area screen's presenter: reads the channel's "MotionDetect" grid from the
 * device, saves the edited grid when the screen is left through its back button, and saves a
 * picked rotation as the channel's "VideoInOptions".
 */
public class SectionConfigPresenter extends BasePresenter {
    private final ISectionConfigView view;
    private Device device;
    private int channel;
    /**
     * Set by release and checked on the main thread before done runs, so results that arrive after
     * the screen is released are ignored.
     */
    private boolean released;

    public SectionConfigPresenter(ISectionConfigView view) {
        this.view = view;
    }

    /** Reads the channel's grid; the view gets onMotionInfoResult. */
    public void setDevice(Device device, int channel) {
        this.device = device;
        this.channel = channel;
        final CFG_MOTION_INFO info = new CFG_MOTION_INFO();
        onDevice("MotionDetect", info, false, new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                view.onMotionInfoResult(result, info);
            }
        });
    }

    public void release() {
        released = true;
    }

    /** Gets (or with set, sets) the config on the device; done gets 0 or the device's error code. */
    private void onDevice(final String name, final Object config, final boolean set, final Action1<Integer> done) {
        // The serial and channel are read here on the caller's thread, so the background call uses
        // the values current when it was started.
        final String sn = device.getSN();
        final int ch = channel;
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
                try {
                    // A zero login handle counts as a failure without calling the SDK.
                    boolean ok = login.loginHandle != 0 && (set ? INetSDK.SetNewDevConfig(login.loginHandle, name, ch, config, 5000)
                            : INetSDK.GetNewDevConfig(login.loginHandle, name, ch, config, 5000));
                    // On failure the SDK's last error is returned, or -1 when it reports 0, which
                    // keeps 0 for success.
                    return ok ? 0 : INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
                } finally {
                    // The login is released in finally, so it is given back whether the SDK call
                    // succeeds, fails or throws.
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                if (!released) {
                    done.call(result);
                }
            }
        });
    }

    /** Saves the edited grid if it changed, then closes. */
    private void saveAndClose() {
        CFG_MOTION_INFO info = view.getMotionInfo();
        byte[][] areas = view.getAreas();
        // The old grid comes from the first stuRegion entry when abDetectRegion is set, otherwise
        // from byRegion. With no motion info read, old is null and the page just closes.
        byte[][] old = info == null ? null : info.abDetectRegion ? info.stuRegion[0].byRegion : info.byRegion;
        // Arrays.deepEquals compares the rows byte by byte, so an unchanged grid closes with no
        // device write.
        if (old == null || Arrays.deepEquals(old, areas)) {
            view.closePage();
            return;
        }
        if (info.abDetectRegion) {
            info.stuRegion[0].byRegion = areas;
        } else {
            info.byRegion = areas;
        }
        // The page closes only when the write returns, success or failure, after a toast with the
        // outcome, unless release was called in the meantime.
        onDevice("MotionDetect", info, true, new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                Toast.makeText(view.getActivityContext(), result == 0 ? R.string.common_msg_save_cfg_success
                        : R.string.common_msg_save_cfg_failed, Toast.LENGTH_SHORT).show();
                view.closePage();
            }
        });
    }

    private void saveRotation(boolean flip, int rotate90) {
        CFG_VIDEO_IN_OPTIONS options = new CFG_VIDEO_IN_OPTIONS();
        options.bFlip = flip;
        // onClick passes 0, 1 or 2 here, and the cast fits it into the SDK's byte field.
        options.byRotate90 = (byte) rotate90;
        onDevice("VideoInOptions", options, true, new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                // Only a failed rotation save shows a toast, and a success is silent.
                if (result != 0) {
                    Toast.makeText(view.getActivityContext(), R.string.common_msg_save_cfg_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                saveAndClose();
                break;
            case R.id.channel_selected_container:
                view.onChannelChosen(view.getActivityContext(), 0);
                break;
            case R.id.camera_rarote_setting:
                view.toggleRotateMenu();
                break;
            case R.id.motion_delete:
                view.clearRegion();
                break;
            case R.id.zero_degree:
            case R.id.ninety_degree:
            case R.id.one_hundred_and_eighty_degree:
            case R.id.two_hundred_and_seventy_degree:
                view.onRotateSelected(v.getId());
                view.hideRotateMenu();
                // 0 degrees sends flip false with rotate 0, 90 sends rotate 1, 180 sends flip true
                // with rotate 0, and 270 sends rotate 2.
                saveRotation(v.getId() == R.id.one_hundred_and_eighty_degree,
                        v.getId() == R.id.ninety_degree ? 1 : v.getId() == R.id.two_hundred_and_seventy_degree ? 2 : 0);
                break;
            default:
                break;
        }
    }
}
