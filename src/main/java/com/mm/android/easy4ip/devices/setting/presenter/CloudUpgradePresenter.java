/*
 * Drives the cloud firmware upgrade page. queryChannelVersion fetches a DeviceVersion and tells
 * the view whether an upgrade is offered. start, reached from upgradeDevice or upgradeChannel,
 * records the target and asks CloudUpgradeManager to upgrade. On success it begins
 * startStatusQuery, which reads the state on a worker and posts itself again on the main-thread
 * handler. The querying flag is shared: back asks for confirmation while it is set, and
 * stopStatusQuery clears it and drops pending polls.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudUpgradeView;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.buss.device.upgrade.CloudUpgradeManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.params.DeviceVersion;
import com.mm.android.mobilecommon.entity.things.ThingInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/**
 * Firmware upgrade of a second-platform device or of one of its channels through the cloud:
 * version query, start, and the state read at an interval until it ends.
 */
public class CloudUpgradePresenter implements View.OnClickListener, DialogUtils.CustomViewListener {
    private final CloudUpgradeView view;
    private final Device device;
    /**
     * Bound to the main looper, so each repeated poll starts from the main thread, where querying
     * is also read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty means the device itself and a channel serial means that channel; every state query
     * uses the target of the last start.
     */
    private String target = "";
    private boolean querying;

    public CloudUpgradePresenter(CloudUpgradeView view, Device device) {
        this.view = view;
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            // While polling is active, leaving goes through a confirm dialog, whose handler below
            // closes the page.
            if (querying) {
                view.confirmCancel();
            } else {
                view.close();
            }
        } else if (v.getId() == R.id.upgrade) {
            view.startUpgrade();
        }
    }

    /** The leave-during-upgrade confirm. */
    @Override
    public void onClick(DialogUtils dialog, int which) {
        view.close();
    }

    public void queryChannelVersion(final String channelSN) {
        DeviceOperationManager.async(new ResultCallback<DeviceVersion>() {
            @Override
            public void onResult(DeviceVersion v) {
                // The builds are compared as strings: soft "V2.400" against upgrade "V2.600" gives
                // a negative result, so an upgrade is offered. A failed query returns null and is
                // reported as no upgrade with a null version.
                view.onDeviceVersion(v != null && v.getSoftBuild().compareTo(v.getUpgradeBuild()) < 0, v);
            }
        }, new DeviceOperationManager.Work<DeviceVersion>() {
            public DeviceVersion run() {
                try {
                    JSONObject d = CloudApi.call("device.UpgradeInfo", 10000, "deviceId", device.getSN(), "target", channelSN);
                    return CloudApi.parse(d, DeviceVersion.class);
                } catch (BusinessException e) {
                    return null;
                }
            }
        });
    }

    public void upgradeChannel(String channelSN, String url) {
        // Channel upgrade: the channel serial becomes the target.
        start(channelSN);
    }

    public void upgradeDevice(String sn, String url) {
        // Device upgrade: the empty target addresses the device itself.
        start("");
    }

    private void start(String what) {
        target = what;
        CloudUpgradeManager.getInstance().upgrade(device.getSN(), target, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                // On success the state is polled every 2000 ms. On failure the error is shown and
                // the button is enabled again so the user can retry.
                if (code == DeviceOperationManager.SUCCESS) {
                    startStatusQuery(2000);
                } else {
                    view.onStepError(R.string.device_settings_cloud_upgrade_faild, code);
                    view.setUpgradeButtonState(true);
                }
            }
        });
    }

    /** Reads the upgrade's state every interval ms until it is done or idle, or stopStatusQuery. */
    public void startStatusQuery(final int interval) {
        // Set before the first query, so back asks for confirmation at once.
        querying = true;
        DeviceOperationManager.async(new ResultCallback<ThingInfo>() {
            @Override
            public void onResult(ThingInfo info) {
                // A result that arrives after stopStatusQuery is dropped, because removing
                // callbacks cannot stop a query that is already running.
                if (!querying) {
                    return;
                }
                if (info != null) {
                    view.onUpgradeStatus(device.getSN(), info.getStatus(), info.getPercent());
                }
                // Polling ends on "idle", or on "upgrading" with percent "100". A null result or
                // any other state polls again after interval ms; for example "upgrading" at "45"
                // polls again 2000 ms later.
                if (info != null && ("idle".equals(info.getStatus()) || "upgrading".equals(info.getStatus()) && "100".equals(info.getPercent()))) {
                    querying = false;
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startStatusQuery(interval);
                        }
                    }, interval);
                }
            }
        }, new DeviceOperationManager.Work<ThingInfo>() {
            public ThingInfo run() {
                return CloudUpgradeManager.getInstance().queryState(device.getSN(), target);
            }
        });
    }

    public void stopStatusQuery() {
        querying = false;
        // The null token removes every runnable still pending on this handler.
        handler.removeCallbacksAndMessages(null);
    }
}
