/*
 * Edits a door station's motion detection: a ring of on/off regions drawn by MotionAreaRingView,
 * plus a range slider. initView builds a default all-off region map sized by device type, wires
 * the title and slider to DeviceConfigPresenter, and asks it to load the config. onSettingsLoaded
 * copies the loaded states and range into the views, and onSaveClick reads them back and passes
 * them to the presenter. The regionStates map is shared with the ring view through setStates.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.SeekBar;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.DeviceConfigPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.VTOMotionView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.VerticalSeekBar;
import com.mm.android.easy4ip.share.views.motionareaview.MotionAreaRingView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

public class VTOMotionActivity extends BaseActivity implements VTOMotionView, MotionAreaRingView.Listener {
    @BindView(id = R.id.vto_motion_title)
    private CommonTitle title;
    @BindView(id = R.id.motion_range)
    private VerticalSeekBar rangeSeekBar;
    @BindView(id = R.id.motion_view)
    private MotionAreaRingView motionView;
    private SparseArray<Boolean> regionStates;
    private Device device;
    private String devSN;
    private DeviceConfigPresenter presenter;

    private void initView() {
        devSN = getIntent().getExtras().getString("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(devSN);
        presenter = new DeviceConfigPresenter(this, this, device);
        regionStates = new SparseArray<>();
        // Devices of type H get three regions and all others get five; each starts unselected
        // until the config arrives.
        int count = CommonHelper.isDeviceTypeH(device) ? 3 : 5;
        for (int i = 0; i < count; i++) {
            regionStates.put(i, false);
        }
        motionView.setStates(regionStates);
        title.setLeftListener(presenter);
        title.setRightListener(presenter);
        // SRC_ATOP tints only the slider thumb's drawn pixels with the fixed color, keeping the
        // thumb's shape.
        rangeSeekBar.getThumb().setColorFilter(Color.parseColor("#f18d00"), PorterDuff.Mode.SRC_ATOP);
        rangeSeekBar.setOnSeekBarChangeListener(presenter);
        presenter.loadConfig();
        motionView.setListener(this);
    }

    @Override
    public void onStatesLoaded(SparseArray<Boolean> newStates) {
        if (newStates.size() > 0) {
            // 所有区域均未选中时，重置范围
            if (newStates.indexOfValue(true) == -1) {
                rangeSeekBar.setProgress(0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_vto_motion);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onSettingsLoaded(SparseArray<Boolean> states, int progress) {
        // An empty state list is treated as a failed load, and the views keep their defaults.
        if (states.size() == 0) {
            showToast(R.string.common_msg_get_cfg_failed);
        } else {
            // Type D devices always show five regions: states missing from the result are padded
            // with false, and any beyond five are dropped. Other types copy every returned state,
            // which can grow the map beyond its initial count.
            if (CommonHelper.isDeviceTypeD(device)) {
                for (int i = 0; i < 5; i++) {
                    if (i < states.size()) {
                        regionStates.put(i, states.get(i));
                    } else {
                        regionStates.put(i, false);
                    }
                }
            } else {
                for (int i = 0; i < states.size(); i++) {
                    regionStates.put(i, states.get(i));
                }
            }

            motionView.setStates(regionStates);
            // The loaded range sets the ring radius, the slider and the drawn range together, so
            // they start in step.
            motionView.setRadius(progress);
            rangeSeekBar.setProgress(progress);
            motionView.updateRange(progress);
        }
    }


    @Override
    public void onStartTracking(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        motionView.updateRange(progress);
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {

    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onSaveClick() {
        // The ring view's states replace the local map, so the user's toggles are included in the
        // save.
        regionStates = motionView.getStates();
        presenter.saveConfig(regionStates, rangeSeekBar.getProgress());
    }

    @Override
    public void showWaiting() {
        showProgressDialog(R.string.common_msg_wait, false);
    }
}
