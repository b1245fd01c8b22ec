package com.mm.android.logic.buss.device;

import com.mm.android.logic.params.PermissionResult;

/** Checks before a storage operation (DeviceManager.checkPermission); the answer's listener. */
public class DiskStateTask {
    public interface DiskStateListener {
        void onPermissionResult(PermissionResult result);
    }
}
