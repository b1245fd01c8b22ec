/*
 * Activity that only hosts DownloadManagerFragment in the root_layout container of its content
 * layout.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.os.Bundle;

import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.playmodule.R;

/** Hosts the download list (DownloadManagerFragment), which the local files screen opens. */
public class DownloadManagerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_module_activity_media_play);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.root_layout, new DownloadManagerFragment()).commit();
        }
    }
}
