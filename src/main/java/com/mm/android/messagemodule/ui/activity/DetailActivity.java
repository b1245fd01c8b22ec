/*
 * Shows the detail of one system or personal message. onCreate builds the title, then initData
 * reads the message from the intent and requests its full detail by id. The callback writes a
 * successful result back into the same intent extra and then calls showFragment, which hands all
 * intent extras to the matching detail fragment. The fragment therefore gets the fetched detail,
 * or on failure the message that was passed in.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.callback.MessageCallback;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;

public class DetailActivity extends BaseActivity {
    private CommonTitle titleView;
    private BaseFragment contentFragment;

    private void initData() {
        // Runs for success and failure alike: the fragment is shown either way, and only what 1
        // with arg1 0 replaces the stored message.
        MessageCallback listener = new MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                if (isFinishing()) return;
                dismissProgressDialog();
                if (msg.what == 1 && msg.arg1 == 0) {
                    if(getIntent().getBooleanExtra("system_message_detail", false)){
                        UniSystemMessageInfo info = (UniSystemMessageInfo) msg.obj;
                        getIntent().putExtra(SystemMessageDetailFragment.MESSAGE_KEY , info);
                    }else if (getIntent().getBooleanExtra("personal_message_detail", false)
                            ||getIntent().getBooleanExtra("personal_message_push", false)) {
                        UniUserPushMessageInfo info = (UniUserPushMessageInfo) msg.obj ;
                        getIntent().putExtra(PersonalMessageDetailFragment.MESSAGE_KEY , info);
                    }
                }
                showFragment();
            }
        };
        // The flag checks mirror showFragment, and the title is set here so it shows while
        // loading. A missing message returns before any request or progress dialog, leaving the
        // screen without a fragment.
        if(getIntent().getBooleanExtra("system_message_detail", false)){
            titleView.setTitleTextCenter(getResources().getString(MessageModuleResource.string.message_module_system));
            UniSystemMessageInfo info = (UniSystemMessageInfo) getIntent().getSerializableExtra(SystemMessageDetailFragment.MESSAGE_KEY);
            if(info == null)
                return;
            AppEnvironment.getMessageManager().getSystemMessageDetail(info.getId(), listener);
        }else if (getIntent().getBooleanExtra("personal_message_detail", false)
                || getIntent().getBooleanExtra("personal_message_push", false)) {
            titleView.setTitleTextCenter(getResources().getString(MessageModuleResource.string.message_module_personal));
            UniUserPushMessageInfo info = (UniUserPushMessageInfo) getIntent().getSerializableExtra(PersonalMessageDetailFragment.MESSAGE_KEY);
            if(info == null)
                return ;
            AppEnvironment.getMessageManager().getPersonalMessageDetail(info.getId(), listener);
        }
        // Shown after the request is issued; the listener dismisses it when the reply arrives.
        showProgressDialog(MessageModuleResource.layout.message_module_common_progressdialog_layout);
    }

    private void initTitle() {
        titleView = (CommonTitle) findViewById(MessageModuleResource.id.title);
        titleView.initView(MessageModuleResource.drawable.mobile_common_title_back, 0, MessageModuleResource.string.message_module_system);

        titleView.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int direction) {
                switch (direction) {
                    case 0:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uses add, so each call puts another fragment in the container; the listener calls it once
     * per reply.
     */
    private void showFragment() {
        if (getIntent() != null) {
            String title = null;
            if (getIntent().getBooleanExtra("system_message_detail", false)) {
                contentFragment = new SystemMessageDetailFragment();
                contentFragment.setArguments(getIntent().getExtras());
                title = getResources().getString(MessageModuleResource.string.message_module_system);
            } else if (getIntent().getBooleanExtra("personal_message_detail", false)
                    || getIntent().getBooleanExtra("personal_message_push", false)) {
                contentFragment = new PersonalMessageDetailFragment();
                contentFragment.setArguments(getIntent().getExtras());
                title = getResources().getString(MessageModuleResource.string.message_module_personal);
            }
            titleView.setTitleTextCenter(title);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(MessageModuleResource.id.comment, contentFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MessageModuleResource.layout.message_module_activity_message);
        // initTitle must run before initData, which sets text on titleView.
        initTitle();
        initData();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Does not call setIntent, so getIntent keeps returning the launch intent and the detail
        // already shown is unchanged.
        super.onNewIntent(intent);

    }
}
