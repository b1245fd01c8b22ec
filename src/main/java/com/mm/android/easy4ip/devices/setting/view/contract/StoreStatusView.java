/*
 * Declares the storage page calls: disk usage as free and used sizes, format start and result,
 * cloud-storage state and type. Boolean getters let the presenter read back the cloud switch, the
 * stream or picture choice and the 15, 30 or 45 second option.
 */
package com.mm.android.easy4ip.devices.setting.view.contract;

/** The storage page, as StoreStatusPresenter sees it. */
public interface StoreStatusView {
    void updateDiskUsage(long freeSize, long usedSize);

    void setDetailVisible(boolean visible);

    void onFormatResult(boolean isSuccess, String msg);

    void showCloudOff(String message);

    void setStorageType(String type, int time);

    void setCloudChecked(boolean enable);

    void showMessage(String message);

    void setFormatEnabled(boolean canFormat);

    void closeActivity();

    boolean isDetailVisible();

    void clearMessage();

    void refresh();

    void onFormatStart();

    boolean isCloudChecked();

    boolean isStreamSelected();

    boolean isPictureSelected();

    boolean isTime15sSelected();

    boolean isTime30sSelected();

    boolean isTime45sSelected();
}
