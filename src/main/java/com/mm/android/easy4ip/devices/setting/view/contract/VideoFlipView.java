package com.mm.android.easy4ip.devices.setting.view.contract;

/** The per-channel image flip screen (VideoFlipActivity) as VideoFlipPresenter drives it. */
public interface VideoFlipView {
    /** Shows the text of the string id with the error code. */
    void onFlipRangeChanged(int resId, int errorCode);

    void onFlipUpdated(int channel, boolean bFlip);

    void showToast(String hint);

    boolean isFlipped(int channelNo);

    /** Closes the progress dialog. */
    void onLoadFinished();
}
