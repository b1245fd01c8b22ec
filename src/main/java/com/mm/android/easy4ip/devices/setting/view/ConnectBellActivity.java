/*
 * Lists the bells linked to a doorbell device and lets the user add more. initData wires the title
 * and the two text views to a ConnectBellPresenter, binds an adapter to bellInfos and asks the
 * presenter to load the bells. The presenter answers through refreshBells, openBellPage,
 * askLinkage and the other view methods. The adapter holds bellInfos, so refreshBells and
 * onActivityResult change that list in place and then notify it. Request code 208 links
 * openBellPage to onActivityResult.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.adapter.ConnectBellAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.ConnectBellPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ConnectBellView;
import com.mm.android.logic.db.ConnectBellInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectBellActivity extends BaseActivity implements ConnectBellView {

    @BindView(id = R.id.device_settings_connect_bell_title)
    private CommonTitle titleView;
    @BindView(id = R.id.doorbell_ring_config)
    private TextView ringConfigText;
    @BindView(id = R.id.doorbell_add_bells)
    private TextView addBellsText;
    @BindView(id = R.id.doorbell_bells_list)
    private ListView bellsList;
    private String devSN;
    private ConnectBellPresenter presenter;
    private ConnectBellAdapter adapter;
    private List<ConnectBellInfo> bellInfos;

    /**
     * Returns early when there are no extras or devSN is empty. The presenter and the adapter are
     * then never made.
     */
    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            devSN = bundle.getString("devSN");
            if (TextUtils.isEmpty(devSN)) {
                return;
            }

            presenter = new ConnectBellPresenter(this, this, devSN);
            titleView.initView(R.drawable.common_title_back, 0, R.string.device_settings_connect_bell);
            titleView.setOnTitleClickListener(presenter);
            ringConfigText.setOnClickListener(presenter);
            addBellsText.setOnClickListener(presenter);

            // This list object is the one the adapter shows. Later updates must clear or append to
            // it, not replace it.
            bellInfos = new ArrayList<>();
            adapter = new ConnectBellAdapter(R.layout.connect_bell_list_item, bellInfos, this, presenter);
            bellsList.setAdapter(adapter);
            presenter.loadBells();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_connect_bell);
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Only request code 208 opens a page; other codes do nothing. bellSns must really be an
     * ArrayList, or the cast throws.
     */
    @Override
    public void openBellPage(Context context, List<String> bellSns, int requestCode) {
        switch (requestCode) {
            case 208:
                Intent intent = new Intent(context, AddBellActivity.class);
                intent.putExtra("devSN", devSN);
                intent.putStringArrayListExtra("bellList", (ArrayList<String>) bellSns);
                startActivityForResult(intent, 208);
                break;

        }
    }

    /**
     * Rebuilds the rows from serials and skips blank ones and any that DeviceManager does not
     * know. For example, ["A", "", "B"] with only A known gives one row for A. bellSns must not be
     * null.
     */
    @Override
    public void refreshBells(List<String> bellSns) {
        if (bellInfos == null) {
            bellInfos = new ArrayList<>();
        } else {
            bellInfos.clear();
        }
        if (bellSns.size() > 0) {
            for (int i = 0; i < bellSns.size(); i++) {
                ConnectBellInfo info = new ConnectBellInfo();
                if (!TextUtils.isEmpty(bellSns.get(i))) {
                    Device bell = DeviceManager.getInstance().getDeviceBySN(bellSns.get(i));
                    if (bell != null) {
                        info.setBellSN(bellSns.get(i));
                        info.setBellName(bell.getDeviceName());
                        bellInfos.add(info);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(int errorid) {
        showToast(errorid);
    }

    @Override
    public void onStepError(int errorid, int step) {
        showToast(errorid, step);
    }

    /**
     * The presenter is the dialog's listener, with bellSn passed as its fourth argument.
     */
    @Override
    public void askLinkage(String bellSn) {
        showConfirmDialog(this, this.getResources().getString(R.string.ap_pair_succeed_goto_linkage_no), this.getResources().getString(R.string.add_doorbell_yes_of_light_on), bellSn, presenter);
    }

    /**
     * Shows the message in a non-cancelable progress dialog. showWait below dismisses that dialog.
     */
    @Override
    public void showToast(String message) {
        showProgressDialog(message, false);
    }

    @Override
    public void showWait() {
        dismissProgressDialog();
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Only request code 208 with RESULT_OK and a "device" list is handled. Each returned device is
     * appended as a row and bound through presenter.bindBell, one call per device. Rows are
     * appended without checking for SNs already listed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 208) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    List<Device> devices = (List<Device>) data.getSerializableExtra("device");
                    if (devices != null) {
                        if (bellInfos == null) {
                            bellInfos = new ArrayList<>();
                        }
                        for (Device device : devices) {
                            ConnectBellInfo info = new ConnectBellInfo();
                            info.setBellSN(device.getSN());
                            info.setBellName(device.getDeviceName());
                            bellInfos.add(info);
                            presenter.bindBell(device.getSN());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
