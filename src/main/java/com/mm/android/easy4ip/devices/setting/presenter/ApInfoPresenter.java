/*
 * Backs the AP device info screen for one user and serial. It loads the stored AP record once in
 * the constructor and routes clicks to closing the page, a name menu action, or the device code
 * popup, which opens only when that record exists.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.mm.android.easy4ip.devices.setting.view.contract.ApInfoView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

public class ApInfoPresenter extends BasePresenter{
    private ApInfoView view;
    private String userId;
    private String deviceSN;
    private ApInfo apInfo;
    private Context context;
    /**
     * The context must be an Activity, because showDevCodePop casts it to open the popup.
     */
    public ApInfoPresenter(Context context, ApInfoView iBaseView, String userId, String deviceSN) {
        this.context=context;
        this.view = iBaseView;
        this.userId=userId;
        this.deviceSN=deviceSN;
        apInfo = ApInfoManager.getInstance().getApInfo(userId,deviceSN);
    }
    public void showDevCodePop(int requestcode){
        if (null != apInfo){
            //弹出界面
            Device device = new Device();
            device.setSN(deviceSN);
            DevCodePopup pupup = new DevCodePopup();
            pupup.show((Activity)context,true, AppConstant.PopWindowType.DevCodePop,device);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                view.closePage();
                break;
            case R.id.device_settings_ap_info_name_ll:
                view.onMenuAction(201);
                break;
            case R.id.device_settings_ap_info_serial_sn_img:
                showDevCodePop(204);
                break;
            default:
                break;
        }
    }
}
