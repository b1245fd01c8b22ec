package com.mm.android.easy4ip.devices.setting.view.iview;

import android.content.Context;

import com.company.NetSDK.CFG_MOTION_INFO;

/** The motion detection area screen (SectionConfigActivity) as SectionConfigPresenter drives it. */
public interface ISectionConfigView {
    /** A cloud-kept grid: row bit masks as comma-separated decimals, leftmost bit column 0. */
    void onMotionAreasResult(int row, int col, String str);

    /** The device's motion detection config; result 0 when read. */
    void onMotionInfoResult(int result, CFG_MOTION_INFO config);

    void onChannelChosen(Context context, int pos);

    void onRotateSelected(int id);

    Context getActivityContext();

    void closePage();

    String getDevSn();

    int getChannelIndex();

    byte[][] getAreas();

    CFG_MOTION_INFO getMotionInfo();

    void clearRegion();

    void hideRotateMenu();

    void toggleRotateMenu();
}
