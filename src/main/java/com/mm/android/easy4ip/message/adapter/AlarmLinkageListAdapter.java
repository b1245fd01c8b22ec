/*
 * Lists the linkage alarm messages tied to an alarm, each row showing the device name and a
 * decrypted thumbnail. Its record button opens a live preview of one channel of the alarm's
 * device. The button first checks that the device still exists and has channels.
 */
package com.mm.android.easy4ip.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.DeviceNameManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AlarmLinkageListAdapter extends BaseMessageAdapter<GeneralAlarmMessage> {
    /**
     * A placeholder is shown while loading, for empty addresses and on failure. RGB_565 halves
     * bitmap memory compared with ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.default_bg)
            .showImageForEmptyUri(R.drawable.default_bg)
            .showImageOnFail(R.drawable.default_bg)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public AlarmLinkageListAdapter(List<GeneralAlarmMessage> data, Context context) {
        super(R.layout.message_alarm_linkage_list_item, data, context);
    }

    @Override
    public void convert(CommonViewHolder holder, final GeneralAlarmMessage message, final int position, ViewGroup parent) {
        ImageView imageView = (ImageView) holder.getView(R.id.ap_linkage_record_image);
        TextView record_btn = (TextView) holder.getView(R.id.goto_preview);
        TextView device_name_tv = (TextView) holder.getView(R.id.ap_linkage_device_name);

        device_name_tv.setText(message.getAlarmDeviceName());
        // The decryption key comes from the name DeviceNameManager holds for the alarm's device
        // id. The text shown in the row is the name stored on the message.
        String deviceName = DeviceNameManager.getInstance().getDeviceName(message.getAlarmDeviceId());
        ImageLoader.getInstance().displayImage(message.getAlarmThumb(),
                imageView, displayOptions,
                new ImageDecryptLoader(ImageDecryptLoader.getKey(deviceName),
                        message.getAlarmDeviceId(), null));

        record_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alarm's device id is used as the serial for this lookup. A missing device
                // means it was removed, and the user gets a toast instead of a preview.
                Device device = DeviceManager.getInstance().getDeviceBySN(message.getAlarmDeviceId());
                if (device == null) {
                    Toast.makeText(context, context.getResources().getString(R.string.message_alarm_linkage_has_deleted), Toast.LENGTH_SHORT).show();
                    return;
                }

                int channelConut = ChannelManager.getInstance().getChannelCount(device.getSN());
                // With no known channels there is nothing to preview, so the click does nothing.
                if (0 == channelConut) {
                    return;
                }

                List<Channel> channels = new ArrayList<>();
                Channel channel = new Channel();
                channel.setDeviceSN(message.getAlarmDeviceId());
                // Channel ids at or past the count fall back to the last channel. For example, id
                // 5 with 4 channels previews channel 3.
                if (message.getAlarmChannelId() < channelConut) {
                    channel.setNum(message.getAlarmChannelId());
                } else {
                    channel.setNum(channelConut - 1);
                }
                channels.add(channel);
                CommonHelper.openPreview(context, device, channels);
            }
        });
    }

}
