/*
 * Lets the user pick a ring for the device named by the devSN extra, with an optional bellList
 * extra passed on to a RingConfigPresenter. The presenter listens to the title's back and save
 * buttons and serves as the adapter's callback. It loads the rings and pushes them through
 * showRings, and turns the save button on or off through setSaveEnabled. Back presses from the
 * title or the hardware key both go through onBackRequested, which asks for confirmation only
 * while saving is enabled.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.RingsAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.RingConfigPresenter;
import com.mm.android.easy4ip.devices.setting.view.iview.IRingConfigView;
import com.mm.android.logic.db.RingsInfo;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class RingConfigActivity extends BaseActivity implements IRingConfigView {
    @BindView(id = R.id.device_settings_ring_config_title)
    private CommonTitle title;
    @BindView(id = R.id.doorbell_ring_config_list)
    private ListView ringListView;

    private RingConfigPresenter presenter;
    private RingsAdapter adapter;
    private String devSn;
    private List<RingsInfo> rings;
    private boolean isRightEnable = false;
    private List<String> bellList;

    private void initView() {
        devSn = getIntent().getExtras().getString("devSN");
        // Returns early when the serial is missing, leaving the presenter and adapter unset.
        if (TextUtils.isEmpty(devSn)) {
            return;
        }
        bellList = getIntent().getStringArrayListExtra("bellList");
        // A missing bellList extra becomes an empty list, so the presenter always gets a non-null
        // list.
        if (bellList == null) {
            bellList = new ArrayList<>();
        }
        presenter = new RingConfigPresenter(this, devSn, bellList);
        title.setTitleText(getResources().getString(R.string.doorbell_ring_config));
        title.setRightIcon(R.drawable.common_save_selector);
        title.setLeftListener(presenter);
        title.setRightListener(presenter);

        // The adapter is built over this same list object, so showRings refills it in place for
        // the adapter to see.
        rings = new ArrayList<>();
        adapter = new RingsAdapter(R.layout.device_settings_rings_item, rings, this, presenter);
        ringListView.setAdapter(adapter);
        // Loading starts only after the adapter is attached, so showRings has an adapter to
        // notify.
        presenter.loadData();
    }

    @Override
    public void onRingSelected(int pos, Integer ringID) {
        showToast(pos, ringID.intValue());
    }

    @Override
    public void showRings(List<RingsInfo> rings) {
        if (rings == null) {
            this.rings = new ArrayList<>();
        } else {
            this.rings.clear();
        }
        if (rings != null) {
            // Clearing and refilling the shared list keeps the adapter's view of the rings in step
            // with the latest result.
            this.rings.addAll(rings);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSaveEnabled(boolean enable) {
        title.setRightEnable(enable);
        // Recorded so onBackRequested can tell whether save is currently enabled.
        isRightEnable = enable;
    }

    @Override
    public void showMessageRes(int messageRes) {
        showToast(messageRes);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, false);
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void closeWaitDialog() {
        dismissProgressDialog();
    }

    @Override
    public void onBackRequested() {
        // While save is enabled, back opens a confirmation dialog whose buttons are handled by the
        // presenter; otherwise the page closes at once.
        if (isRightEnable) {
            String title = getResources().getString(R.string.common_cancel);
            String leftButton = getResources().getString(R.string.common_save);
            String rightButton = getResources().getString(R.string.common_save_confirm);
            showSaveConfirmDialog(this, title, leftButton, rightButton, presenter);
        } else {
            closeActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_ring_config);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it goes through the same save check as the title's
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackRequested();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
