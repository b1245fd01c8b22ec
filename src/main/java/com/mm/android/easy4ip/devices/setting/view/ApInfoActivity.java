/*
 * Shows one access point's name, serial and model under a device and lets the user rename it.
 * initData reads devSN and apSN from the Intent extras and loads the ApInfo record. The presenter
 * is created only when both serials are non-empty and the record exists, and it handles the back
 * button, the name row and the serial icon. Menu action 201 opens ModifyDevChannelNameActivity for
 * the AP, and an OK result from it updates the shown name.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.ApInfoPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ApInfoView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.qcw1000.R;

public class ApInfoActivity
  extends BaseActivity
  implements ApInfoView
{
  @BindView(id = R.id.device_settings_ap_info_serial_sn)
  private TextView serialSnText;
  @BindView(id = R.id.device_settings_ap_info_serial_sn_img)
  private ImageView serialSnImage;
  @BindView(id = R.id.device_settings_ap_info_title)
  private CommonTitle titleBar;
  private ApInfo apInfo;
  private String apSn;
  private String devSn;
  @BindView(id = R.id.device_settings_ap_info_name_ll)
  private LinearLayout nameLayout;
  private ApInfoPresenter presenter;
  @BindView(id = R.id.device_settings_ap_info_name)
  private TextView nameText;
  @BindView(id = R.id.device_settings_ap_info_type)
  private TextView typeText;
  
  private void initData()
  {
    Bundle localBundle = getIntent().getExtras();
    if (localBundle != null)
    {
      this.apSn = localBundle.getString("apSN");
      this.devSn = localBundle.getString("devSN");
      if ((!TextUtils.isEmpty(this.devSn)) && (!TextUtils.isEmpty(this.apSn)))
      {
        this.apInfo = ApInfoManager.getInstance().getApInfo(this.devSn, this.apSn);
        if (this.apInfo != null) {
          this.presenter = new ApInfoPresenter(this, this, this.devSn, this.apSn);
        }
      }
    }
  }
  
  private void initView()
  {
    // Labels are filled only when the record was found; otherwise the layout's own text stays.
    if (this.apInfo != null)
    {
      this.titleBar.setTitleText(this.apInfo.getApName());
      this.nameText.setText(this.apInfo.getApName());
      this.serialSnText.setText(this.apInfo.getApSn());
      this.typeText.setText(this.apInfo.getApModel());
    }
    this.titleBar.setLeftListener(this.presenter);
    this.nameLayout.setOnClickListener(this.presenter);
    this.serialSnImage.setOnClickListener(this.presenter);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.device_settings_ap_info);
    super.onCreate(savedInstanceState);
    initData();
    initView();
  }
  
  @Override
  public void onMenuAction(int resId)
  {
    switch (resId)
    {
    // Passes both serials and the ApDevice type so the rename screen edits an AP name; 201 is also
    // the request code that onActivityResult checks.
    case 201: 
      Bundle localBundle = new Bundle();
      localBundle.putString("devSN", this.devSn);
      localBundle.putString("apSN", this.apSn);
      localBundle.putString("deviceType", "ApDevice");
      CommonHelper.startActivityForResult(this, ModifyDevChannelNameActivity.class, localBundle, 201);
    }
  }
  
  @Override
  public void closePage()
  {
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Runs only for an OK rename result with data (resultCode -1 is RESULT_OK).
    if ((requestCode == 201) && (resultCode == -1) && (data != null))
    {
      String str = data.getStringExtra("devName");
      this.nameText.setText(str);
      // The new name is set on both the label and the loaded ApInfo record.
      this.apInfo.setApName(str);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
}
