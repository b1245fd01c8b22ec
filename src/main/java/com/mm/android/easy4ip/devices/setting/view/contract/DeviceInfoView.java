package com.mm.android.easy4ip.devices.setting.view.contract;

/** The device info page, as DeviceInfoPresenter sees it. */
public interface DeviceInfoView {
    /** result 20000 with the battery level cap (0-100), else the failure code and -1. */
    void onElectricResult(int result, int cap);

    void onFinishRequest();

    String getNameInput();
}
