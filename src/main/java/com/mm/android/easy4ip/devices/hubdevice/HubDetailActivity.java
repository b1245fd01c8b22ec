/*
 * Lists the channels stored for the hub whose serial arrives in the "devSN" intent extra, and
 * opens a live preview of a channel when its row is tapped. The serial is read once in onCreate
 * and captured by the click listener, which looks the device up again at tap time.
 */
package com.mm.android.easy4ip.devices.hubdevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.easy4ip.devices.hubdevice.adapter.ChannelAdapter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.Collections;

/** A hub's channels (the cameras bound to it); a tap opens that channel's live view. */
public class HubDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hub_detail);
        final String sn = getIntent().getStringExtra("devSN");
        // The channel list is read from ChannelManager once, when the activity is created.
        final ChannelAdapter adapter = new ChannelAdapter(this, sn, ChannelManager.getInstance().getChannels(sn));
        ListView list = (ListView) findViewById(R.id.hub_channel_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preview gets a one-element list, so only the tapped channel is opened, not
                // the hub's other channels.
                Channel channel = (Channel) adapter.getItem(position);
                CommonHelper.openPreview(HubDetailActivity.this, DeviceManager.getInstance().getDeviceBySN(sn),
                        Collections.singletonList(channel));
            }
        });
    }
}
