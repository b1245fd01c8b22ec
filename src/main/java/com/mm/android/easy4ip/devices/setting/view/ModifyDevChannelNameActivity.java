/*
 * Renames either an AP device (deviceType "ApDevice", looked up by devSN plus apSN) or a regular
 * device or one of its channels, chosen from the launching extras. initData reads the extras and
 * creates one of two presenters. initViews registers that presenter for title clicks, pre-fills
 * the field and adds length and character filters. onSaveClick checks the trimmed name's UTF-8
 * byte length and then calls the matching presenter method. Success returns through returnResult
 * on the device/channel path or saveDeviceName on the AP path; both set RESULT_OK with the new
 * name and finish.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.customview.ClearEditText;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.utils.StringHelper;
import com.mm.android.easy4ip.devices.setting.presenter.ApDeviceNamePresenter;
import com.mm.android.easy4ip.devices.setting.presenter.DeviceNamePresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ModifyDevChannelNameView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.io.UnsupportedEncodingException;

public class ModifyDevChannelNameActivity extends BaseActivity implements ModifyDevChannelNameView
{
    @BindView(id = R.id.common_edit_text_title)
    private CommonTitle titleBar;
    @BindView(id = R.id.common_edit_text_content)
    private ClearEditText nameEdit;
    private DeviceNamePresenter presenter;
    private String channelName;
    /**
     * 201 means device name and any other value means channel name. On the AP path it is never
     * assigned and stays 0.
     */
    private int modifyType;
    private String deviceName;
    private String devSN;
    /**
     * Defaults to 0 when the "channelNum" extra is absent.
     */
    private int channelNum;
    private Device device;
    private String deviceType;
    private String apSN;
    private ApInfo apInfo;
    private ApDeviceNamePresenter apPresenter;

    /**
     * Each early return leaves the later data and the matching presenter unset, so what initViews
     * finds depends on how far this method got.
     */
    private void initData()
    {
        Bundle bundle = this.getIntent().getExtras();
        if(null != bundle)
        {
            // The "" default keeps the equals checks below from failing when the extra is missing.
            deviceType = bundle.getString("deviceType", "");
            if (deviceType.equals("ApDevice")) {
                apSN = bundle.getString("apSN");
                if (TextUtils.isEmpty(apSN)) {
                    return;
                }
            }

            devSN = bundle.getString("devSN");
            if(TextUtils.isEmpty(devSN))
            {
                return;
            }

            if (deviceType.equals("ApDevice")) {
                apInfo = ApInfoManager.getInstance().getApInfo(devSN, apSN);
                if (apInfo == null) {
                    return;
                }
                // Only the AP presenter is created on this path, so presenter stays null here and
                // apPresenter stays null on the other path.
                apPresenter = new ApDeviceNamePresenter(this, devSN);
            } else {

                device = DeviceManager.getInstance().getDeviceBySN(devSN);
                // 201 表示修改设备名称，否则修改通道名称
                modifyType = this.getIntent().getIntExtra("modifynametype", 201);
                if(201 == modifyType)
                {
                    deviceName = this.getIntent().getStringExtra("devName");
                }
                else
                {
                    channelName = this.getIntent().getStringExtra("channelName");
                    channelNum = this.getIntent().getIntExtra("channelNum", 0);
                }

                presenter = new DeviceNamePresenter(this, device);
            }
        }
    }

    private void initViews()
    {
        titleBar.initView(R.drawable.common_title_back, R.drawable.common_save_selector, R.string.action_settings);
        // Caps input at 32 characters. The byte limit in onSaveClick is a separate check, because
        // multibyte characters can exceed it within 32 characters.
        InputFilter[] fitlers = {new InputFilter.LengthFilter(32)};
        nameEdit.setFilters(fitlers);

        if (deviceType.equals("ApDevice")) {
            titleBar.setOnTitleClickListener(apPresenter);
            nameEdit.setText(apInfo.getApName());
            nameEdit.setHint(this.getResources().getString(R.string.device_setting_device_name));

        } else {
            titleBar.setOnTitleClickListener(presenter);

            if(201 == modifyType)
            {
                nameEdit.setText(deviceName);
                nameEdit.setHint(this.getResources().getString(R.string.device_setting_device_name));
            }
            else
            {
                nameEdit.setText(channelName);
                // A channel name gets the device-name hint when CommonHelper.isDeviceTypeG is true
                // for the device and channelNum is not -1; otherwise it gets the channel-name
                // hint.
                if((CommonHelper.isDeviceTypeG(device) && channelNum != -1))
                {
                    nameEdit.setHint(this.getResources().getString(R.string.device_setting_device_name));
                }
                else
                {
                    nameEdit.setHint(this.getResources().getString(R.string.device_setting_channel_name));
                }
            }
        }
        // Puts the cursor after the pre-filled name.
        nameEdit.setSelection(nameEdit.getEditableText().length());
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // When filterSpecialChars changes the text, setText fires this watcher again. The
            // repetition ends only once the filtered text equals its input. The cursor is moved to
            // the end because setText resets it.
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                String resultStr = StringHelper.filterSpecialChars(str);
                if(!str.equals(resultStr))
                {
                    nameEdit.setText(resultStr);
                    nameEdit.setSelection(resultStr.length());
                }
            }
        });
    }

    @Override
    public void onSaveError(int errorCode)
    {
        showToast(R.string.common_msg_save_cfg_failed, errorCode);
    }

    @Override
    public void showMessage(int type, int msg) {
        showToast(type, msg);
    }

    @Override
    public void onSaveSuccess(String url)
    {
        showProgressDialog("", false);
    }

    /**
     * The result key and analytics event follow modifyType: "devName" for 201, otherwise
     * "channelName".
     */
    @Override
    public void returnResult(String name)
    {
        Intent intent = new Intent();
        if(201 == modifyType)
        {
            intent.putExtra("devName", name);
            Analytics.onEvent(this, "devSettingSetDevName");
        }
        else
        {
            intent.putExtra("channelName", name);
            Analytics.onEvent(this, "devSettingSetChannelName");
        }
        // the launcher's list shows the new name at once
        CommonHelper.refreshDeviceList(this);
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackClick()
    {
        finish();
    }

	@Override
	public void closePage() {
		this.finish();
		this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	/**
	 * Returns the trimmed text, the same value the length check in onSaveClick measures.
	 */
	@Override
	public String getName() {
		return nameEdit.getText().toString().trim();
	}

	/**
	 * A blank or whitespace-only name shows a prompt and nothing is sent. Otherwise the limit is
	 * measured in UTF-8 bytes: 50 for AP devices and 64 for others. Example: 22 characters of 3
	 * bytes each are 66 bytes, which is over 64 even though the 32-character filter allowed them.
	 * If the encoding is unsupported, the exception is only printed and the save continues.
	 */
	@Override
	public void onSaveClick() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.device_settings_disk_input_device_name);
        } else {
            try {
                int length = nameEdit.getText().toString().trim().getBytes("utf-8").length;
                int maxLimit = deviceType.equals("ApDevice") ? 50 : 64;
                if (length > maxLimit) {
                    showToast(R.string.common_over_limit);
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            showProgressDialog(R.string.common_msg_wait, false);
            if (deviceType.equals("ApDevice")) {
                apPresenter.modifyApName(devSN, apSN, getName());
            } else {
                if (201 == modifyType) {
                    presenter.modifyDeviceName(nameEdit.getText().toString().trim());
                } else {
                    presenter.modifyChannelName(channelNum, nameEdit.getText().toString().trim());
                }
            }

        }
	}

    /**
     * Success path for AP renames. It writes the name into the local ApInfoManager record,
     * refreshes the device list, returns the name under "devName" and closes with the back
     * animation.
     */
    @Override
    public void saveDeviceName() {
        ApInfoManager.getInstance().updateApName(devSN, apSN, getName());
        CommonHelper.refreshDeviceList(this);
        Intent intent = new Intent();
        intent.putExtra("devName", getName());
        setResult(Activity.RESULT_OK, intent);
        Analytics.onEvent(this, "devSettingSetDevName");
        closePage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before super.onCreate, as in the other settings screens.
        setContentView(R.layout.common_edit_text_layout);
        super.onCreate(savedInstanceState);
        this.initData();
        this.initViews();
    }
}
