/*
 * Handles clicks on a device's password and video-encryption settings and passes them to an
 * EncryptionCallback view. Clicks on modify or forget password go straight to the view. For the
 * encryption image, the selected state is read as the current setting and the opposite is the
 * requested one. The request reaches the view only when canEnableEncryption allows it; that check
 * consults the local channel list for cloud storage and shows a message when none is found.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.easy4ip.devices.setting.view.contract.EncryptionCallback;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.List;

public class DevicePasswordPresenter extends com.mm.easy4ip.dhcommonlib.base.BaseClickPresenter implements CommonTitle.TitleClickListener {
    private EncryptionCallback view;
    private Device device;

    public DevicePasswordPresenter(EncryptionCallback view, Device device) {
        this.view = view;
        this.device = device;
    }

    public void onClick(View v) {
        boolean encrypt = false;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.device_settings_modify_psw_tx:
                this.view.onModifyPassword();
                return;
            case R.id.device_settings_forget_psw_tx:
                this.view.onForgetPassword();
                return;
            // A selected image means encryption is on, so clicking it requests off (enable false);
            // turning encryption off is allowed whenever the device is not null.
            case R.id.video_encryption_img:
                boolean enable;
                if (v.isSelected()) {
                    enable = false;
                } else {
                    enable = true;
                }
                if (canEnableEncryption(this.device, enable)) {
                    EncryptionCallback encryptionCallback = this.view;
                    // encrypt ends up equal to enable: it is true only when the image was not
                    // selected before the click.
                    if (!v.isSelected()) {
                        encrypt = true;
                    }
                    encryptionCallback.onEncryptionToggle(encrypt);
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Turning encryption on requires cloud storage unless the device is a platform 2 device.
    private boolean canEnableEncryption(Device device, boolean enable) {
        // A null device blocks both directions and shows no message.
        if (device == null) {
            return false;
        }
        if (!enable || CommonHelper.isDevicePlatform2(device)) {
            return true;
        }
        return hasCloudStorage(device.getSN());
    }

    /**
     * Returns true at the first channel whose cloud state is enabled. An empty channel list, or a
     * list with no enabled channel, shows the no-cloud-storage message and returns false.
     */
    private boolean hasCloudStorage(String deviceSn) {
        List<Channel> channels = ChannelManager.getInstance().getChannels(deviceSn);
        if (channels.size() <= 0) {
            this.view.showMessage(R.string.device_settings_no_cloud_storage);
            return false;
        }
        for (Channel channel : channels) {
            if (channel.getCloudState() == AppConstant.CLOUD_STATE_ENABLED) {
                return true;
            }
        }
        this.view.showMessage(R.string.device_settings_no_cloud_storage);
        return false;
    }

    @Override
    public void onTitleClick(int index) {
        // Only index 0 is handled; every other title button does nothing.
        switch (index) {
            case 0:
                this.view.finishPage();
                return;
            default:
                return;
        }
    }
}
