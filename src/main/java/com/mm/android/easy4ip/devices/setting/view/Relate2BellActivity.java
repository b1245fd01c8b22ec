/*
 * Shows which bells are linked to the device whose serial arrives in the devSN extra. The activity
 * builds a Relate2BellPresenter for that serial, gives it the title's back button and asks it to
 * load data. The presenter reports back through the IRelate2BellView methods: showRelatedDevices
 * turns the returned serials into device names for the list, or switches to the empty view.
 * Errors, messages, dialog dismissal and closing are passed to BaseActivity helpers.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.LinkedBellsAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.Relate2BellPresenter;
import com.mm.android.easy4ip.devices.setting.view.iview.IRelate2BellView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class Relate2BellActivity extends BaseActivity implements IRelate2BellView {
    @BindView(id = R.id.relate_2_video_door_title)
    private CommonTitle title;                            // 标题栏
    @BindView(id = R.id.not_relate_2_videodoor_rl)
    private RelativeLayout notRelateLayout;                 // 未关联空view
    @BindView(id = R.id.relative_bell_lv)
    private ListView bellListView;                        // 已关联门铃列表
    private Relate2BellPresenter presenter;
    private String devSn;
    private LinkedBellsAdapter adapter;

    /**
     * 设置view可见性 是否显示空
     *
     * @param state 是否显示空 true 显示空 false 不显示空
     */
    private void toggleEmptyView(boolean state) {
        if (state) {
            notRelateLayout.setVisibility(View.VISIBLE);
            bellListView.setVisibility(View.GONE);
        } else {
            notRelateLayout.setVisibility(View.GONE);
            bellListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each serial through DeviceManager in input order and drops serials with no known
     * device, so the result can be shorter than the input. For example, serials A and B where only
     * A is known give a one-element list holding A's name.
     */
    private ArrayList<String> getDeviceNames(List<String> sns) {
        ArrayList<String> deviceNames = new ArrayList<String>();
        for (String str : sns) {
            Device device = DeviceManager.getInstance().getDeviceBySN(str);
            if (device != null) {
                deviceNames.add(device.getDeviceName());
            }
        }
        return deviceNames;
    }

    /**
     * 初始化数据
     */
    private void init() {
        devSn = getIntent().getStringExtra("devSN");
        // Without a serial nothing is built: no presenter, no title listener and no adapter are
        // set up.
        if (TextUtils.isEmpty(devSn)) {
            return;
        }
        presenter = new Relate2BellPresenter(this, devSn);
        title.setLeftListener(presenter);
        presenter.loadData();
        adapter = new LinkedBellsAdapter(this);
        bellListView.setAdapter(adapter);
    }

    /**
     * 展示已关联的设备列表
     *
     * @param devSns 设备sn集合
     */
    @Override
    public void showRelatedDevices(List<String> devSns) {
        // A non-empty serial list shows the list and hands the resolved names to the adapter
        // before refreshing it; an empty one shows only the empty layout.
        if (devSns.size() > 0) {
            toggleEmptyView(false);
            adapter.addNames(getDeviceNames(devSns));
            adapter.notifyDataSetChanged();
        } else {
            toggleEmptyView(true);
        }
    }

    @Override
    public void onErrorCode(int msgType, int errorcode) {
        showToast(msgType, errorcode);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, false);
    }

    @Override
    public void closeWaitDialog() {
        dismissProgressDialog();
    }


    @Override
    public void closePage() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs; init then uses the bound views.
        setContentView(R.layout.activity_relate_2_bell);
        super.onCreate(savedInstanceState);
        init();
    }
}
