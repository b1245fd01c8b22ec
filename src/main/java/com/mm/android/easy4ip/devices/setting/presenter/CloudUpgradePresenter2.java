/*
 * Runs a cloud firmware upgrade for one device and task. startUpgrade sends the command, and a
 * success reply starts a Timer that queries the upgrade state every 2000 ms. Each state reply goes
 * to updateUpgradeStatus, which updates the view and stops polling when the upgrade completes or
 * the device is idle. The reply handlers, the timer and the isPolling flag are shared between the
 * timer thread and the callbacks.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.customview.DialogUtils.CustomViewListener;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudUpgradeView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.mobilecommon.handler.MessageHandler;
import com.mm.android.mobilecommon.entity.things.ThingInfo;
import com.mm.android.qcw1000.R;

import java.util.Timer;
import java.util.TimerTask;

public class CloudUpgradePresenter2 extends BasePresenter implements CustomViewListener {
    private CloudUpgradeView view;
    private String deviceSN;
    private String taskId;
    private boolean isPolling = true;
    private int lastPercent = 0;
    private String lastStatus = "";
    private Timer pollTimer;

    /**
     * A reply with what == 1 means the command was accepted, so polling starts. Any other reply
     * shows the error code from arg1 and re-enables the upgrade button.
     */
    private MessageHandler upgradeCallback = new MessageHandler() {       //升级指令回调
        @Override
        public void handleBusinessMessage(Message msg) {
            if (1 == msg.what) {
                startPolling();
            } else {
                view.onStepError(R.string.device_settings_cloud_upgrade_faild, msg.arg1);
                view.setUpgradeButtonState(true);
            }
        }
    };

    private MessageHandler statusCallback = new MessageHandler() {       //升级状态轮询回调
        @Override
        public void handleBusinessMessage(Message msg) {
            // Only successful replies with a non-null ThingInfo update the status; failed queries
            // are skipped and the next tick retries.
            if (1 == msg.what) {
                ThingInfo thingInfo = (ThingInfo) msg.obj;
                if (thingInfo != null) {
                    updateUpgradeStatus(thingInfo.getState(), thingInfo.getStatus(), thingInfo.getPercent());
                }
            }
        }
    };

    public CloudUpgradePresenter2(CloudUpgradeView iBaseView, String devSN, String id) {
        this.view = iBaseView;
        this.deviceSN = devSN;
        this.taskId = id;
    }
    public void startPolling() {      //开启轮询任务，以2000ms轮询
        pollTimer = new Timer();
        // The first query runs immediately and then every 2000 ms on the Timer thread; ticks after
        // isPolling turns false send nothing.
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (isPolling) {
                    AppEnvironment.getThingsModule().queryUpgradeState(deviceSN, taskId, statusCallback);
                }
            }
        }, 0, 2000);
    }

    @Override
    public void onClick(DialogUtils dialog, int which) {
        view.close();
    }

    public void startUpgrade(String upgradeParam) {      //升级指令
        AppEnvironment.getThingsModule().upgradeDevice(deviceSN, taskId, upgradeParam, upgradeCallback);
    }

    /**
     * Percent must be an integer string, because it is parsed for the comparison. An update
     * reaches the view when the status changes or the percent does not drop. For example, with
     * "upgrading" at 40, a reply of 35 is dropped and a reply of 40 is shown.
     */
    public void updateUpgradeStatus(String state, String status, String percent) {  //升级状态、百分比更新
        Log.i("info", "  status=" + status + ",  percent=" + percent);
        if(!lastStatus.equals(status) || lastPercent <= Integer.parseInt(percent)) {
            view.onUpgradeStatus(state, status, percent);
            lastStatus = status;
            lastPercent = Integer.parseInt(percent);
        }
        if ((status.equals("upgrading") && percent.equals("100")) || status.equals("idle")) {
            //升级完成或返回空闲状态时停止轮询
            stopPolling();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.close();
                break;
            case R.id.upgrade:
                view.startUpgrade();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing isPolling first makes a tick already running skip its query. Cancelling both
     * handlers keeps late replies from reaching the view.
     */
    public void stopPolling() {
        isPolling = false;
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        if (upgradeCallback != null) {
            upgradeCallback.cancel();
        }
        if (statusCallback != null) {
            statusCallback.cancel();
        }
    }
}
