package com.mm.android.easy4ip.devices.adddevices.view;

/** What every add-device screen offers its presenter: a waiting dialog, a toast, and whether its view is gone. */
public interface AddDeviceBaseView {
    void showLoading(String message);

    void hideLoading();

    void showToast(String message);

    boolean isViewDestroyed();
}
