package com.mm.android.easy4ip.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.message.presenter.SystemListPresenter;
import com.mm.android.easy4ip.message.adapter.SystemMessageAdapter;
import com.mm.android.easy4ip.message.view.SystemListView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.views.DividerItemDecoration;
import com.mm.android.logic.db.SystemMessage;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.qcw1000.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists either system or advertisement notices, chosen by notifyType.
 */
public class SystemListActivity extends BaseActivity implements SystemListView{
    
    @BindView(R.id.me_notify_title)
    private CommonTitle titleBar;
    @BindView(R.id.me_notify_list)
    private RecyclerView messageList;
    @BindView(R.id.me_notify_no_data)
    private ImageButton emptyView;
    @BindView(R.id.me_notify_progress)
    private ProgressBar progressBar;
    
    private SystemListPresenter presenter;
    private SystemMessageAdapter listAdapter;
    private int notifyType;
    
    private boolean paused;
    
    /**
     * For a push, the type comes from the pushed message and its detail page opens on top with the
     * same extras. Otherwise the type comes from "notifyMsgType" and defaults to
     * NOTIFY_TYPE_SYSTEM. A push without a message returns before the presenter and adapter are
     * created.
     */
    private void initView() {
    	NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Bundle bundle = getIntent().getExtras();
        if(bundle.getBoolean("isPush", false)) {
            SystemMessage pushMessage = (SystemMessage)bundle.getSerializable("message");
            if(pushMessage == null) {
                return;
            }
            notifyType = pushMessage.getNotifyType();
            Intent intent = new Intent(SystemListActivity.this, SystemDetailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            notifyType = bundle.getInt("notifyMsgType",AppConstant.NOTIFY_TYPE_SYSTEM);
        }
        presenter = new SystemListPresenter(SystemListActivity.this,this, notifyType);
        titleBar.setLeftListener(presenter);
        if(notifyType == AppConstant.NOTIFY_TYPE_ADVERTISEMENT) {
            titleBar.setTitleText(getResources().getString(R.string.me_notify_advertisement));
        } else {
            titleBar.setTitleText(getResources().getString(R.string.me_notify_sys_message));
        }
        listAdapter = new SystemMessageAdapter(SystemListActivity.this, presenter);
        messageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageList.addItemDecoration(new DividerItemDecoration(this, 1));
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setAdapter(listAdapter);
        presenter.loadMessages();
    }

    @Override
    public void showMessages(List<SystemMessage> list) {
        if(list == null || list.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            messageList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            messageList.setVisibility(View.VISIBLE);
            listAdapter.setMessages(list);
            // Attaches the adapter only if none is attached yet.
            if(messageList.getAdapter() == null) {
                messageList.setAdapter(listAdapter);
            }
        }
    }
    
    @Override
    public void showError(String title, int istoken) {
        // Errors are dropped while paused, so no toast appears over another screen.
        if(!paused) {
            showToast(title, istoken);
        }
    }
    
    /**
     * Leaving clears notifications and the unread flag for this list's type. It then posts
     * REFRESH_MESSAGE_STATE so listeners can refresh their unread state.
     */
    @Override
    public void closePage() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        
        if(notifyType == AppConstant.NOTIFY_TYPE_ADVERTISEMENT) {
            AppUtils.setAdvertisementUnread(false);
        } else {
            AppUtils.setSystemMessageUnread(false);
        }
        EventBus.getDefault().post(AppConstant.REFRESH_MESSAGE_STATE);
        finish();
    }
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        messageList.setVisibility(View.GONE);
    }
    @Override
    public void showContent() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        messageList.setVisibility(View.VISIBLE);
    }
    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        messageList.setVisibility(View.GONE);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_system_list);
        super.onCreate(savedInstanceState);
        initView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        // Back always goes through closePage, so the unread flag is cleared however the page is
        // left.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
