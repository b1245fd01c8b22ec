package com.mm.android.mobilecommon.listener;

/** Told when all requested permissions are granted. */
public interface PermissionCallback {
    void onGranted();
}
