/*
 * Lists the access points recorded for one device and lets the user open, delete or clear them.
 * initView reads devSN, builds an ApListPresenter for title, button and item clicks, and loads the
 * device's ApInfo list into an ApInfoAdapter. A missing or empty list switches to the empty
 * layout. Delete and clear both show a confirm dialog answered by the presenter, after first
 * giving it the AP serial to delete. onResume reloads the list from ApInfoManager so changes made
 * elsewhere show on return.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.adapter.ApInfoAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.ApListPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.ApListView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.Iterator;
import java.util.List;

public class ApListActivity
  extends BaseActivity
  implements ApListView
{
  @BindView(id = R.id.ap_list_layout)
  private SwipeRefreshLayout listLayout;
  @BindView(id = R.id.lv_ap_list)
  private ListView apListView;
  @BindView(id = R.id.ap_empty_layout)
  private LinearLayout emptyLayout;
  @BindView(id = R.id.device_settings_ap_list_title)
  private CommonTitle titleBar;
  @BindView(id = R.id.tv_ap_clear)
  private TextView clearButton;
  private String devSn;
  private List<ApInfo> apInfos;
  @BindView(id = R.id.tv_gateway_sound_close)
  private TextView closeButton;
  private ApInfoAdapter apListAdapter;
  private ApListPresenter presenter;
  
  private void initView()
  {
    // Pull-to-refresh is turned off; the layout only wraps the list.
    this.listLayout.setEnabled(false);
    this.devSn = getIntent().getStringExtra("devSN");
    if (!TextUtils.isEmpty(this.devSn))
    {
      Device device = DeviceManager.getInstance().getDeviceBySN(this.devSn);
      this.presenter = new ApListPresenter(this, this, this.devSn);
      this.titleBar.setTitleTextCenter(device.getDeviceName());
      this.titleBar.setTitleLeft(R.drawable.common_title_back);
      this.titleBar.setTitleRight(R.drawable.common_settings_selector);
      this.titleBar.setOnTitleClickListener(this.presenter);
      this.clearButton.setOnClickListener(this.presenter);
      this.closeButton.setOnClickListener(this.presenter);
      // When the device is offline, the clear and close buttons are disabled, the adapter is told,
      // and no delete context menu is registered.
      boolean online = CommonHelper.isDeviceOnline(device);
      if (!online) {
        ViewUtils.setViewsEnabled(false, new View[] { this.clearButton, this.closeButton });
      }
      this.apInfos = ApInfoManager.getInstance().getApInfos(this.devSn);
      if ((this.apInfos != null) && (this.apInfos.size() > 0))
      {
        this.apListAdapter = new ApInfoAdapter(R.layout.device_settings_ap_list_item, this.apInfos, this, online);
        this.apListView.setAdapter(this.apListAdapter);
        this.apListView.setOnItemClickListener(this.presenter);
        if (online)
        {
          registerForContextMenu(this.apListView);
          this.apListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
          {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
              // A single delete item; onContextItemSelected does not check the item id.
              menu.add(0, 0, 0, R.string.common_delete);
            }
          });
        }
      }
      else
      {
        showEmptyState();
      }
    }
  }
  
  @Override
  public void onItemClick(int i)
  {
    // Opens the settings of the tapped AP, passing its parent device serial and its own serial.
    if ((this.apInfos != null) && (this.apInfos.get(i) != null))
    {
      Intent intent = new Intent(this, ApSettingsActivity.class);
      intent.putExtra("devSN", this.apInfos.get(i).getParentSn());
      intent.putExtra("apSN", this.apInfos.get(i).getApSn());
      startActivity(intent);
    }
  }
  
  @Override
  public void removeAp(String apSn)
  {
    // Removes the first AP with a matching serial; the break right after the remove stops the
    // iterator from advancing over the changed list.
    Iterator iterator = this.apInfos.iterator();
    while (iterator.hasNext())
    {
      ApInfo apInfo = (ApInfo)iterator.next();
      if (apInfo.getApSn().equals(apSn))
      {
        this.apInfos.remove(apInfo);
        break;
      }
    }
    if (this.apListAdapter != null)
    {
      this.apListAdapter.setData(this.apInfos);
      this.apListAdapter.notifyDataSetChanged();
    }
    // Removing the last AP switches to the empty layout.
    if (this.apInfos.size() == 0) {
      showEmptyState();
    }
  }
  
  @Override
  public void onApAction(String operateType, boolean closeAp)
  {
    showProgressDialog(operateType, closeAp);
  }
  
  @Override
  public void closePage()
  {
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.device_settings_ap_list);
    super.onCreate(savedInstanceState);
    initView();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Undoes the context menu registration made in initView for online devices.
    if (this.apListView != null) {
      unregisterForContextMenu(this.apListView);
    }
    if (this.presenter != null) {
      this.presenter.release();
    }
  }
  
  @Override
  public void showClearDialog()
  {
    // Sets an empty delete serial before the clear confirm, unlike the single serial set for a
    // context-menu delete.
    this.presenter.setDeleteApSn("");
    showConfirmDialog(this, getString(R.string.common_cancel), getString(R.string.common_confirm), getString(R.string.device_settings_is_clear_ap), this.presenter);
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    // menuInfo.position indexes apInfos, which the adapter also shows, so the position picks the
    // pressed AP.
    this.presenter.setDeleteApSn(this.apInfos.get(menuInfo.position).getApSn());
    showConfirmDialog(this, getString(R.string.common_cancel), getString(R.string.common_confirm), getString(R.string.device_settings_is_delete_ap), this.presenter);
    return super.onContextItemSelected(item);
  }
  
  @Override
  public void showEmptyState()
  {
    if (this.apInfos != null) {
      // Empties the list so onItemClick and removeAp see no entries.
      this.apInfos.clear();
    }
    this.listLayout.setVisibility(8);
    this.emptyLayout.setVisibility(0);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Reloads on every resume, including the first one after onCreate; the adapter is refreshed
    // only if it was created, so a list that was empty at start stays on the empty layout.
    this.apInfos = ApInfoManager.getInstance().getApInfos(this.devSn);
    if ((this.apInfos != null) && (this.apListAdapter != null))
    {
      this.apListAdapter.setData(this.apInfos);
      this.apListAdapter.notifyDataSetChanged();
    }
  }
}
