/*
 * Lets the user choose one of four bell volume levels, 0, 30, 60 and 100, and save it. initData
 * builds a VolumeSettingPresenter for devSN, registers it on the title and the four rows, and asks
 * it to loadVolume. The loaded value arrives in onVolumeLoaded as currentVolume, and each pick
 * arrives in onVolumeSelected as selectedVolume. Save is enabled only while the two differ, and
 * leaving with a difference asks for confirmation first. getSelectedVolume and revertVolume answer
 * the presenter, and onSaveResult closes the page on success.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.presenter.VolumeSettingPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.VolumeSettingView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

public class BellVolumeSettingActivity extends BaseActivity implements VolumeSettingView {

    private static final int INVALID_VOLUME = -1;

    private CommonTitle title;

    private RelativeLayout silentLayout;
    private RelativeLayout lowLayout;
    private RelativeLayout mediumLayout;
    private RelativeLayout highLayout;
    private ImageView silentIcon;
    private ImageView lowIcon;
    private ImageView mediumIcon;
    private ImageView highIcon;

    private VolumeSettingPresenter presenter;

    private String devSN;
    private Device device;

    /**
     * Both volumes start at 0 and are only changed through the callbacks below; checkAndExit
     * compares them to decide whether to prompt.
     */
    private int currentVolume;
    private int selectedVolume;

    /**
     * Views are looked up by id, so this must run after setContentView in onCreate.
     */
    private void initViews() {
        title = (CommonTitle) findViewById(R.id.volume_setting_title);

        silentLayout = (RelativeLayout) findViewById(R.id.volume_silent_rl);
        lowLayout = (RelativeLayout) findViewById(R.id.volume_low_rl);
        mediumLayout = (RelativeLayout) findViewById(R.id.volume_medium_rl);
        highLayout = (RelativeLayout) findViewById(R.id.volume_high_rl);

        silentIcon = (ImageView) findViewById(R.id.volume_silent_iv);
        lowIcon = (ImageView) findViewById(R.id.volume_low_iv);
        mediumIcon = (ImageView) findViewById(R.id.volume_medium_iv);
        highIcon = (ImageView) findViewById(R.id.volume_high_iv);
    }

    private void initData() {
        Intent intent = getIntent();
        devSN = intent.getStringExtra("devSN");
        if (!TextUtils.isEmpty(devSN)) {
            device = DeviceManager.getInstance().getDeviceBySN(devSN);
            // With no device found, no presenter or listeners exist and loadVolume is never
            // called.
            if (device != null) {
                title.initView(R.drawable.common_title_back, R.string.common_save, R.string.volume_setting);
               
                presenter = new VolumeSettingPresenter(this, this, devSN);
                title.setOnTitleClickListener(presenter);
                silentLayout.setOnClickListener(presenter);
                lowLayout.setOnClickListener(presenter);
                mediumLayout.setOnClickListener(presenter);
                highLayout.setOnClickListener(presenter);

                presenter.loadVolume();
            }
        }
    }

    @Override
    public void onSaveResult(boolean result) {
        // Success shows a toast and closes the page; failure shows a toast and stays, so the user
        // can try again.
        if (result) {
            super.showToast(getString(R.string.device_settings_wifi_config_save_succeed));
            this.finish();
        } else {
            super.showToast(getString(R.string.device_settings_wifi_config_save_failed));
        }
    }

    @Override
    public void onVolumeLoaded(int value) {
        // Dismisses the loading dialog first, so it closes for every value, including the failure
        // value.
        dismissLoading();
        currentVolume = value;
        // Only the matching icon is selected here; the others are left as they are.
        switch (value) {
            case 0:
                silentIcon.setSelected(true);
                break;
            case 30:
                lowIcon.setSelected(true);
                break;
            case 60:
                mediumIcon.setSelected(true);
                break;
            case 100:
                highIcon.setSelected(true);
                break;
            case INVALID_VOLUME:
                // failed to load current volume, use silent instead
                silentIcon.setSelected(true);
                showToast(R.string.common_network_exception);
                break;
            // Any other value is logged and shown as silent, while currentVolume keeps the raw
            // value. For example, 45 marks silent but currentVolume stays 45.
            default:
                Log.i("32752"," getBellVolumeView  value not in range");
                silentIcon.setSelected(true);
                break;
        }
    }

    @Override
    public void showConfirmDialog(String confirm, boolean isSave) {
        // isSave chooses the save-confirm dialog variant; both variants use the presenter as
        // listener.
        if (isSave) {
            showSaveConfirmDialog(this, getResources().getString(R.string.common_cancel), getResources().getString(R.string.common_confirm), confirm, presenter);
        } else {
            showConfirmDialog(this, getResources().getString(R.string.common_cancel), getResources().getString(R.string.common_confirm), confirm, presenter);
        }
    }

    @Override
    public void onVolumeSelected(int value) {
        selectedVolume = value;
        // A value outside the four levels still updates selectedVolume but leaves the icons
        // unchanged. The save button then tracks the difference: with currentVolume 30, picking 60
        // enables it and picking 30 again disables it.
        switch (value) {
            case 0:
                silentIcon.setSelected(true);
                lowIcon.setSelected(false);
                mediumIcon.setSelected(false);
                highIcon.setSelected(false);
                break;
            case 30:
                silentIcon.setSelected(false);
                lowIcon.setSelected(true);
                mediumIcon.setSelected(false);
                highIcon.setSelected(false);
                break;
            case 60:
                silentIcon.setSelected(false);
                lowIcon.setSelected(false);
                mediumIcon.setSelected(true);
                highIcon.setSelected(false);
                break;
            case 100:
                silentIcon.setSelected(false);
                lowIcon.setSelected(false);
                mediumIcon.setSelected(false);
                highIcon.setSelected(true);
                break;
        }

        // check if current volume is changed
        title.setTitleEnabled((selectedVolume != currentVolume), 2);
    }

    @Override
    public void showEmptyMessage() {
        // Shows a toast with an empty message.
        super.showToast("", false);
    }

    @Override
    public void dismissLoading() {
        super.dismissProgressDialog();
    }

    @Override
    public void checkAndExit() {
        // if current selected volume is not same as the loaded volume
        // then show save confirm dialog
        if (selectedVolume == currentVolume) {
            // Nothing changed, so the page closes without asking.
            finish();
        } else {
            showConfirmDialog(getString(R.string.common_save_confirm), true);
        }
    }

    @Override
    public void revertVolume() {
        // After this, selectedVolume equals currentVolume, so a following checkAndExit closes the
        // page directly.
        selectedVolume = currentVolume;
    }

    @Override
    public int getSelectedVolume() {
        return selectedVolume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bell_volume_setting);
        initViews();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When user click back key
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the system doesn't also close the page
            // before the save prompt.
            checkAndExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
