package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm messages of a multi-channel device ("devSN"): its channels; a tap opens the channel's
 * alarm push switches (AlarmMessageSwitchActivity with "multiChannel" and "channelNum").
 */
public class AlarmMessageChannelsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    @BindView(id = R.id.device_settings_alarm_message_channels_title)
    private CommonTitle title;
    @BindView(id = R.id.device_settings_alarm_message_list)
    private ListView list;
    private String devSn;
    private List<Channel> channels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_alarm_message_channels);
        super.onCreate(savedInstanceState);
        devSn = getIntent().getStringExtra("devSN");
        channels = ChannelManager.getInstance().getChannels(devSn);
        List<String> names = new ArrayList<>();
        for (Channel channel : channels) {
            names.add(channel.getName());
        }
        title.setTitleText(getString(R.string.device_settings_alarm_message));
        title.setRightVisibility(false);
        title.setLeftListener(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, AlarmMessageSwitchActivity.class).putExtra("devSN", devSn)
                .putExtra("multiChannel", true).putExtra("channelNum", channels.get(position).getNum()));
    }
}
