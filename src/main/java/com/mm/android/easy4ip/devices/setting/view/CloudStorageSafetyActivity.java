/*
 * Shows the cloud-storage safety note and leads the user on to changing the device password.
 * onCreate sets the layout, calls super.onCreate, then runs initData and then initListeners. That
 * order matters because initListeners gives the presenter made in initData to the title's left
 * button and to the note text. The presenter calls back through close or openModifyPassword.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.CloudStorageSafetyPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.CloudStorageSafetyView;
import com.mm.android.qcw1000.R;

/**
 * 云存储安全说明页
 */
public class CloudStorageSafetyActivity extends BaseTitleActivity implements CloudStorageSafetyView{


    @BindView(id = R.id.cloud_storage_title)
    private CommonTitle titleView;
    @BindView(id = R.id.cloud_storage_safety)
    private TextView safetyText;
    private String devSN;
    private int passwordType;
    private CloudStorageSafetyPresenter safetyListener;

    private void initData(){
        devSN = getIntent().getStringExtra("devSN");
        // The value is -1 when the extra is absent. It is passed on unchanged to
        // ModifyDevPwdActivity.
        passwordType = getIntent().getIntExtra("modifyPasswordType", -1);
        safetyListener=new CloudStorageSafetyPresenter(this);
    }

    private void initListeners(){
        titleView.setLeftListener(safetyListener);
        safetyText.setOnClickListener(safetyListener);
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Sends on the same two extras this page received, so the password page works on the same
     * device and type.
     */
    @Override
    public void openModifyPassword(){
        Intent intent = new Intent(CloudStorageSafetyActivity.this, ModifyDevPwdActivity.class);
        intent.putExtra("devSN", devSN);
        intent.putExtra("modifyPasswordType", passwordType);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_cloudstorage_safety);
        super.onCreate(savedInstanceState);
        initData();
        initListeners();
    }
}
