/*
 * Asks the cloud about a serial number through DeviceManager.queryInfo in the background
 * (DeviceOperationManager.async) and passes the listener the outcome code, the family and the
 * Wi-Fi band.
 */
package com.mm.android.logic.buss.device;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.logic.db.AddDeviceInfo;

/** Looks up a device's family and Wi-Fi band in the cloud, from what it reports for the serial number. */
public class DeviceFamilyManager {
    private static final DeviceFamilyManager INSTANCE = new DeviceFamilyManager();

    public static DeviceFamilyManager getInstance() {
        return INSTANCE;
    }

    public void loadDeviceFamily(final DeviceFamilyTask.OnFamilyLoadedListener listener, final String sn) {
        // A one-element array because anonymous classes capture only final locals; the work writes
        // the code here and the callback reads it.
        final int[] code = new int[1];
        DeviceOperationManager.async(new ResultCallback<AddDeviceInfo>() {
            @Override
            public void onResult(AddDeviceInfo info) {
                // When the query failed, info is null, so the listener gets an empty family and
                // band 0 together with the error code.
                listener.onFamilyLoaded(code[0], info == null ? "" : info.getDeviceFamily(), info == null ? 0 : info.getWifiBand());
            }
        }, new DeviceOperationManager.Work<AddDeviceInfo>() {
            public AddDeviceInfo run() {
                try {
                    code[0] = DeviceOperationManager.SUCCESS;
                    return DeviceManager.queryInfo(sn);
                } catch (com.mm.android.mobilecommon.exception.BusinessException e) {
                    code[0] = e.errorCode;
                    return null;
                }
            }
        });
    }
}
