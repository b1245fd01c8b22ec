package com.mm.android.easy4ip.devices.setting.view.contract;

/** The rename screen (device, channel or AP name) as its presenters see it. */
public interface ModifyDevChannelNameView {
    void onSaveError(int errorCode);

    void showMessage(int type, int msg);

    void onSaveSuccess(String url);

    void returnResult(String name);

    void onBackClick();

    void closePage();

    String getName();

    void onSaveClick();

    void saveDeviceName();

    void dismissProgressDialog();
}
