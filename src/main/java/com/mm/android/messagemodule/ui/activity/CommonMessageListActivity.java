/*
 * Hosts one message-list fragment in a titled screen, chosen from boolean flags in the launching
 * intent. onCreate sets up the title and then calls showFragment, which passes the intent extras
 * to the chosen fragment and sets the matching title. When a login screen returns the expected
 * result, onActivityResult swaps the not-logged-in flag for the logged-in one on the same intent
 * and rebuilds the fragment.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.eventbus.event.common.StringEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/MessageModule/activity/CommonMessageListActivity")
public class CommonMessageListActivity extends BaseActivity {

    private CommonTitle titleView;
    private BaseFragment contentFragment;


    /**
     * Must run before showFragment, which writes to titleView.
     */
    private void initData() {
        initTitle();
    }

    private void initTitle() {
        titleView = (CommonTitle) findViewById(MessageModuleResource.id.title);
        // The initial title is a placeholder that showFragment replaces with the chosen list's
        // title; action 0 below is the back icon.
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
     * Flags are tested in a fixed order and the first true one wins; if none is set, the container
     * is left unchanged. Replace rather than add keeps a single fragment in the container when
     * this runs again, and state loss is allowed because it can run from onActivityResult.
     */
    private void showFragment() {
        if (getIntent() != null) {
            String title = null;
            if (getIntent().getBooleanExtra("system_message", false)) {
                contentFragment = new SystemMessageListFragment();
                title = getResources().getString(MessageModuleResource.string.message_module_system);
            } else if (getIntent().getBooleanExtra("personal_message", false)) {
                contentFragment = new PersonalMessageListFragment();
                title = getResources().getString(MessageModuleResource.string.message_module_personal);
            } else if (getIntent().getBooleanExtra("personal_no_login_message", false)) {
                contentFragment = new NoLoginMessageFragment();
                title = getResources().getString(MessageModuleResource.string.message_module_personal);
            } else if (getIntent().getBooleanExtra("video_message", false)) {
                contentFragment = new VideoMessageListFragment();
                title = getResources().getString(MessageModuleResource.string.message_message_videomsg);
            } else if (getIntent().getBooleanExtra("videomsg_no_login_message", false)) {
                contentFragment = new NoLoginMessageFragment();
                title = getResources().getString(MessageModuleResource.string.message_message_videomsg);
            }
            if (contentFragment != null) {
                contentFragment.setArguments(getIntent().getExtras());
                titleView.setTitleTextCenter(title);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(MessageModuleResource.id.comment, contentFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 10086 with result 10087 switches the screen from the not-logged-in placeholder
        // to the real list. The no-login flag is cleared too, so a repeated result does not match
        // again, and a refresh event is posted for other subscribers.
        if (requestCode == 10086 && resultCode == 10087) {
            if (getIntent().getBooleanExtra("personal_no_login_message", false)) {
                getIntent().putExtra("personal_message", true);
                getIntent().putExtra("personal_no_login_message", false);
                showFragment();
                EventBus.getDefault().post(new StringEvent("event_message_push_center_refresh"));
            } else if (getIntent().getBooleanExtra("videomsg_no_login_message", false)) {
                getIntent().putExtra("video_message", true);
                getIntent().putExtra("videomsg_no_login_message", false);
                showFragment();
                EventBus.getDefault().post(new StringEvent("event_message_push_center_refresh"));
            }
        } else if (resultCode == 10089) {
            setResult(10089);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MessageModuleResource.layout.message_module_activity_message);
        initData();
        showFragment();
    }

}
