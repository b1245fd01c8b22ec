/*
 * Shows the name, serial number and type rows for the device given by the "devSN" extra, and lets
 * the user rename it or open its code popup. loadDeviceInfo sets up the title and listeners only
 * when the device record exists. Renaming goes through CommonHelper.gotoModifyDevName with request
 * code 201. The returned name is kept in devName and set on the device object, and the back button
 * hands devName back as the "devName" result with RESULT_OK.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.popup.DevCodePopup;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

public class BellInfoActivity extends BaseTitleActivity implements View.OnClickListener {

    @BindView(value = R.id.bell_settings_info_title)
    private CommonTitle mTitle;

    @BindView(value = R.id.bell_settings_info_device_name_ll)
    private LinearLayout mDevNameLayout;
    @BindView(value = R.id.bell_settings_info_name)
    private TextView mDevNameValue;

    @BindView(value = R.id.bell_settings_info_serial_sn_img)
    private ImageView mSNImage;
    @BindView(value = R.id.bell_settings_info_serial_sn_tx)
    private TextView mSNValue;

    @BindView(value = R.id.bell_settings_info_device_type)
    private TextView mDevTypeValue;

    private Device mDevice;

    private String devSN;
    /**
     * Holds only a name returned by the rename page; until then it is null, so going back without
     * renaming returns a null "devName" extra.
     */
    private String devName;

    private void loadDeviceInfo() {
        Intent intent = getIntent();
        devSN = intent.getStringExtra("devSN");
        // With an empty serial or no matching device, no title text or listeners are set and every
        // row keeps its layout defaults.
        if (!TextUtils.isEmpty(devSN)) {
            mDevice = DeviceManager.getInstance().getDeviceBySN(devSN);
            if (mDevice != null) {
                mTitle.setTitleText(getResources().getString(R.string.device_settings_title));
                mTitle.setRightVisibility(false);
                // Back always reports RESULT_OK, whether or not the name changed, so the caller
                // must look at the "devName" extra itself.
                mTitle.setLeftListener(new TitleClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("devName",devName);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                mDevNameLayout.setOnClickListener(this);
                mSNImage.setOnClickListener(this);

                mDevNameValue.setText(mDevice.getDeviceName());
                mSNValue.setText(devSN);
                // The name row accepts clicks only while the device is online; the serial image
                // stays clickable either way.
                mDevNameLayout.setEnabled(CommonHelper.isDeviceOnline(mDevice));
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
        case 201:
            // Data is null when the rename page closed without a result, in which case the shown
            // name and device object keep the old name.
            if (data != null) {
                devName = data.getStringExtra("devName");
                mDevNameValue.setText(devName);
                mDevice.setDeviceName(devName);
            }
            break;
        }
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are dropped, so a double tap doesn't
        // open two rename pages or popups.
        if (ClickUtil.isFastClick())
            return;

        switch (v.getId()) {
            case R.id.bell_settings_info_device_name_ll:
                // Request code 201 here is the one onActivityResult checks to pick up the new
                // name.
                CommonHelper.gotoModifyDevName(this, mDevice.getSN(), mDevice.getDeviceName(), 201);
                break;
            case R.id.bell_settings_info_serial_sn_img:
                new DevCodePopup().show(this, true, AppConstant.PopWindowType.DevCodePop, mDevice);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bell_info);
        super.onCreate(savedInstanceState);

        // Runs after setContentView and super.onCreate, so the bound views exist when the title
        // and rows are filled.
        loadDeviceInfo();
    }
}
