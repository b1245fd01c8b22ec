/*
 * Saves a new name for a device or one of its channels. DeviceOperationManager.modifyName changes
 * it remotely, and only on success are the local Device or Channel updated and the name returned
 * through the view. On failure the view hides its progress and shows the code, and local data
 * stays unchanged.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyDevChannelNameView;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;

/** Renames a device or one of its channels in the cloud, then in the local database. */
public class DeviceNamePresenter implements CommonTitle.TitleClickListener {
    private final ModifyDevChannelNameView view;
    private final Device device;

    public DeviceNamePresenter(ModifyDevChannelNameView view, Device device) {
        this.view = view;
        this.device = device;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.onBackClick();
        } else if (position == CommonTitle.RIGHT) {
            view.onSaveClick();
        }
    }

    public void modifyDeviceName(final String name) {
        // Channel -1 selects the device's own name rather than a channel's.
        DeviceOperationManager.getInstance().modifyName(device.getSN(), -1, name, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (code == DeviceOperationManager.SUCCESS) {
                    // The Device held here is changed in place before it is saved, so this
                    // instance shows the new name as well.
                    device.setDeviceName(name);
                    DeviceManager.getInstance().update(device);
                    view.returnResult(name);
                } else {
                    view.dismissProgressDialog();
                    view.onSaveError(code);
                }
            }
        });
    }

    public void modifyChannelName(final int channelNum, final String name) {
        DeviceOperationManager.getInstance().modifyName(device.getSN(), channelNum, name, new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (code == DeviceOperationManager.SUCCESS) {
                    Channel channel = ChannelManager.getInstance().getChannel(device.getSN(), channelNum);
                    // A channel with no local record is skipped, yet the name is still returned,
                    // so only the remote side then carries it.
                    if (channel != null) {
                        channel.setName(name);
                        ChannelManager.getInstance().updateChannel(channel);
                    }
                    view.returnResult(name);
                } else {
                    view.dismissProgressDialog();
                    view.onSaveError(code);
                }
            }
        });
    }
}
