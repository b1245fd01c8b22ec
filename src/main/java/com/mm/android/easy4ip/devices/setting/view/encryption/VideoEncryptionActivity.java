/*
 * Sets its layout, then places the encryption fragment into the layout's container.
 */
package com.mm.android.easy4ip.devices.setting.view.encryption;

import android.os.Bundle;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.qcw1000.R;

/** Hosts the video-encryption page (DeviceEncryptionFragment, which reads the "devSN" extra of this intent). */
public class VideoEncryptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_encryption);
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already added, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_encryption_container, new DeviceEncryptionFragment()).commit();
        }
    }
}
