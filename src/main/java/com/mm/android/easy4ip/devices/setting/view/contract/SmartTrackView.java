package com.mm.android.easy4ip.devices.setting.view.contract;

import java.util.List;

/** The smart tracking screen (SmartTrackActivity) as SmartTrackPresenter drives it. */
public interface SmartTrackView {
    /** The numbers of the channels that support smart tracking. */
    void refreshChannels(List<Integer> validList);

    void onChannelToggled(int channelId, boolean enable);

    void closeActivity();

    void dismissProgressDialog();

    void showToast(int resId);
}
