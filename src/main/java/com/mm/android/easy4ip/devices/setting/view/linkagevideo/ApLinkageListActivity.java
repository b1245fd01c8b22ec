/*
 * Lists the devices that can be linked to one device safety manager entry (ApInfo) and opens the
 * linkage-video configuration for the device the user taps. onCreate binds the views and the
 * title. loadArguments then reads the AP id, the device serial, the existing linkage list and the
 * selected index, finds the ApInfo and asks the linkage module for candidate devices. The
 * asynchronous reply refills linkageDevices, switches between the empty and content layouts and
 * builds the adapter. A tapped item becomes a LinkageInfo passed to ConfigLinkageVideoActivity for
 * a result. A successful result is handed back to this activity's caller, and the list closes.
 */
package com.mm.android.easy4ip.devices.setting.view.linkagevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.adapter.LinkageDeviceAdapter;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.entity.LinkageDeviceInfo;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.task.ImageTaskHolder;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：联动视频列表
 */

public class ApLinkageListActivity extends BaseTitleActivity implements LinkageDeviceAdapter.LinkageDeviceListener {

    private int selectedIndex = -1;//无联动时为-1 其他原先存在的资料选中的Index
    /**
     * Derived in loadArguments as selectedIndex == -1.
     */
    private boolean isNewLinkage = false;//true 新的联动

    /**
     * Refilled by each successful module reply; the adapter gets its own copy.
     */
    private List<LinkageDeviceInfo> linkageDevices = new ArrayList<>();
    private LinkageDeviceAdapter linkageAdapter;//联动列表
    private List<LinkageInfo> linkageInfoList;//原先联动的数据

    private String apUuid;//设备安全管家UUID
    private String deviceSerial;//设备SN
    private ApInfo apInfo;//设备安全管家信息

    private CommonTitle titleBar;
    private LinearLayout noAlarmLayout;
    private LinearLayout contentLayout;
    private ListView devicesListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_list);
        initViews();
        initTitle();
        loadArguments();
    }

    /**
     * Builds the LinkageInfo for the tapped device; hasPreset ends up equal to the device's
     * isPTZ().
     */
    private void startConfigForDevice(LinkageDeviceInfo info) {
        String channelUuid = info.getChannelUUid();
        LinkageInfo linkageInfo = new LinkageInfo();
        linkageInfo.setLinkDeviceId(info.getDeviceId());
        linkageInfo.setLinkChannelId(info.getChannelId());
        linkageInfo.setHasPreset(false);
        // When an existing linkage is being edited, its old device and channel ids are read from
        // linkageInfoList at selectedIndex and travel with the new ids.
        if (!isNewLinkage) {//以前有联动
            LinkageInfo linkage = linkageInfoList.get(selectedIndex);
            linkageInfo.setOldLinkDeviceId(linkage.getLinkDeviceId());
            linkageInfo.setOldLinkChannelId(linkage.getLinkChannelId());
        }
        linkageInfo.setHasPreset(info.isPTZ());
        startConfigActivity(linkageInfo, channelUuid, info.getName());
    }

    /**
     * Passes the extras under the keys ConfigLinkageVideoActivity reads. apInfo is non-null here
     * because list items are only loaded after the ApInfo lookup succeeds.
     */
    private void startConfigActivity(LinkageInfo info, String channelUuid, String deviceName) {
        Intent intent = new Intent(this, ConfigLinkageVideoActivity.class);
        Bundle bunde = new Bundle();
        bunde.putString("ap_uuid", apUuid);
        bunde.putString("devSN", deviceSerial);
        bunde.putString("ap_name", apInfo.getApName());
        bunde.putSerializable("linkage_info", info);
        bunde.putString("channel_uuid", channelUuid);
        bunde.putString("link_device_name", deviceName);
        intent.putExtras(bunde);
        // This request code must match the one checked in onActivityResult.
        startActivityForResult(intent, 32752);
    }

    private void initViews(){
        titleBar = (CommonTitle) findViewById(R.id.common_title);

        noAlarmLayout = (LinearLayout) findViewById(R.id.no_alarm_set_linkage_layout);
        devicesListView = (ListView) findViewById(R.id.alarm_set_linkage_devices_listview);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        // Content stays hidden until the linkage module replies.
        contentLayout.setVisibility(View.GONE);
    }

    private void initTitle(){
        titleBar.initView(R.drawable.common_title_back, 0, R.string.linkage_list);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int btnId) {
                // Only button 0 is handled; any other id is ignored.
                switch (btnId) {
                    case 0://左侧返回按钮
                        finish();
                        break;
                }
            }
        });
    }

    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read under "apSN" here but forwarded as "ap_uuid" to the configuration screen.
            apUuid = bundle.getString("apSN");
            deviceSerial = bundle.getString("devSN");
            linkageInfoList = (List<LinkageInfo>) bundle.getSerializable("result_object_list");
            selectedIndex = bundle.getInt("result_objcet_index");
            // If any value is missing or no ApInfo is found, nothing is loaded and the content
            // layout stays hidden.
            if (!TextUtils.isEmpty(apUuid) && !TextUtils.isEmpty(deviceSerial) && linkageInfoList != null) {
                apInfo = ApInfoManager.getInstance().getApInfo(deviceSerial, apUuid);
                if (apInfo != null) {
                    isNewLinkage = selectedIndex == -1;
                    showProgressDialog("", false);
                    AppEnvironment.getLinkageModule().getLinkageDevices(linkageInfoList, selectedIndex, new ImageTaskHolder() {
                        public void handleBusiness(Message msg) {
                            dismissProgressDialog();
                            // what == 1 carries the device list in obj. Any other reply turns arg1
                            // into an error message. The empty check runs either way, so a failure
                            // with no earlier data shows the empty layout.
                            if (msg.what == 1) {
                                List<LinkageDeviceInfo> list = (List)msg.obj;
                                linkageDevices.clear();
                                linkageDevices.addAll(list);
                            } else {
                                String errorMsg = ErrorMessageUtils.getErrorMessage(msg.arg1, ApLinkageListActivity.this);
                                showToast(errorMsg);
                            }
                            if (!updateEmptyState()) {
                                setupAdapter();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns true when the empty layout is shown; the caller builds the adapter only when it
     * returns false.
     */
    private boolean updateEmptyState() {
        boolean show;
        if (linkageDevices.isEmpty()) {
            this.contentLayout.setVisibility(View.GONE);
            this.noAlarmLayout.setVisibility(View.VISIBLE);
            show = true;
        } else {
            this.noAlarmLayout.setVisibility(View.GONE);
            this.contentLayout.setVisibility(View.VISIBLE);
            show = false;
        }
        return show;
    }

    private void setupAdapter() { //设备列表
        // The copy keeps the adapter's list apart from later clear/addAll calls on linkageDevices.
        List<LinkageDeviceInfo> list = new ArrayList<>(linkageDevices);
        linkageAdapter = new LinkageDeviceAdapter(R.layout.listitem_alarm_set_add_linkage, list, this, this);
        devicesListView.setAdapter(linkageAdapter);
    }

    @Override
    public void onItemClick(LinkageDeviceInfo item, int position) { //设备列表项的点击事件
        startConfigForDevice(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32752 && resultCode == RESULT_OK) {
            // The configuration screen's result data is passed back to the caller unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
