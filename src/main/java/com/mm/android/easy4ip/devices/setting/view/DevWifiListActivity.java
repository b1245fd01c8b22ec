/*
 * Lists the Wi-Fi networks a device can join and shows the one it is currently on; a
 * WifiListPresenter handles list, row, title and loading-view events. The WifiListView methods
 * drive the screen: showLoadingView hides everything behind the loading view, showCurrentNetwork
 * and showWifiList reveal their sections, and showLoadFailed shows the failure view. Choosing a
 * network opens DevWifiPwdActivity with request code 147, and the password it returns feeds
 * onConfigSuccess. In ethernet mode that returns the device to the caller; otherwise the presenter
 * saves the password. An EventBus "closeWifiConfig" string also closes the screen.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.setting.adapter.WifiListAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.WifiListPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.WifiListView;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 配置wifi的列表页面
 */
public class DevWifiListActivity extends BaseActivity implements WifiListView {

    @BindView(id = R.id.device_settings_wifi_list)
    private ListView wifiListView;
    @BindView(id = R.id.device_settings_wifi_connected_area)
    private LinearLayout connectedArea;
    @BindView(id = R.id.device_settings_wifi_connected_ssid)
    private TextView connectedSsid;
    @BindView(id = R.id.device_settings_wifi_connected_title)
    private TextView connectedTitle;
    @BindView(id = R.id.device_settings_wifi_connected_mode)
    private ImageView connectedMode;
    @BindView(id = R.id.device_settings_wifi_connected_len)
    private ImageView connectedSignal;
    @BindView(id = R.id.device_settings_wifi_list_area)
    private LinearLayout listArea;
    @BindView(id = R.id.device_settings_wifi_loading)
    private CommonLoadingView loadingView;
    @BindView(id = R.id.device_settings_wifi_title)
    private CommonTitle titleBar;

    /**
     * Backing list shared with wifiAdapter; showWifiList replaces its contents in place so the
     * adapter keeps the same reference.
     */
    private List<WlanInfo> wlanList;

    private WifiListAdapter wifiAdapter;
    private WifiListPresenter presenter;

    private Device device;

    /**
     * Set from the "isEthernet" extra; in this mode the title shows a close icon, and a successful
     * config returns the device to the caller instead of staying on this screen.
     */
    private boolean ethernetMode;

    private void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            device = (Device)extras.getSerializable("device");
            ethernetMode = extras.getBoolean("isEthernet", false);
        }
        // In ethernet mode the back arrow is hidden and a close icon is shown on the right.
        if (ethernetMode) {
            titleBar.setLeftVisibility(false);
            titleBar.setRightVisibility(true);
            titleBar.setRightIcon(R.drawable.common_title_close);
            titleBar.setRightListener(presenter);
        }
        presenter = new WifiListPresenter(this, this, device);
        wlanList = new ArrayList<WlanInfo>();

        wifiAdapter = new WifiListAdapter(R.layout.device_wifi_list_item, wlanList, this);
        wifiListView.setAdapter(wifiAdapter);

        wifiListView.setOnItemClickListener(presenter);
        connectedArea.setOnClickListener(presenter);
        titleBar.setRightListener(presenter);
        titleBar.setLeftListener(presenter);
        loadingView.setLoadingHandler(presenter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_wifi_config);
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the title's left icon is invisible the back key is swallowed, so the user leaves
        // through the title's close action instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && titleBar.getLeftVisibility() == View.INVISIBLE) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    public void showProgress(String info) {
        loadingView.showLoading();
    }

    @Override
    public void hideProgress() {
        loadingView.hideLoading();

    }

    @Override
    public void hideCurrentNetwork() {
        connectedTitle.setVisibility(View.GONE);
        connectedArea.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingView() {
        listArea.setVisibility(View.GONE);
        connectedArea.setVisibility(View.GONE);
        connectedTitle.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onTitleRightClicked() {

        // Confirming quits setup: a cancel event is posted through AddDeviceNavigator before this
        // screen finishes.
        showConfirmDialog(this, getResources().getString(R.string.add_devices_setup_continue), getResources().getString(R.string.add_devices_setup_quit),
                getResources().getString(R.string.add_devices_setup_quit_hint),
                new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils dialog, int which) {
                        AddDeviceNavigator.postCancelEvent();
                        DevWifiListActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void showCurrentNetwork(String title, WlanInfo wlanInfo) {

        connectedTitle.setVisibility(View.VISIBLE);
        connectedArea.setVisibility(View.VISIBLE);

        connectedSsid.setText(wlanInfo.getWlanSSID());
        connectedTitle.setText(title);
        // The lock icon is hidden only for an open network, where both the auth mode and the
        // encryption algorithm are 0.
        if (wlanInfo.getWlanAuthMode() == 0 && wlanInfo.getWlanEncrAlgr() == 0) {
            connectedMode.setVisibility(View.INVISIBLE);
        } else {
            connectedMode.setVisibility(View.VISIBLE);
        }
        // Quality picks the signal icon: below 35 shows the weakest, 35 to 74 the middle one, and
        // 75 or more the full icon; for example, 60 shows the middle icon.
        if (wlanInfo.getWlanQuality() < 35) {
            connectedSignal.setImageResource(R.drawable.device_body_wifi_list_wifi2_n);
        } else if (wlanInfo.getWlanQuality() < 75) {
            connectedSignal.setImageResource(R.drawable.device_body_wifi_list_wifi1_n);
        } else {
            connectedSignal.setImageResource(R.drawable.device_body_wifi_list_wifi_n);
        }
    }

    @Override
    public void showWifiList(List<WlanInfo> list) {
        listArea.setVisibility(View.VISIBLE);
        // Cleared and refilled rather than reassigned, because the adapter holds this list.
        wlanList.clear();
        wlanList.addAll(list);
        wifiAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed() {
        loadingView.showFailedView();
    }

    @Override
    public void showToast(String info) {
        super.showToast(info);
    }

    @Override
    public void onConfigSuccess(String password) {
        if (ethernetMode) {
            Intent intent = new Intent();
            intent.putExtra("device", device);
            setResult(RESULT_OK, intent);
            close();
        } else {
            showToast(getResources().getString(R.string.device_settings_wifi_config_save_succeed));
            presenter.saveWifiPassword(password);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the password screen with a non-null "ssidPassword" counts as
        // success.
        if (requestCode == 147 && resultCode == RESULT_OK) {
            String str = data.getStringExtra("ssidPassword");
            if (str != null) {
                onConfigSuccess(str);
            }
        }
    }

    @Override
    public void gotoWifiConfig(Device device, WlanInfo wlanInfo) {
        Intent intent = new Intent(this, DevWifiPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("wlanInfo", wlanInfo);
        bundle.putSerializable("device", device);
        intent.putExtras(bundle);

        // Request code 147 ties the password screen's result back to onActivityResult.
        startActivityForResult(intent, 147);
    }

    /**
     * Runs on the main thread, so finishing the activity here is allowed; any other string is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(String event) {
        if (event.equals("closeWifiConfig")) {
            this.finish();
        }
    }
}
