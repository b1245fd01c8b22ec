/*
 * Lists the accounts a device is shared with, for the device whose serial comes in the devSN
 * extra; ARouter can open it by its route path. A ShareListPresenter handles the add button, title
 * and adapter events, and loads the data in initData. It is also told about each onResume. It
 * pushes results back through showShares and the message and dialog methods. Delete confirmation
 * dialogs use the presenter as their listener, and the presenter is released in onDestroy.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.adapter.SharedAccountAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.ShareListPresenter;
import com.mm.android.easy4ip.devices.setting.view.iview.IShareListView;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/activity/ShareListActivity")
public class ShareListActivity extends BaseActivity implements IShareListView {

    @BindView(id = R.id.share_list_title)
    private CommonTitle title;                 // 标题栏

    @BindView(id = R.id.share_list_add)
    private TextView addButton;               // 添加按钮

    @BindView(id = R.id.share_list_no_data)
    private LinearLayout emptyView;           // 没有分享时，展示空view

    @BindView(id = R.id.share_list)
    private ListView listView;                // 分享列表

    private SharedAccountAdapter adapter;
    private List<SharedAccount> shares;
    private ShareListPresenter presenter;

    private void init() {
        Bundle b = getIntent().getExtras();
        String devSn = b.getString("devSN");
        presenter = new ShareListPresenter(this, this, devSn);
        addButton.setOnClickListener(presenter);
        title.initView(R.drawable.common_title_back, R.drawable.common_add_selector, R.string.device_settings_share_list_title);
        title.setOnTitleClickListener(presenter);
        // The adapter is built over this list object, so showShares refills it in place and the
        // adapter sees the new rows.
        shares = new ArrayList<>();
        adapter = new SharedAccountAdapter(R.layout.device_share_list_item, shares, this, presenter);
        listView.setAdapter(adapter);
        presenter.initData();
    }

    /**
     * 控制空view可见性
     */
    private void updateEmptyState() {
        // Exactly one of the empty view and the list is visible; zero shares shows the empty view.
        if (shares.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShares(List<SharedAccount> shares) {
        if (this.shares == null) {
            this.shares = new ArrayList<>();
        } else {
            this.shares.clear();
        }
        // The previous rows are replaced entirely by the new result, and the empty state is
        // checked again after the refresh.
        this.shares.addAll(shares);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg, false);
    }

    @Override
    public void showMessageWithType(String msg, int msgType) {
        showToast(msg, msgType);
    }

    @Override
    public void showDeleteConfirm(String msg) {
        // The cancel and confirm labels come from resources; the presenter handles the chosen
        // button.
        showConfirmDialog(ShareListActivity.this, getResources().getString(R.string.common_cancel),
                getResources().getString(R.string.common_confirm), msg, presenter);
    }

    @Override
    public void showError(String msg) {
        showToast(msg);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void hideWaitDialog() {
        dismissProgressDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_share_list);
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page is passed on to the presenter.
        presenter.onResume();
    }
}
