/*
 * Keeps the chime serials linked to one doorbell in step with the cloud and shares them with the
 * pages it opens. loadBells replaces bellSns with the cloud's list. bindBell links a chime,
 * appends it on success and keeps it in linkBellSn, so the dialog callback can enable linkage for
 * it if the user accepts. The same bellSns list goes to the ring configuration page and the
 * add-chime page.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.RingConfigActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.ConnectBellView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The chimes linked to a doorbell, kept in the cloud: load, add (link) and the ring and linkage choices. */
public class ConnectBellPresenter extends BasePresenter implements CommonTitle.TitleClickListener, DialogUtils.CustomViewListener {
    private final Context context;
    private final ConnectBellView view;
    private final String devSN;
    /**
     * Holds the cloud's order, then chimes bound on this page appended; cleared on each successful
     * load.
     */
    private final ArrayList<String> bellSns = new ArrayList<>();
    /**
     * The last chime bound here. It stays null until a bind succeeds, which gates the linkage
     * call.
     */
    private String linkBellSn;

    public ConnectBellPresenter(Context context, ConnectBellView view, String devSN) {
        this.context = context;
        this.view = view;
        this.devSN = devSN;
    }

    public void loadBells() {
        view.showToast(context.getString(R.string.common_msg_wait));
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                view.showWait();
                // On failure the list keeps its earlier content and the view is not refreshed.
                if (code != 20000) {
                    view.onStepError(R.string.common_network_exception, code);
                    return;
                }
                bellSns.clear();
                JSONArray bells = data.optJSONArray("bells");
                for (int i = 0; bells != null && i < bells.length(); i++) {
                    bellSns.add(bells.optString(i));
                }
                view.refreshBells(bellSns);
            }
        }, "device.bell.List", "deviceId", devSN);
    }

    /** Links the chime to the doorbell, then asks whether it should ring with the doorbell. */
    public void bindBell(final String bellSn) {
        view.showToast(context.getString(R.string.common_msg_wait));
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                view.showWait();
                if (code == 20000) {
                    // Appended locally rather than reloaded, so the list matches the cloud without
                    // another request.
                    bellSns.add(bellSn);
                    linkBellSn = bellSn;
                    view.askLinkage(context.getString(R.string.device_settings_bell_linkage_ask));
                } else {
                    view.onStepError(R.string.device_settings_bell_bind_failed, code);
                    // After a failed bind the list is read again from the cloud.
                    loadBells();
                }
            }
        }, "device.bell.Bind", "deviceId", devSN, "bellId", bellSn);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.doorbell_ring_config) {
            Intent intent = new Intent(context, RingConfigActivity.class);
            intent.putExtra("devSN", devSN);
            // The ring page gets the list as it stands at the tap.
            intent.putStringArrayListExtra("bellList", bellSns);
            context.startActivity(intent);
        } else if (v.getId() == R.id.doorbell_add_bells) {
            view.openBellPage(context, bellSns, 208);
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.close();
        }
    }

    @Override
    public void onClick(DialogUtils dialog, int which) {
        // Only the right button enables linkage, and only once a chime has been bound. A failed
        // linkage call shows an error, but the chime stays bound.
        if (which == DialogUtils.BUTTON_RIGHT && linkBellSn != null) {
            CloudTask.call(new CloudTask.Callback() {
                @Override
                public void onResult(JSONObject data, int code) {
                    if (code != 20000) {
                        view.onStepError(R.string.common_network_exception, code);
                    }
                }
            }, "device.bell.Linkage", "deviceId", devSN, "bellId", linkBellSn, "enable", true);
        }
    }
}
