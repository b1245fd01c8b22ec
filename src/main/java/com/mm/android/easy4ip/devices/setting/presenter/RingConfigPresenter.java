/*
 * Loads the ring names from the cloud with "device.bell.GetRings" and marks the one whose position
 * equals the returned "ring" index as checked. It saves a picked ring to the given bells with
 * "device.bell.SetRing". A pick from RingsAdapter is kept in selected and turns the save button
 * on. Saving is reached from the title's right button or from the right button of a dialog, whose
 * other buttons close without saving. After a successful save the save button goes off and the
 * activity closes.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.adapter.RingsAdapter;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.iview.IRingConfigView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.RingsInfo;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The doorbell's ring for its chimes: the cloud's ring list with the current one checked, and saving a new choice. */
public class RingConfigPresenter extends BasePresenter implements RingsAdapter.RingSelectListener, DialogUtils.CustomViewListener {
    private final IRingConfigView view;
    private final String devSn;
    private final List<String> bellList;
    /**
     * The ring the user picked; it stays null until onRingSelected runs, and save does nothing
     * while it is null.
     */
    private RingsInfo selected;

    public RingConfigPresenter(IRingConfigView view, String devSn, List<String> bellList) {
        this.view = view;
        this.devSn = devSn;
        this.bellList = bellList;
    }

    public void loadData() {
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                view.closeWaitDialog();
                // As in the save result, any code other than 20000 is treated as a failure and
                // reported with that code.
                if (code != 20000) {
                    view.onRingSelected(R.string.common_network_exception, code);
                    return;
                }
                List<RingsInfo> rings = new ArrayList<>();
                JSONArray names = data.optJSONArray("rings");
                for (int i = 0; names != null && i < names.length(); i++) {
                    RingsInfo info = new RingsInfo();
                    info.setIndex(i);
                    info.setRingsName(names.optString(i));
                    // The checked flag compares the array position with "ring": with "ring" 2,
                    // only the third name is checked, and a missing "ring" reads as 0, which
                    // checks the first.
                    info.setChecked(i == data.optInt("ring"));
                    rings.add(info);
                }
                view.showRings(rings);
                // Save starts off after each load, so nothing is sent until the user picks a ring.
                view.setSaveEnabled(false);
            }
        }, "device.bell.GetRings", "deviceId", devSn);
    }

    @Override
    public void onRingSelected(RingsInfo ringsInfo) {
        selected = ringsInfo;
        view.setSaveEnabled(true);
    }

    private void save() {
        if (selected == null) {
            return;
        }
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                if (code == 20000) {
                    view.showMessageRes(R.string.setting_success);
                    view.setSaveEnabled(false);
                    view.closeActivity();
                } else {
                    view.onRingSelected(R.string.setting_failed, code);
                }
            }
        }, "device.bell.SetRing", "deviceId", devSn, "bells", bellList, "ring", selected.getIndex());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left) {
            // Back is left to the view, and the dialog click below treats its right button as save
            // and any other as leave.
            view.onBackRequested();
        } else if (v.getId() == R.id.title_right) {
            save();
        }
    }

    @Override
    public void onClick(DialogUtils dialog, int which) {
        if (which == DialogUtils.BUTTON_RIGHT) {
            save();
        } else {
            view.closeActivity();
        }
    }
}
