/*
 * Loads a chime's volume from the cloud through CloudTask, lets the user pick one of four levels
 * by tapping rows, and saves the picked level back. Each result goes to the view: the load feeds
 * both the loaded and the selected value, and the save reports success or failure. The title's
 * left button and the dialog's cancel both end in the view's checkAndExit. The title's right
 * button and the dialog's confirm both run the same save.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.content.Context;
import android.view.View;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.easy4ip.devices.setting.view.contract.VolumeSettingView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;

/** A chime's volume (0, 30, 60 or 100), kept in the cloud: load, pick, save, and the save prompt on leaving. */
public class VolumeSettingPresenter extends BasePresenter implements CommonTitle.TitleClickListener, DialogUtils.CustomViewListener {
    private final Context context;
    private final VolumeSettingView view;
    private final String devSN;

    public VolumeSettingPresenter(Context context, VolumeSettingView view, String devSN) {
        this.context = context;
        this.view = view;
        this.devSN = devSN;
    }

    public void loadVolume() {
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                // A failure gives -1 rather than a level; on success a missing "volume" key reads
                // as 0, the silent level.
                int volume = code == 20000 ? data.optInt("volume") : -1;
                view.onVolumeLoaded(volume);
                // The loaded and the selected value get the same number, including -1 after a
                // failure.
                view.onVolumeSelected(volume);
            }
        }, "device.bell.GetVolume", "deviceId", devSN);
    }

    private void save() {
        // Sends the level the view holds as selected at the moment save runs; the presenter keeps
        // no copy of its own.
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                view.onSaveResult(code == 20000);
            }
        }, "device.bell.SetVolume", "deviceId", devSN, "volume", view.getSelectedVolume());
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first; ids not listed below get only that.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.volume_silent_rl:
                view.onVolumeSelected(0);
                break;
            case R.id.volume_low_rl:
                view.onVolumeSelected(30);
                break;
            case R.id.volume_medium_rl:
                view.onVolumeSelected(60);
                break;
            case R.id.volume_high_rl:
                view.onVolumeSelected(100);
                break;
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            view.checkAndExit();
        } else if (position == CommonTitle.RIGHT) {
            save();
        }
    }

    /** The save prompt: confirm saves, cancel drops the choice and leaves. */
    @Override
    public void onClick(DialogUtils dialog, int which) {
        // Only the right button saves; any other value reverts the pick first and then asks the
        // view to exit.
        if (which == DialogUtils.BUTTON_RIGHT) {
            save();
        } else {
            view.revertVolume();
            view.checkAndExit();
        }
    }
}
