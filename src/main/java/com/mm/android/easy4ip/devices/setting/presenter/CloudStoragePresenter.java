/*
 * Refreshes one device's per-channel cloud-storage flags. refreshDevice runs a "device.List" cloud
 * call off the UI through DeviceOperationManager.async, writes a 1 or 0 cloud state into each
 * matching local Channel, and the result callback then hides the wait, shows any error code and
 * reloads the list.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudStorageView;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cloud storage list: back closes it; after a purchase the channels' cloud state is read again from the cloud. */
public class CloudStoragePresenter implements CommonTitle.TitleClickListener {
    private final CloudStorageView view;

    public CloudStoragePresenter(CloudStorageView view) {
        this.view = view;
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.close();
        }
    }

    public void refreshDevice(final Device device) {
        view.showWait();
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                view.dismissWait();
                // The list is reloaded even after an error, so it shows whatever local state is
                // stored.
                if (code != DeviceOperationManager.SUCCESS) {
                    view.showError(code);
                }
                view.refreshList();
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                try {
                    // A reply without a "devices" array gives null, the loop is skipped and the
                    // result is still SUCCESS.
                    JSONArray list = CloudApi.call("device.List", 10000).optJSONArray("devices");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject d = list.optJSONObject(i);
                        JSONArray chs = d.optJSONArray("channels");
                        // The serial check sits in the inner loop's condition, so channels of
                        // other devices in the reply are never visited.
                        for (int c = 0; device.getSN().equals(d.optString("deviceId")) && chs != null && c < chs.length(); c++) {
                            Channel channel = ChannelManager.getInstance().getChannel(device.getSN(), chs.optJSONObject(c).optInt("channelId"));
                            // Channels in the reply with no local record are skipped.
                            if (channel != null) {
                                // "cloudStorage": true stores 1; false or a missing field stores
                                // 0.
                                channel.setCloudState(chs.optJSONObject(c).optBoolean("cloudStorage") ? 1 : 0);
                                ChannelManager.getInstance().updateChannel(channel);
                            }
                        }
                    }
                    return DeviceOperationManager.SUCCESS;
                } catch (BusinessException e) {
                    // The cloud error's code becomes the result that the callback shows through
                    // showError.
                    return e.errorCode;
                }
            }
        });
    }
}
