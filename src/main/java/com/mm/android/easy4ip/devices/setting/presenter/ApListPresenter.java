/*
 * Handles one gateway's accessory list screen: its clicks and its delete confirm dialog. Deleting
 * takes two steps: setDeleteApSn picks one accessory or all, then the dialog's right button sends
 * device.ap.Delete through CloudTask and, on 20000, removes the matching records from
 * ApInfoManager and updates the view. Cloud replies check the view, which release sets to null, so
 * replies after the screen closes do nothing. The context is cast to BaseActivity for dialogs and
 * toasts, so it must be one.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.contract.ApListView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/** A gateway's accessory list: open one, delete one or all (after the confirm), silence the siren. */
public class ApListPresenter extends BasePresenter implements AdapterView.OnItemClickListener,
        CommonTitle.TitleClickListener, DialogUtils.CustomViewListener {
    private final Context context;
    /**
     * Not final, so release can drop it. Cloud callbacks test it for null before touching the
     * screen.
     */
    private ApListView view;
    private final String devSn;
    /**
     * Empty by default, so a confirm without an earlier setDeleteApSn deletes every accessory.
     */
    private String deleteApSn = "";

    public ApListPresenter(Context context, ApListView view, String devSn) {
        this.context = context;
        this.view = view;
        this.devSn = devSn;
    }

    /** The accessory the next confirm deletes; empty for all of them. */
    public void setDeleteApSn(String apSn) {
        deleteApSn = apSn;
    }

    public void release() {
        view = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Forwards only the row position; the view maps it to an accessory.
        view.onItemClick(position);
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.closePage();
        } else if (position == CommonTitle.RIGHT) {
            // The right title button opens the gateway's settings page by router path, passing
            // this serial as devSN.
            ARouter.getInstance().build("/app/activity/SettingActivity").withString("devSN", devSn).navigation(context);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_ap_clear) {
            view.showClearDialog();
        } else if (v.getId() == R.id.tv_gateway_sound_close) {
            view.onApAction(context.getString(R.string.common_msg_wait), false);
            CloudTask.call(new CloudTask.Callback() {
                @Override
                public void onResult(JSONObject data, int code) {
                    // The close-sound reply only dismisses the progress dialog. Success and
                    // failure are treated alike, and nothing happens once release has run.
                    if (view != null) {
                        ((BaseActivity) context).dismissProgressDialog();
                    }
                }
            }, "device.ap.CloseSound", "deviceId", devSn);
        }
    }

    @Override
    public void onClick(DialogUtils dialog, int which) {
        // Any button but the right one closes the dialog without deleting.
        if (which != DialogUtils.BUTTON_RIGHT) {
            return;
        }
        // Copied before the request, so the reply acts on the accessory that was confirmed even if
        // setDeleteApSn changes meanwhile.
        final String apSn = deleteApSn;
        view.onApAction(context.getString(R.string.common_msg_wait), false);
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                if (view == null) {
                    return;
                }
                ((BaseActivity) context).dismissProgressDialog();
                // 20000 is the cloud success code. Any other code shows the delete-failed toast
                // with that code and leaves local records as they were.
                if (code != 20000) {
                    ((BaseActivity) context).showToast(R.string.device_setting_delete_failed, code);
                } else if (apSn.length() > 0) {
                    // Removes the local record first, then the row on screen.
                    ApInfoManager.getInstance().delete(devSn, apSn);
                    view.removeAp(apSn);
                } else {
                    // For a delete of all accessories, each local accessory of this gateway is
                    // removed one by one, then the list shows its empty state.
                    for (ApInfo ap : ApInfoManager.getInstance().getApInfos(devSn)) {
                        ApInfoManager.getInstance().delete(devSn, ap.getApSn());
                    }
                    view.showEmptyState();
                }
            }
        }, "device.ap.Delete", "deviceId", devSn, "apId", apSn);
    }
}
