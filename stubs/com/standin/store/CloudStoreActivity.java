package com.standin.store;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cloud-storage store (the purchase page the app sends a channel to): it
 * answers at once, unpaid (RESULT_CANCELED).
 */
public class CloudStoreActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
