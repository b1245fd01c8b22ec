package com.mm.android.logic.params;

/** Answer of a permission check: result code (0 = answered) and whether the permission is held. */
public class PermissionResult {
    public int resultCode;
    public boolean hasPermission;
}
