package com.mm.android.easy4ip.devices.setting.view.contract;

import android.content.Context;

import java.util.List;

/** The doorbell's linked chimes screen as ConnectBellPresenter drives it (showToast shows the wait dialog, showWait closes it). */
public interface ConnectBellView {
    void openBellPage(Context context, List<String> bellSns, int requestCode);

    void refreshBells(List<String> bellSns);

    void showError(int errorid);

    void onStepError(int errorid, int step);

    void askLinkage(String bellSn);

    void showToast(String message);

    void showWait();

    void close();
}
