package com.mm.android.easy4ip.devices.setting.view.iview;

import java.util.List;

/** The screen listing the doorbells a chime is linked to, as Relate2BellPresenter drives it. */
public interface IRelate2BellView {
    void showRelatedDevices(List<String> devSns);

    void onErrorCode(int msgType, int errorcode);

    void showMessage(String msg);

    void closeWaitDialog();

    void closePage();
}
