/*
 * Runs a doorbell's ring-file query and its chime config get and set over NetSDK in the
 * background, reporting each to the single registered ConfigListener. Each public method wraps its
 * SDK call in a Work and hands it to run. run executes it through ThreadHelper and routes the
 * integer code by kind to onQueryResult, onGetConfigResult or onSetResult. It passes along the
 * same out or info object the SDK filled. The listener is read only when a result arrives, so
 * clearing it beforehand drops that result.
 */
package com.mm.android.logic.buss.config;

import com.company.NetSDK.CFG_DOOR_BELLSOUND_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_RINGFILELIST;
import com.company.NetSDK.NET_OUT_GET_RINGFILELIST;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.logic.buss.device.WlanConfigManager;
import com.mm.android.logic.db.Device;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;

/**
 * A doorbell's chime configs over the device SDK, in the background; the one listener hears the
 * results on the main thread with id 0 on success, else the SDK's error.
 */
public class DeviceConfigManager {
    private static final DeviceConfigManager INSTANCE = new DeviceConfigManager();
    /**
     * Shared by every call: a later setConfigListener replaces the earlier listener, so only the
     * latest registration hears results.
     */
    private ConfigListener listener;

    public interface ConfigListener {
        void onProgress(int id, int what, Object obj);

        void onSetResult(int id, int what, Object obj);

        void onQueryResult(int id, Object obj);

        void onPauseResult(int id, int what, Object obj);

        void onPlayStarted(int id);

        void onGetConfigResult(int id, int what, Object obj);

        void onStopResult(int id, int what, Object obj);
    }

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }

    private interface Work {
        int run();
    }

    /** Runs work in the background; kind 0 reports a query, 1 a get, 2 a set, with obj. */
    private void run(final int kind, final Object obj, final Work work) {
        ThreadHelper.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (listener == null) {
                    return;
                }
                if (kind == 0) {
                    listener.onQueryResult(code, obj);
                } else if (kind == 1) {
                    listener.onGetConfigResult(code, 0, obj);
                } else {
                    listener.onSetResult(code, 0, obj);
                }
            }
        }, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> s) {
                // Emits the work's code once, 0 on success or the SDK's error, and then completes.
                s.onNext(work.run());
                s.onCompleted();
            }
        });
    }

    /** The doorbell's ring files into out. */
    public void queryRingFileList(final Device device, final NET_IN_GET_RINGFILELIST in, final NET_OUT_GET_RINGFILELIST out) {
        run(0, out, new Work() {
            public int run() {
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(device.getSN());
                try {
                    // A zero login handle means no P2P login, so GetRingFileList is not called and
                    // GetLastError supplies the code. 0 comes back only when the handle is
                    // non-zero and the call succeeds within 5000 ms.
                    return login.loginHandle != 0 && INetSDK.GetRingFileList(login.loginHandle, in, out, 5000)
                            ? 0 : INetSDK.GetLastError();
                } finally {
                    // Releases the login taken above on every path, including an exception from
                    // the SDK.
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        });
    }

    /** The doorbell's sound config ("DoorBellSound") into info. */
    public void getDoorBellSound(final Device device, final int channel, final CFG_DOOR_BELLSOUND_INFO info) {
        run(1, info, new Work() {
            public int run() {
                // false makes WlanConfigManager.config read the config; setDoorBellSound passes
                // true to write it.
                return WlanConfigManager.config(device.getSN(), "DoorBellSound", channel, info, false);
            }
        });
    }

    /** Sets the doorbell's sound: volume, on or off, and the ring file at position of the list. */
    public void setDoorBellSound(final Device device, final int channel, final String name, int volume, boolean enable,
                                 int position, NET_OUT_GET_RINGFILELIST ringFiles, final CFG_DOOR_BELLSOUND_INFO info) {
        info.nRingVolume = volume;
        info.bEnable = enable;
        // A null list, or a position that is negative or not below nRingFileNum, leaves the ring
        // file unchanged; volume and enable are still written.
        if (ringFiles != null && position >= 0 && position < ringFiles.nRingFileNum) {
            // Copies the chosen file name into a new 128-byte array, padding with zeros or
            // truncating.
            info.szRingFile = Arrays.copyOf(ringFiles.szRingFileList[position], 128);
        }
        run(2, info, new Work() {
            public int run() {
                // Writes under the caller's name, not the fixed "DoorBellSound" that the getter
                // reads.
                return WlanConfigManager.config(device.getSN(), name, channel, info, true);
            }
        });
    }
}
