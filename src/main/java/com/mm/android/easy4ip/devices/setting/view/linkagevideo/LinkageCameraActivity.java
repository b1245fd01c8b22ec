/*
 * Shows the camera linkages saved for one access point and lets the user add or delete them.
 * onCreate runs three steps in order. initViews binds the layouts first, because the load callback
 * touches them. readIntentArguments then looks up ApInfo from the apSN/devSN extras and starts the
 * asynchronous list request. initTitle runs last, because it reads apInfo. linkageList is the one
 * list shared with the adapter; the load, add and delete paths all change it in place and then
 * call refreshEmptyState to switch between the list and the empty layout.
 */
package com.mm.android.easy4ip.devices.setting.view.linkagevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.adapter.LinkageInfoAdapter;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.qcw1000.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkageCameraActivity extends BaseTitleActivity implements LinkageInfoAdapter.LinkageDeleteListener {
    /**
     * Request code for the add screen. onActivityResult does not check it, so any RESULT_OK result
     * that carries "linkage_info" is treated as a new linkage.
     */
    public static final int addLinkageRequest = 1;
    private CommonTitle commonTitle;
    private LinearLayout contentLayout;
    private ListView listView;
    private RelativeLayout noDevicesLayout;
    private ImageView addButton;
    private ApInfo apInfo;
    private String apSn;
    private String devSn;
    private LinkageInfoAdapter adapter;
    /**
     * The adapter receives this same instance through setLinkages, so the list is cleared and
     * refilled rather than reassigned.
     */
    private List<LinkageInfo> linkageList = new ArrayList<>();


    /**
     * Index -1 is what both add entry points pass. The receiver must read the extras under these
     * exact keys, including the "result_objcet_index" spelling.
     */
    private void startLinkageListActivity(int index){
        Intent intent = new Intent(this,ApLinkageListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("result_object_list",(Serializable) linkageList);
        bundle.putString("apSN",apSn);
        bundle.putString("devSN",devSn);
        bundle.putInt("result_objcet_index",index);
        intent.putExtras(bundle);
        startActivityForResult(intent,addLinkageRequest);
    }

    private  void initViews(){
        commonTitle = (CommonTitle) findViewById(R.id.common_title);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        listView = (ListView) findViewById(R.id.alarm_set_linkage_listview);
        // Stays hidden until refreshEmptyState runs after a load or result arrives.
        contentLayout.setVisibility(View.GONE);
        noDevicesLayout = (RelativeLayout) findViewById(R.id.no_linkage_devices_layout);
        addButton = (ImageView) findViewById(R.id.error_tip_iv);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(linkageList!= null && apInfo.getApStatus() == 1)
                    startLinkageListActivity(-1);
            }
        });
    }

    private void initTitle(){
        commonTitle.initView(R.drawable.common_title_back,R.drawable.add_linkage_selector,R.string.linkage_camera);
        // Title button 2 is the add button; here it is enabled only when the AP status is 1. Later
        // setTitleEnabled calls on the list size overwrite this state.
        commonTitle.setTitleEnabled(apInfo.getApStatus() == 1,2);
        commonTitle.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int flag) {
                switch (flag){
                    case 0:
                        finish();
                        break;
                    case 2:
                        if(linkageList != null && apInfo.getApStatus() == 1)
                            startLinkageListActivity(-1);
                        break;
                }
            }
        });
    }

    private void readIntentArguments(){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            apSn = bundle.getString("apSN");
            devSn = bundle.getString("devSN");

            // Both serials are needed for the lookup. If either is empty, or no ApInfo is found,
            // no request is sent and refreshEmptyState is not called from here.
            if(!TextUtils.isEmpty(apSn) && !TextUtils.isEmpty(devSn)){
                apInfo = ApInfoManager.getInstance().getApInfo(devSn,apSn);
                if(apInfo != null) {
                    requestLinkageList();
                }
            }
        }
    }

    private void requestLinkageList(){
        // The dialog cannot be cancelled. The callback dismisses it first on both branches.
        showProgressDialog("",false);

        AppEnvironment.getLinkageModule().getLinkageList(devSn, apSn, new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {

                //get the linkage info from the response, refresh linkages list, notify to display
                dismissProgressDialog();
                if(msg.what == 1){
                    List<LinkageInfo> lis = (List) msg.obj;
                    linkageList.clear();
                    linkageList.addAll(lis);
                    // Add stays enabled while fewer than four linkages exist. For example, 3 keeps
                    // it enabled and 4 disables it. This check ignores the AP status.
                    commonTitle.setTitleEnabled(linkageList.size() < 4,2);
                    bindAdapter();
                }else {
                    // 网络异常
                    showToast(R.string.common_network_exception);
                }
                // Also runs after a failure, so the empty layout shows when nothing has been
                // loaded.
                refreshEmptyState();
            }
        });
    }

    private void bindAdapter(){
        // The adapter is created once around the shared list; later calls only notify it of
        // changes.
        if(adapter == null){
            adapter = new LinkageInfoAdapter(LinkageCameraActivity.this,apInfo,this);
            adapter.setLinkages(linkageList);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(final int position, List<LinkageInfo> items) {
        showProgressDialog("",false);
        //request to delete the linkage item
        AppEnvironment.getLinkageModule().deleteLinkages(apInfo.getParentSn(), apSn, items, new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {

                dismissProgressDialog();
                if(msg.what == 1){
                    showToast(getString(R.string.device_setting_delete_success));

                    //only remove the item when the given index is still inside the list, then update the UI
                    if(position < linkageList.size()){
                        linkageList.remove(position);
                        adapter.setLinkages(linkageList);
                        adapter.notifyDataSetChanged();
                        // One linkage was removed, so the count is below the limit again and add
                        // is re-enabled.
                        commonTitle.setTitleEnabled(true,2);
                    }
                    refreshEmptyState();

                }else {
                    showToast(getString(R.string.device_setting_delete_failed));
                }
            }
        });
    }

    protected void refreshEmptyState(){
        if(linkageList == null || linkageList.size() == 0){
            noDevicesLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            noDevicesLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && data != null){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                LinkageInfo linkageInfo =  (LinkageInfo) bundle.getSerializable("linkage_info");
                if(linkageInfo != null){
                    linkageList.add(linkageInfo);
                    // For example, three existing linkages plus the new one make 4, which disables
                    // add.
                    commonTitle.setTitleEnabled(linkageList.size() < 4,2);
                    // The adapter is still null when the initial load failed or was never sent.
                    if(adapter == null){
                        bindAdapter();
                    }else {
                        adapter.setLinkages(linkageList);
                        adapter.notifyDataSetChanged();
                    }
                }
                refreshEmptyState();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_camera);
        initViews();
        readIntentArguments();
        initTitle();
    }
}
