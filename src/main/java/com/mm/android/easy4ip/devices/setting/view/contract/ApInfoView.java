package com.mm.android.easy4ip.devices.setting.view.contract;

/** The accessory (AP) info screen as ApInfoPresenter drives it. */
public interface ApInfoView {
    void closePage();

    void onMenuAction(int requestCode);
}
