package com.mm.android.easy4ip.devices.setting.view.contract;

/** The channel picker, as ChannelListPresenter sees it. */
public interface ChannelListView {
    void setChannelId(int channelId);

    void setChannelNum(int num);

    void onConfirm();
}
