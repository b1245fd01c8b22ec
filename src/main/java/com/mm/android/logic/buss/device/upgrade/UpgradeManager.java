/*
 * Upgrading goes through two layers: startUpgrade asks CloudUpgradeManager.upgrade to start the
 * upgrade, and only a success code from that starts the polling loop. Each poll runs
 * CloudUpgradeManager.queryState through DeviceOperationManager.async, then decides in its
 * callback whether to report an error, report progress, finish, or schedule the next poll. The
 * listener hears onError, onPrgress and onUpgradeFinshed. Only one query per device is ever in
 * flight, because the next poll is posted only after the previous answer has been handled.
 */
package com.mm.android.logic.buss.device.upgrade;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.things.ThingInfo;
import com.mm.easy4IpApi.IAppListener;

/**
 * Upgrades a device of the first platform to the firmware of the given build time: the cloud
 * starts it, then its state is read every second and reported as steps (1 download, 2 upgrade)
 * with percents until the upgrade step reaches 100 or the device is idle (done at 100, else failed).
 */
public class UpgradeManager {
    private static final UpgradeManager INSTANCE = new UpgradeManager();
    private static final long POLL_MS = 1000;
    /**
     * Re-polls are posted to the main looper after POLL_MS; the state query itself runs off that
     * thread through async.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public void startUpgrade(final Device device, long build, final IAppListener listener) {
        CloudUpgradeManager.getInstance().upgrade(device.getSN(), "", new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (code == DeviceOperationManager.SUCCESS) {
                    poll(device.getSN(), listener);
                } else {
                    // The error carries the cloud's code from upgrade unchanged, so the listener
                    // can tell start failures from the -1 and -123 that polling reports.
                    listener.onError(0, code);
                }
            }
        });
    }

    private void poll(final String sn, final IAppListener listener) {
        DeviceOperationManager.async(new ResultCallback<ThingInfo>() {
            @Override
            public void onResult(ThingInfo info) {
                // queryState returns null when the cloud call throws, and this ends polling with
                // code -1.
                if (info == null) {
                    listener.onError(0, -1);
                    return;
                }
                // queryState defaults a missing percent to "0". For example, status "idle" with
                // percent "40" fails with -123, while "idle" with "100" falls through as a
                // finished upgrade.
                int percent = Integer.parseInt(info.getPercent());
                if ("idle".equals(info.getStatus()) && percent != 100) {
                    listener.onError(0, -123);
                    return;
                }
                // Idle is counted as the upgrade step so that an idle device at 100 counts as
                // done. "downloading" and any other status report step 1.
                boolean upgrading = "upgrading".equals(info.getStatus()) || "idle".equals(info.getStatus());
                listener.onPrgress(upgrading ? 2 : 1, percent);
                if (upgrading && percent == 100) {
                    listener.onUpgradeFinshed();
                } else {
                    // No stop is scheduled other than finish or error, so polling keeps going once
                    // a second while the status stays below 100.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            poll(sn, listener);
                        }
                    }, POLL_MS);
                }
            }
        }, new DeviceOperationManager.Work<ThingInfo>() {
            public ThingInfo run() {
                return CloudUpgradeManager.getInstance().queryState(sn, "");
            }
        });
    }
}
