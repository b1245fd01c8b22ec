/*
 * Lists a device's channels with their video-flip state and saves a flip when a row reports a
 * change. initData reads the flip options and device serial from the intent and builds
 * VideoFlipPresenter. initList then fills VideoFlipAdapter2 with the channels and the initial flip
 * flags. A SettingChangedEvent with code "videoFlip" triggers presenter.saveFlip, and
 * onFlipUpdated writes the confirmed state back into the adapter.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.widget.ListView;

import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.VideoFlipAdapter2;
import com.mm.android.easy4ip.devices.setting.presenter.VideoFlipPresenter;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.VideoFlipView;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class VideoFlipActivity extends BaseActivity implements VideoFlipView {
    @BindView(id = R.id.device_settings_video_flip_title)
    private CommonTitle title;
    @BindView(id = R.id.device_settings_video_flip_list)
    private ListView channelList;
    private VideoFlipPresenter presenter;
    private VideoFlipAdapter2 adapter;
    // 设备通道列表
    private List<Channel> channels;
    private ArrayList<CFG_VIDEO_IN_OPTIONS> flipOptions;
    private String devSN;

    /**
     * 初始化数据
     */
    private void initData() {

        // The options list is indexed by channel position, the same index the adapter and
        // isFlipped use.
        flipOptions = (ArrayList<CFG_VIDEO_IN_OPTIONS>) this.getIntent().getSerializableExtra("options");
        for (int i = 0; i < flipOptions.size(); i++) {
        }
        devSN = this.getIntent().getExtras().getString("devSN");
        channels = ChannelManager.getInstance().getChannels(devSN);
        Device device = DeviceManager.getInstance().getDeviceBySN(devSN);
        presenter = new VideoFlipPresenter(this, device, flipOptions, this);
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // 设置标题
        initTitle();

        adapter = new VideoFlipAdapter2(this, channels);

        // Only flipped channels are set here; the others keep the adapter's default.
        for (int i = 0; i < flipOptions.size(); i++) {
            if (flipOptions.get(i).bFlip) {
                adapter.setFlip(i, flipOptions.get(i).bFlip);
            }
        }
        channelList.setAdapter(adapter);
    }

    private void initTitle() {
        title.setTitleText(getResources().getString(R.string.device_settings_video_flip));
        // The save button is hidden because each flip is saved as soon as it changes.
        title.setRightVisibility(false);
        title.setLeftListener(presenter);
    }

    @Override
    public void onFlipRangeChanged(int statrChannel, int endChannel) {
        showToast(statrChannel, endChannel);
    }

    @Override
    public void onFlipUpdated(int channel, boolean bFlip) {
        // Closes the wait dialog opened in onMessageEvent, then stores and redraws the new state
        // for that channel.
        dismissProgressDialog();
        adapter.setFlip(channel, bFlip);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String hint) {
        super.showToast(hint);
    }

    @Override
    public boolean isFlipped(int channelNo) {
        // Until the adapter exists, the flip state comes straight from the intent's options. After
        // that it comes from the adapter, which reflects saved updates.
        return adapter != null ? adapter.isFlip(channelNo) : flipOptions.get(channelNo).bFlip;
    }

    @Override
    public void onLoadFinished() {
        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_video_flip);
        super.onCreate(savedInstanceState);
        initData();
        initList();
    }

    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        super.onMessageEvent(event);
        if (event instanceof SettingChangedEvent && "videoFlip".equals(event.getCode())) {
            showProgressDialog(R.string.common_msg_wait, false);
            // The channel number arrives as a string in the event bundle, defaulting to "0" when
            // absent. Integer.valueOf throws NumberFormatException on a non-numeric value. The
            // wait dialog shown above is dismissed by onFlipUpdated or onLoadFinished.
            String channelNum = event.getBundle().getString("channelNum", "0");
            presenter.saveFlip(Integer.valueOf(channelNum));
        }
    }
}
