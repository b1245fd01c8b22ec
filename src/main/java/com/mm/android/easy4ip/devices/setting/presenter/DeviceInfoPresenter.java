/*
 * Handles clicks on the device info screen and sends each one to the matching editor, popup or
 * view call, passing request codes with the editor calls. While the device is offline, only the
 * listed ids reach the switch; any other click returns at once. The name entry opens either the
 * channel-name or the device-name editor, depending on the device type and on pendingIndex, which
 * setChannelNum sets. queryElectric sends a settings query for one channel with this presenter as
 * listener, and onDeviceSettingResult hands the answer to the view.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mm.android.easy4ip.devices.setting.view.ModifyDevPwdActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.DeviceInfoView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.buss.device.DeviceSettingTask.DeviceSettingListener;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

public class DeviceInfoPresenter extends BasePresenter implements TitleClickListener, DeviceSettingListener {

    /**
     * Stays 0 until setChannelNum is called. On a type G device that opens channel 0's name, and
     * -1 opens the device name instead.
     */
    private int pendingIndex;
    private FragmentActivity activity;
    private DeviceInfoView view;
    private Device device;

    public DeviceInfoPresenter(FragmentActivity activity, DeviceInfoView view, Device device) {
        this.activity = activity;
        this.view = view;
        this.device = device;
    }

    /**
     * Builds an explicit intent for cls from the held activity, copies the bundle's extras into it
     * and starts it.
     */
    private void startActivityWithBundle(Class cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The popup opens only when a device is held; with a null device the call does nothing.
     */
    public void showDevCodePop(int requestCode) {
        if (null != device) {
            new DevCodePopup().show(activity, true, AppConstant.PopWindowType.DevCodePop, device);
        }
    }

    @Override
    public void onDeviceSettingResult(int result, int electric) {
        // The result code and the battery level are passed on unchanged.
        view.onElectricResult(result, electric);
    }

    public void setChannelNum(int channelIdx) {
        this.pendingIndex = channelIdx;
    }

    /**
     * The answer arrives later through onDeviceSettingResult, because this presenter is passed as
     * the listener.
     */
    public void queryElectric(int channel) {
        DeviceManager.getInstance().querySetting(this, device.getSN(), channel);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The id is read once and used both by the offline guard and by the switch below.
        int vId = view.getId();
        // offline devices only allow these entries
        if (!CommonHelper.isDeviceOnline(device)
                && vId != R.id.title_left
                && vId != R.id.device_settings_info_cover
                && vId != R.id.device_settings_info_device_name
                && vId != R.id.device_settings_delete_dev
                && vId != R.id.device_settings_info_serial_sn_img) {
            // A dropped click reaches no case, so no editor, popup or view call happens for it.
            return;
        }
        switch (vId){
            case R.id.title_left:
                this.view.onFinishRequest();
                break;
            case R.id.device_settings_info_cover:
                // Request codes: 200 for the cover, 201 for the device name, and 202 for both
                // channel-name paths.
                CommonHelper.gotoCoverSetting(activity, device.getSN(), 200);
                break;
            case R.id.device_settings_info_device_name:
                // The channel-name editor receives the view's current name input and pendingIndex;
                // the device-name editor receives the stored device name.
                if (CommonHelper.isDeviceTypeG(device) && pendingIndex != -1) {
                    CommonHelper.gotoModifyChannelName(activity, device.getSN(),
                            this.view.getNameInput(), pendingIndex, 202);
                } else {
                    CommonHelper.gotoModifyDevName(activity, device.getSN(), device.getDeviceName(), 201);
                }
                break;
            // The channel list uses the same request code, 202, as the channel-name editor.
            case R.id.device_settings_info_channel_name:
                CommonHelper.gotoChannelList(activity, device.getSN(), 202);
                break;
            case R.id.device_settings_info_modify_psw:
                // The password editor receives the serial under "devSN" and the value 0 under
                // "modifyPasswordType".
                Bundle bundle = new Bundle();
                bundle.putString("devSN", device.getSN());
                bundle.putInt("modifyPasswordType", 0);
                startActivityWithBundle(ModifyDevPwdActivity.class, bundle);

                break;
            case R.id.device_settings_info_serial_sn_img:
                // The value 204 is passed to showDevCodePop, which opens the popup for the held
                // device.
                showDevCodePop(204);
                break;
            default:
                break;
        }
    }

}
