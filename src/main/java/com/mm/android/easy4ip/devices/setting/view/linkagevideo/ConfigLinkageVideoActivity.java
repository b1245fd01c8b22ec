/*
 * Hosts a LinkageVideoFragment that configures a remote linkage video, copying the extras sent by
 * the linkage list into the fragment's arguments. The fragment is added only when a "channel_uuid"
 * extra is present. It is kept in linkageFragment so the back key can be offered to it first. On
 * destroy, LCVideoView.initLibrary() runs when the activity list is non-null and empty.
 */
package com.mm.android.easy4ip.devices.setting.view.linkagevideo;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.qcw1000.R;

/**
 * 功能：设置远程联动视频
 */

public class ConfigLinkageVideoActivity extends BaseFragmentActivity {
    private MediaPlayBaseFragment linkageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_linkage_video_layout);
        initFragment();
    }

    private void initFragment() { //构造联动视频Fragment并添加到页面
        if (getIntent().hasExtra("channel_uuid")) {
            MediaPlayBaseFragment fragment = new com.mm.android.easy4ip.devices.setting.view.linkagevideo.LinkageVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("channel_uuid", getIntent().getStringExtra("channel_uuid"));
            bundle.putString("ap_uuid", getIntent().getStringExtra("ap_uuid"));
            bundle.putString("devSN", getIntent().getStringExtra("devSN"));
            bundle.putSerializable("linkage_info", getIntent().getSerializableExtra("linkage_info"));
            bundle.putString("link_device_name", getIntent().getStringExtra("link_device_name"));
            bundle.putString("ap_name", getIntent().getStringExtra("ap_name"));
            fragment.setArguments(bundle);
            linkageFragment = fragment;
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // but the change may then be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.comment, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getActivityList() != null && getActivityList().size() == 0) {
            LCVideoView.initLibrary();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. Back is always consumed: the fragment handles it first, and
        // the activity finishes only when there is no fragment or the fragment returns false.
        if (keyCode == 4) {
            if (linkageFragment == null || !linkageFragment.onBackPressed()) {
                finish();
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
