package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

import com.mm.android.logic.db.Device;

/** The cover page, as CoverPresenter sees it. */
public interface CoverView {
    /** action 1 automatic snapshot, 2 custom picture, 3 camera, 4 gallery (both cropped). */
    void onSelectOption(Context context, int action);

    void updateCover(Device device);

    void showLoading();

    void onLoadFailed();

    /** An upload or mode failure: the text id and the result code. */
    void onSizeChanged(int textId, int code);

    void onMessage(String message);

    void onBack();
}
