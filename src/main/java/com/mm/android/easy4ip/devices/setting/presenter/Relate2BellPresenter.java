/*
 * Asks the cloud method "device.bell.Doorbells" for the doorbell serials linked to devSn and gives
 * them to the view as a list of strings, while the title's back button closes the page.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.iview.IRelate2BellView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The doorbells a chime is linked to, from the cloud. */
public class Relate2BellPresenter extends BasePresenter {
    private final IRelate2BellView view;
    private final String devSn;

    public Relate2BellPresenter(IRelate2BellView view, String devSn) {
        this.view = view;
        this.devSn = devSn;
    }

    public void loadData() {
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                view.closeWaitDialog();
                // Any code other than 20000 counts as a failure and goes to the view with the
                // network-error text, and the data is not read.
                if (code != 20000) {
                    view.onErrorCode(R.string.common_network_exception, code);
                    return;
                }
                List<String> sns = new ArrayList<>();
                JSONArray list = data.optJSONArray("doorbells");
                // A missing "doorbells" array gives an empty list, so the view is still called and
                // shows no devices.
                for (int i = 0; list != null && i < list.length(); i++) {
                    sns.add(list.optString(i));
                }
                view.showRelatedDevices(sns);
            }
        }, "device.bell.Doorbells", "deviceId", devSn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left) {
            view.closePage();
        }
    }
}
