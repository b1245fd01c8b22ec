/*
 * Shows the channels of one device as a list, and a tap on a row opens the cloud-service purchase
 * for that channel. onCreate sets the layout, calls super.onCreate and then loadChannels.
 * loadChannels reads the device serial from the intent, fills the adapter's list and sends title
 * clicks to a CloudStoragePresenter, which calls back through the CloudStorageView methods.
 * refreshList and onActivityResult bring the rows and the presenter up to date with the stored
 * data.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.utils.Analytics;
import com.mm.android.easy4ip.devices.setting.adapter.ChannelStateAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.CloudStoragePresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudStorageView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.List;

public class CloudStorageActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,CloudStorageView {
    @BindView(id = R.id.device_settings_cloud_storage_title)
    private CommonTitle titleView;
    @BindView(id = R.id.device_settings_cloud_storage_list)
    private ListView channelList;
    private List<Channel> channels;
    private ChannelStateAdapter channelAdapter;
    private String devSN;
    private CloudStoragePresenter titleListener;

    /**
     * Needs a "devSN" extra: getExtras() is read with no null check. The channels come from
     * ChannelManager by that serial.
     */
    private void loadChannels(){
        devSN = this.getIntent().getExtras().getString("devSN");
        channels = ChannelManager.getInstance().getChannels(devSN);
        titleListener=new CloudStoragePresenter(this);
        titleView.initView(R.drawable.common_title_back,0,R.string.device_setting_cloud_storage);
        titleView.setOnTitleClickListener(titleListener);
        // A device that CommonHelper.isDeviceTypeD accepts shows only the channel named by the
        // "channelNum" extra. That extra is 0 when it is absent.
        if (CommonHelper.isDeviceTypeD(DeviceManager.getInstance().getDeviceBySN(devSN))){
            int channelNum=this.getIntent().getIntExtra("channelNum",0);
            Channel channel= ChannelManager.getInstance().getChannel(devSN,channelNum);
            // The list is cleared and refilled before the adapter is built, so the page has one
            // row. If getChannel finds nothing, that row holds null and onItemClick ignores taps
            // on it.
            channels.clear();
            channels.add(channel);
        }
        channelAdapter = new ChannelStateAdapter(R.layout.channel_state_list, channels, this);
        channelList.setAdapter(channelAdapter);
        channelList.setOnItemClickListener(this);
    }


    @Override
    public void showError(int tipsId) {
        showToast(ChannelNames.getErrorText(tipsId, this),tipsId);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showWait() {
        showProgressDialog("",false);
    }

    @Override
    public void dismissWait() {
        dismissProgressDialog();
    }

    @Override
    public void refreshList() {
        // The adapter holds this list: its channels are read again in place.
        for (int i = 0; i < channels.size(); i++) {
            channels.set(i, ChannelManager.getInstance().getChannel(devSN, channels.get(i).getNum()));
        }
        channelAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 146 with RESULT_OK makes the presenter refresh, using the device
        // looked up again by devSN.
        if (requestCode == 146){
            if (resultCode == Activity.RESULT_OK){
                Device device  = DeviceManager.getInstance().getDeviceBySN(devSN);
                titleListener.refreshDevice(device);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_cloud_storage);
        super.onCreate(savedInstanceState);
        loadChannels();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row's Channel comes from the adapter. A null row opens no purchase page and logs no
        // analytics event.
        Channel channel = (Channel) adapterView.getItemAtPosition(i);
        if (channel != null) {
            CommonHelper.gotoBuyCloudServer(this, channel);
            Analytics.onEvent(this, "devSettingCheckCloudStorage");
        }
    }
}
