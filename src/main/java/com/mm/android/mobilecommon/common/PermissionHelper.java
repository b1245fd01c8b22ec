/*
 * Checks each requested permission and calls back at once when none is missing. Otherwise, for a
 * FragmentActivity, it reuses or adds one tagged headless RequestFragment, gives it the callback
 * and asks for the missing ones through it. Other activities ask directly, and then the callback
 * is not called here. Denied requests never reach the callback.
 */
package com.mm.android.mobilecommon.common;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.mm.android.mobilecommon.listener.PermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests for an activity. Granted permissions call back at once; others are
 * asked through a headless fragment (FragmentActivity hosts), which calls back when all are granted.
 */
public class PermissionHelper {
    /**
     * The tag lets repeated requests find the same RequestFragment instead of adding another.
     */
    private static final String TAG = "mobilecommon.PermissionHelper";
    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // When all are already granted the callback runs synchronously, inside this call.
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        String[] ask = missing.toArray(new String[missing.size()]);
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new RequestFragment();
                // The commit runs now so the fragment is attached before requestPermissions is
                // called on it, since a fragment has to be attached to request.
                fm.beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            }
            // Each request replaces the callback, so only the latest caller is told of a later
            // result.
            f.callback = callback;
            f.requestPermissions(ask, 1);
        } else {
            // Here the result goes to the activity's own onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, ask, 1);
        }
    }

    /** Receives the permission result for its host activity. */
    public static class RequestFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // A single denial returns with no callback, and no denial is reported.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // An empty result, as from an interrupted request, also calls nothing.
            if (callback != null && grantResults.length > 0) {
                callback.onGranted();
            }
        }
    }
}
