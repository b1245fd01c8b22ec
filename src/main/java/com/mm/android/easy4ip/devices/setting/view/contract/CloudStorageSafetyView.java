package com.mm.android.easy4ip.devices.setting.view.contract;

/** The cloud-storage safety note, as CloudStorageSafetyPresenter sees it. */
public interface CloudStorageSafetyView {
    void close();

    void openModifyPassword();
}
