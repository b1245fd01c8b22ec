/*
 * Two separate flows share the page. queryDiskInfo reads the card state through DeviceManager and
 * shows free and used space. strategy reads or changes the current channel's cloud storage
 * strategy on DeviceOperationManager's worker. The disk state it reads is kept so the format click
 * can pass it to DiskVerifyActivity, and without it that click does nothing. Each click gives
 * strategy only the field it changes, and every change is followed by a fresh read whose result is
 * shown. release nulls the view so late results are dropped.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.setting.view.CloudStorageActivity;
import com.mm.android.easy4ip.devices.setting.view.DiskVerifyActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.StoreStatusView;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/**
 * The storage page: the card's free and used space (device), formatting it after the password
 * check of DiskVerify (request 145), and the cloud recording switch and storage type of the
 * channel (cloud "device.GetStorageStrategy" / "device.SetStorageStrategy").
 */
public class StoreStatusPresenter implements View.OnClickListener, TitleClickListener {
    /**
     * Cloud error code that is shown as the cloud-off state instead of as a read failure.
     */
    private static final int NO_CLOUD = 40001;
    private final Context context;
    private StoreStatusView view;
    private final Device device;
    /**
     * Stays 0 until setChannel, and strategy and the cloud storage page use whatever value is set
     * when they run.
     */
    private int channel;
    private NET_DEV_DISKSTATE diskState;

    public StoreStatusPresenter(Context context, StoreStatusView view, Device device) {
        this.context = context;
        this.view = view;
        this.device = device;
        // Devices with a platform value of 1 or more load the strategy at once; for others it
        // waits for loadStorageType.
        if (device.getDevPlatform() >= 1) {
            strategy(null, null, 0);
        }
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void queryDiskInfo() {
        // Format stays off until a disk state arrives.
        view.setFormatEnabled(false);
        DeviceManager.getInstance().queryDiskState(device, new ResultCallback<NET_DEV_DISKSTATE>() {
            @Override
            public void onResult(NET_DEV_DISKSTATE state) {
                if (view == null) {
                    return;
                }
                // Stored even when null, so a failed query clears an earlier state and makes the
                // format click do nothing.
                diskState = state;
                if (state == null) {
                    view.showMessage(context.getString(R.string.common_msg_get_cfg_failed));
                    return;
                }
                view.setFormatEnabled(true);
                // Used space is volume minus free: a volume of 1000 with 400 free shows 400 free
                // and 600 used.
                view.updateDiskUsage(state.dwFreeSpace, state.dwVolume - state.dwFreeSpace);
            }
        });
    }

    public void loadStorageType() {
        strategy(null, null, 0);
    }

    public void release() {
        view = null;
    }

    /** Reads (cloudRecord and type null) or changes the channel's storage strategy, then shows it. */
    private void strategy(final Boolean cloudRecord, final String type, final int time) {
        view.clearMessage();
        DeviceOperationManager.async(new ResultCallback<Object>() {
            @Override
            public void onResult(Object r) {
                if (view == null) {
                    return;
                }
                view.refresh();
                // The worker returns the cloud's JSON, or the error code as an Integer when a call
                // throws BusinessException, and the type tells them apart.
                if (r instanceof Integer) {
                    int code = (Integer) r;
                    if (code == NO_CLOUD) {
                        view.showCloudOff(context.getString(R.string.device_setting_cloud_not_open));
                    } else {
                        view.showMessage(context.getString(R.string.common_msg_get_cfg_failed) + "(" + code + ")");
                    }
                    return;
                }
                JSONObject d = (JSONObject) r;
                view.setCloudChecked(d.optBoolean("cloudRecord"));
                // The cloud switch is set in both cases, with a missing "cloudRecord" reading as
                // false. Type and time are set only when "storageType" is present.
                if (d.has("storageType")) {
                    view.setStorageType(d.optString("storageType"), d.optInt("time"));
                }
            }
        }, new DeviceOperationManager.Work<Object>() {
            public Object run() {
                try {
                    // A change is sent only when a field is given, and the read after it runs
                    // either way, so the view shows what the cloud holds. If the change throws,
                    // its error code is returned and the read is skipped.
                    if (cloudRecord != null || type != null) {
                        CloudApi.call("device.SetStorageStrategy", 10000, "deviceId", device.getSN(), "channelId", channel,
                                "cloudRecord", cloudRecord, "storageType", type, "time", time);
                    }
                    return CloudApi.call("device.GetStorageStrategy", 10000, "deviceId", device.getSN(), "channelId", channel);
                } catch (BusinessException e) {
                    return e.errorCode;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                view.closeActivity();
                break;
            case R.id.device_settings_device_storage:
                view.setDetailVisible(!view.isDetailVisible());
                break;
            case R.id.device_settings_format_disk:
                if (diskState != null) {
                    ((Activity) context).startActivityForResult(new Intent(context, DiskVerifyActivity.class)
                            .putExtra("device", device).putExtra("devDiskState", diskState), 145);
                }
                break;
            case R.id.device_settings_device_storage_cb:
                // Sends the opposite of the switch's current check state, and the switch then
                // follows the read that comes after.
                strategy(!view.isCloudChecked(), null, 0);
                break;
            case R.id.device_settings_cloud_storage:
                context.startActivity(new Intent(context, CloudStorageActivity.class)
                        .putExtra("devSN", device.getSN()).putExtra("channelNum", channel));
                break;
            case R.id.video_storage_switch:
                // Switching to video keeps the selected clip length: 15 or 30 when one of them is
                // selected, otherwise 45.
                strategy(null, "stream", view.isTime15sSelected() ? 15 : view.isTime30sSelected() ? 30 : 45);
                break;
            case R.id.image_storage_switch:
                strategy(null, "picture", 0);
                break;
            case R.id.video_time_15s_img:
                strategy(null, "stream", 15);
                break;
            case R.id.video_time_30s_img:
                strategy(null, "stream", 30);
                break;
            case R.id.video_time_45s_img:
                strategy(null, "stream", 45);
                break;
            default:
                break;
        }
    }
}
