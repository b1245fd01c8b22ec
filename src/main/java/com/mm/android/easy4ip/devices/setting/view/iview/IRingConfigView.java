package com.mm.android.easy4ip.devices.setting.view.iview;

import com.mm.android.logic.db.RingsInfo;

import java.util.List;

/** The ring choice screen as RingConfigPresenter drives it; onRingSelected shows a message with a code. */
public interface IRingConfigView {
    void onRingSelected(int pos, Integer ringID);

    void showRings(List<RingsInfo> rings);

    void setSaveEnabled(boolean enable);

    void showMessageRes(int messageRes);

    void showMessage(String msg);

    void closeActivity();

    void closeWaitDialog();

    void onBackRequested();
}
