package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.customview.CommonAlertDialog;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.event.AddDeviceEvent;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.device.DeviceFamilyManager;
import com.mm.android.logic.buss.device.DeviceFamilyTask;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

public class OfflineWifiConfigActivity extends BaseTitleActivity implements DeviceFamilyTask.OnFamilyLoadedListener, CommonTitle.TitleClickListener {

    private CommonTitle titleBar;

    private String devSN;

    private Device device;

    /**
     * Mirrors the left title button's last visibility from setTitleBar. It starts at 0, which is
     * View.VISIBLE, so back works until a step hides the button.
     */
    private int leftVisibility;

    private void initView() {
        devSN = getIntent().getStringExtra("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(devSN);

        // With no matching device nothing is set up, not even the title bar.
        if (device != null) {
            titleBar = (CommonTitle) findViewById(R.id.offline_wifi_config_title);
            titleBar.initView(R.drawable.common_title_back, R.drawable.common_title_close, R.string.device_setting_wifi_config);
            titleBar.setOnTitleClickListener(this);

            if (CommonHelper.isDeviceTypeH(device) || CommonHelper.isDeviceTypeI(device)) {
                goToSoftApConfig();
            } else if (CommonHelper.isDeviceTypeL(device)) {
                goToSoftApConfig();
            } else {
                requestDeviceInfo();
            }
        }
    }

    /**
     * The progress dialog stays up until onFamilyLoaded hides it.
     */
    private void requestDeviceInfo() {

        showWaiting(R.string.common_msg_wait, false);
        DeviceFamilyManager.getInstance().loadDeviceFamily(this, device.getSN());
    }

    private void goToSoftApConfig() {

        // Marks the cached add-device session as soft-AP configuration before navigating, so later
        // steps read this mode from the cache.
        AddDeviceCache.instance().setIsSoftAPConfig(true);
        AddDeviceInfo addDeviceInfo = AddDeviceCache.instance().getDeviceInfo();
        // 序列号为空时，按设备类型赋予一个
        if(TextUtils.isEmpty(addDeviceInfo.getDeviceSerial())) {
            if(CommonHelper.isDeviceTypeH(device)) {
                addDeviceInfo.setDeviceSerial("DB11");
            }
            else if(CommonHelper.isDeviceTypeI(device)) {
                addDeviceInfo.setDeviceSerial("DS11");
            }
            else if(CommonHelper.isDeviceTypeL(device)) {
                addDeviceInfo.setDeviceSerial("QSeeVTO");
            }
            AddDeviceCache.instance().setDeviceInfo(addDeviceInfo);
        }
        AddDeviceNavigator.showSoftApFragment(addConfigFragment(), 0, devSN);
    }

    private void showQuitDialog() {

        showAlertDialog(OfflineWifiConfigActivity.this,
                getResources().getString(R.string.add_devices_setup_continue),
                getResources().getString(R.string.add_devices_setup_quit),
                getResources().getString(R.string.wifi_setup_quit_hint), new CommonAlertDialog.OnClickListener() {

                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {

                        finish();
                    }
                });
    }

    /**
     * Besides updating the title bar, it records the left visibility that onKeyDown checks.
     */
    public void setTitleBar(int leftVisivility,int rightVisibility, int titleId) {

        titleBar.setVisibility(View.VISIBLE);
        leftVisibility = leftVisivility;
        titleBar.setVisibleLeft(leftVisivility);
        titleBar.setVisibleRight(rightVisibility);
        titleBar.setTitleTextCenter(titleId);
    }

    /**
     * Code 20000 stores the loaded family. Any other code stores "" instead, but the band is
     * stored and navigation continues either way.
     */
    @Override
    public void onFamilyLoaded(int errorCode, String deviceFamily, int wifiBand) {

        hideWaiting();
        if (errorCode == 20000) {
            AddDeviceCache.instance().getDeviceInfo().setDeviceFamily(deviceFamily);
        } else {
            AddDeviceCache.instance().getDeviceInfo().setDeviceFamily("");
        }
        AddDeviceCache.instance().getDeviceInfo().setWifiBand(wifiBand);
        AddDeviceNavigator.navigateByNetwork(this, addConfigFragment(), true, false);
    }

    /**
     * Position 0 behaves like back and 2 asks before quitting; any other position is ignored.
     */
    @Override
    public void onTitleClick(int position) {
        switch (position) {
            case 0:
                onBackPressed();
                break;
            case 2:
                showQuitDialog();
                break;
        }
    }

    public void showWaiting(int res, boolean cancelable) {

        showProgressDialog(res, cancelable);
    }

    public void showToast(String content) {

        super.showToast(content);
    }

    public void hideWaiting() {

        dismissProgressDialog();
    }

    /**
     * Each call writes the device serial and the offline-configuration flag into the cache. It
     * then adds an empty Fragment to the add_device_setup container on the back stack and returns
     * it as the host for the navigator. commitAllowingStateLoss lets the commit go through after
     * the state has been saved instead of throwing.
     */
    public Fragment addConfigFragment() {

        AddDeviceCache.instance().getDeviceInfo().setDeviceSN(device.getSN());
        AddDeviceCache.instance().setIsWifiOfflineConfiguration(true);
        Fragment fragment = new Fragment();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.add_device_setup, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * super pops the top back stack entry first. If exactly one entry then remains, it is popped
     * and the activity finishes. Example: with two entries, one back press leaves one, which is
     * popped, and the screen closes.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 1) {
            fragmentManager.popBackStack();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_wifi_config);
        initView();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Keeps the shared add-device cache across rotation and clears it only on a real exit.
        if (!isChangingConfigurations()) {
            AddDeviceCache.instance().clearCache();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 左侧返回按钮隐藏时，不处理返回键
        return (keyCode != KeyEvent.KEYCODE_BACK || leftVisibility != View.GONE) && super.onKeyDown(keyCode, event);
    }

    /**
     * Only AddDeviceEvent is handled here. Type 1 updates the title bar, with missing visibilities
     * defaulting to 0 (visible) and the title to the enter-code string. Type 2 finishes the
     * activity and type 3 calls onTurnPage. Other types do nothing.
     */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {

        super.onMessageEvent(event);
        if (event instanceof AddDeviceEvent) {
            Bundle bundle = ((AddDeviceEvent) event).getBundle();
            int evnetType = bundle.getInt("addDevEventType");

            if (evnetType == 1) {
                this.setTitleBar(bundle.getInt("addDevLeftVisibility", 0),
                        bundle.getInt("addDevRightVisibility", 0),
                        bundle.getInt("addDeviceTitle", R.string.add_devices_enter_code_setup));
            } else if (evnetType == 2) {
                finish();
            } else if (evnetType == 3) {
                onTurnPage();
            }
        }
    }
}
