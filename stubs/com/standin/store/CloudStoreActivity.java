package com.standin.store;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cloud-storage store (the purchase page the app sends a channel to): it
 * answers at once, unpaid (RESULT_CANCELED); only a test's own setPaid(true) makes it answer paid.
 */
public class CloudStoreActivity extends Activity {
    private static boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
