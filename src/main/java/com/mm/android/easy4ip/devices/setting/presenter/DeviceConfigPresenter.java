/*
 * Loads and saves a device's motion-detection settings for a VTOMotionView screen, and passes
 * title-bar clicks and seek-bar events on to that view. Both loadConfig and saveConfig show a
 * waiting indicator and hand a subscriber to a DeviceInterfaceManager built from the device. Each
 * subscriber dismisses the indicator and judges success by the manager's interface type: 20000 for
 * PaaS and 0 for the SDK. The GetVideoInputTask and SaveVideoInputTask listener callbacks handle
 * results that arrive through those tasks, and there only 0 counts as success. A successful save
 * closes the page, and a failure shows a toast that includes the error code.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devicemanager.entity.ConfigResult;
import com.mm.android.easy4ip.devices.setting.view.contract.VTOMotionView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.buss.device.GetVideoInputTask;
import com.mm.android.logic.buss.device.SaveVideoInputTask;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

import rx.Subscriber;

public class DeviceConfigPresenter extends BasePresenter implements SeekBar.OnSeekBarChangeListener, SaveVideoInputTask.OnSaveVideoInputListener, GetVideoInputTask.OnGetVideoInputListener {
    /**
     * Reused by every loadConfig call; each ConfigResult it receives goes through handleResult,
     * which chooses between loading the settings into the view and showing a failure toast.
     */
    Subscriber<ConfigResult> getConfigSubscriber = new Subscriber<ConfigResult>() {
        public void handleResult(ConfigResult result) {
            DeviceConfigPresenter.this.view.dismissProgressDialog();
            int errorCode = result.getErrorCode();
            // The success code depends on the interface: PaaS replies with 20000 and the SDK with
            // 0, so a PaaS result of 0 shows the failure toast with code 0. Any other interface
            // type returns after dismissing the dialog, with no message.
            switch (DeviceConfigPresenter.this.deviceManager.getInterfaceType()) {
                case PAAS_TYPE:
                    if (errorCode == 20000) {
                        DeviceConfigPresenter.this.view.onSettingsLoaded(result.getItems(), result.getConfig());
                        return;
                    } else {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_get_cfg_failed, errorCode);
                        return;
                    }
                case SDK_TYPE:
                    if (errorCode == 0) {
                        DeviceConfigPresenter.this.view.onSettingsLoaded(result.getItems(), result.getConfig());
                        return;
                    } else {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_get_cfg_failed, errorCode);
                        return;
                    }
                default:
                    return;
            }
        }

        // onNext and onError update the view; completion leaves it as it is.
        public void onError(Throwable e) {
            DeviceConfigPresenter.this.view.dismissProgressDialog();
            DeviceConfigPresenter.this.view.showToast(R.string.common_msg_get_cfg_failed);
        }

        public void onCompleted() {
        }

        public void onNext(ConfigResult value) {
            handleResult(value);
        }
    };
    /**
     * Gets the result code of setMotionDetectConfig; on success it shows a toast and closes the
     * page, and on failure it leaves the page open and puts the code in the toast.
     */
    Subscriber<Integer> saveConfigSubscriber = new Subscriber<Integer>() {
        public void handleResult(Integer resultCode) {
            DeviceConfigPresenter.this.view.dismissProgressDialog();
            switch (DeviceConfigPresenter.this.deviceManager.getInterfaceType()) {
                case PAAS_TYPE:
                    if (resultCode.intValue() == 20000) {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_save_cfg_success);
                        DeviceConfigPresenter.this.view.onClose();
                        return;
                    } else {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_save_cfg_failed, resultCode.intValue());
                        return;
                    }
                case SDK_TYPE:
                    if (resultCode.intValue() == 0) {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_save_cfg_success);
                        DeviceConfigPresenter.this.view.onClose();
                        return;
                    } else {
                        DeviceConfigPresenter.this.view.showToast(R.string.common_msg_save_cfg_failed, resultCode.intValue());
                        return;
                    }
                default:
                    return;
            }
        }

        public void onError(Throwable e) {
            DeviceConfigPresenter.this.view.dismissProgressDialog();
            DeviceConfigPresenter.this.view.showToast(R.string.common_msg_save_cfg_failed);
        }

        public void onCompleted() {
        }

        public void onNext(Integer value) {
            handleResult(value);
        }
    };
    private Context context;
    private Device device;
    private DeviceInterfaceManager deviceManager;
    private VTOMotionView view;

    /**
     * The manager is created from the same device that is later passed with each load and save
     * request.
     */
    public DeviceConfigPresenter(Context context, VTOMotionView view, Device device) {
        this.context = context;
        this.view = view;
        this.device = device;
        this.deviceManager = new DeviceInterfaceManager(device);
    }

    public void loadConfig() {
        this.view.showWaiting();
        // Channel 0 is always requested; getConfigSubscriber dismisses the waiting indicator shown
        // above, on every outcome.
        this.deviceManager.getMotionDetectConfig(this.device, 0, this.getConfigSubscriber);
    }

    /**
     * Result of a SaveVideoInputTask: 0 means saved and closes the page, and any other value is
     * appended in parentheses to the failure text, for example the failure text followed by "(5)"
     * in a short toast.
     */
    @Override
    public void onSaveVideoInputResult(int iSaveVideoInputResult) {
        this.view.dismissProgressDialog();
        if (iSaveVideoInputResult == 0) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.common_msg_save_cfg_success), 0).show();
            this.view.onClose();
            return;
        }
        Toast.makeText(this.context, this.context.getResources().getString(R.string.common_msg_save_cfg_failed) + "(" + iSaveVideoInputResult + ")", 0).show();
    }

    /**
     * Handles results from a GetVideoInputTask the same way as the SDK branch of
     * getConfigSubscriber: only errorId 0 loads the items and config into the view.
     */
    @Override
    public void onGetVideoInputResult(int errorId, SparseArray<Boolean> items, int config) {
        this.view.dismissProgressDialog();
        if (errorId == 0) {
            this.view.onSettingsLoaded(items, config);
        } else {
            this.view.showToast(R.string.common_msg_get_cfg_failed, errorId);
        }
    }

    /**
     * Writes the edited items and config to channel 0; saveConfigSubscriber closes the page only
     * when the interface reports success.
     */
    public void saveConfig(SparseArray<Boolean> items, int config) {
        this.view.showWaiting();
        this.deviceManager.setMotionDetectConfig(this.device, 0, items, config, this.saveConfigSubscriber);
    }

    /**
     * The right title button does not call saveConfig directly; it hands control to the view
     * through onSaveClick.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                this.view.onClose();
                return;
            case R.id.title_right:
                this.view.onSaveClick();
                return;
            default:
                return;
        }
    }

    /**
     * Seek-bar events are forwarded unchanged to the view.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.view.onProgressChanged(seekBar, progress, fromUser);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.view.onStartTracking(seekBar);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.view.onStopTracking(seekBar);
    }
}
