/*
 * Lists the channels stored for devSN and lets the user pick one. List clicks go to
 * ChannelListPresenter, which gets the same list, reports the choice through setChannelId and
 * setChannelNum, and can finish the page through onConfirm. Pressing back returns channelID and
 * channelNum with RESULT_OK, except for type 203, where the list is also made non-selectable.
 * Returning from any activity started here reloads the channels into both the presenter and the
 * adapter.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.setting.adapter.ChannelAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.ChannelListPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ChannelListView;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

public class ChannelListActivity extends BaseActivity implements ChannelListView {

    @BindView(value = R.id.list)
    private ListView listView;
    @BindView(value = R.id.title_layout)
    private CommonTitle title;

    private ChannelListPresenter presenter;
    private ArrayList<Channel> channels;
    private ChannelAdapter adapter;

    private String devSN;
    /**
     * Read from the "selectchanneltype" extra, with 3 when the extra is absent.
     */
    private int channelType;
    /**
     * Both start at 0 until the presenter reports a choice, so backing out without a pick returns
     * channelID 0 and channelNum 0.
     */
    private int channelId;
    private int channelNum;

    private void initData() {

        Intent intent = getIntent();
        channelType = intent.getIntExtra("selectchanneltype", 3);
        devSN = intent.getStringExtra("devSN");
        // The cast requires ChannelManager to return an ArrayList; any other List type throws
        // ClassCastException here.
        channels = (ArrayList<Channel>) ChannelManager.getInstance().getChannels(devSN);
        channelId = 0;
        presenter = new ChannelListPresenter(this, channelType);
        // The presenter gets the list before the view is attached and before the adapter is built
        // in initView.
        presenter.setChannels(channels);
        presenter.attachView(this);

    }

    private void initView() {
        title.setTitleText(getResources().getString(R.string.device_setting_choose_channel));
        title.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View v) {
                // alarm type selection returns no result
                if (channelType != 203) {
                    Intent intent = new Intent();
                    intent.putExtra("channelID", channelId);
                    intent.putExtra("channelNum", channelNum);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        title.setRightVisibility(false);

        adapter = new ChannelAdapter(this, channels);
        // With type 203, items can't be selected and back returns no result.
        if (channelType == 203) {
            adapter.setSelectable(false);
        }
        listView.setAdapter(adapter);
        // The presenter is the item click listener; it holds the same list as the adapter, so a
        // clicked position maps to the same channel.
        listView.setOnItemClickListener(presenter);
    }

    @Override
    public void setChannelId(int channelid) {
        this.channelId = channelid;
    }

    @Override
    public void setChannelNum(int num) {
        this.channelNum = num;
    }

    @Override
    public void onConfirm() {
        // Returns the current choice with the same extras as the back button, but for any channel
        // type.
        Intent intent = new Intent();
        intent.putExtra("channelID", channelId);
        intent.putExtra("channelNum", channelNum);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after any returning activity. The new list goes to both the presenter and the
        // adapter, so positions keep matching after the change.
        channels = (ArrayList<Channel>) ChannelManager.getInstance().getChannels(devSN);
        presenter.setChannels(channels);
        adapter.setChannels(channels);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.channel_list_layout);
        super.onCreate(savedInstanceState);

        // Must precede initView, which reads channels and presenter.
        initData();
        initView();
    }

}
