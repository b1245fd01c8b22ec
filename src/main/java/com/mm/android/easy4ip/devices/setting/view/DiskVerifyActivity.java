/*
 * Password prompt shown before a disk format: initView builds a DiskFormatPresenter from the
 * intent extras and makes it the title-click listener, and the presenter then drives this screen
 * through the DiskFormatView callbacks for progress, toasts, the device name, closing and reading
 * the typed password.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.presenter.DiskFormatPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.DiskFormatView;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.widget.PasswordEditText;

public class DiskVerifyActivity extends BaseActivity implements
		DiskFormatView {

	@BindView(id = R.id.device_settings_disk_verify_title)
	private CommonTitle title;

	@BindView(id = R.id.device_settings_disk_verify_dev_name)
	private TextView devNameText;

	@BindView(id = R.id.device_settings_disk_verify_dev_pwd)
	private PasswordEditText devPwdEdit;


	private void initView() {
		// The presenter is held only by the title listener; no field keeps a reference to it.
		DiskFormatPresenter presenter = new DiskFormatPresenter(this, this,
                getIntent().getExtras());
		title.initView(R.drawable.common_title_back, R.string.common_confirm,
                R.string.device_settings_disk_input_psw);
		title.setOnTitleClickListener(presenter);
		devPwdEdit.requestFocus();
	}

	@Override
	public void showProgress(String msg) {
		showProgressDialog(msg, false);
	}

	@Override
	public void showTip(String msg) {
		showToast(msg);
	}

	/**
	 * Shows the device name in the text view; the window title is left unchanged.
	 */
	@Override
	public void setTitle(String deviceName) {
		devNameText.setText(deviceName);
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void hideProgress() {
		dismissProgressDialog();
	}

	@Override
	public String getInputPassword() {
		return devPwdEdit.getText().toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the bound fields are first read afterwards
		// in initView.
		setContentView(R.layout.device_settings_disk_verify);
		super.onCreate(savedInstanceState);
		initView();
	}

}
