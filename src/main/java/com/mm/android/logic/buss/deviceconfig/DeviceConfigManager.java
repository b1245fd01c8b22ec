/*
 * Config writes run through DeviceOperationManager.async: WlanConfigManager.config is called with
 * set true off the main thread, and its code comes back to the listener. The listener is a single
 * shared field on the singleton. Of the five ConfigListener methods, only onSetConfig is called
 * here.
 */
package com.mm.android.logic.buss.deviceconfig;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.logic.buss.device.DeviceOperationManager;
import com.mm.android.logic.buss.device.WlanConfigManager;
import com.mm.android.logic.db.Device;

/** Writes a named config of a device's channel over NetSDK; the listener hears the result on the main thread. */
public class DeviceConfigManager {
    private static final DeviceConfigManager INSTANCE = new DeviceConfigManager();
    private ConfigListener listener;

    public interface ConfigListener {
        void onQueryConfig(int result, int seq, Object data);

        void onSetConfig(int result, int seq, Object data);

        void onQueryAbility(int result, int seq, Object data);

        void onQueryMultiConfig(int result, int seq, Object data);

        void onSetMultiConfig(int result, int seq, Object data);
    }

    public static DeviceConfigManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    /** Writes config as the channel's (seq) config named name: 0, else the SDK's error. */
    public void setConfig(final Device device, final int seq, final String name, final Object config) {
        // The listener is read once, when the call is made, so a setListener during the write
        // doesn't change who hears this result. If it is null, the result is dropped.
        final ConfigListener target = listener;
        DeviceOperationManager.async(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                if (target != null) {
                    // The config object that was written is handed back as data, and seq is echoed
                    // so the caller can match the answer to its channel.
                    target.onSetConfig(code, seq, config);
                }
            }
        }, new DeviceOperationManager.Work<Integer>() {
            public Integer run() {
                // seq is used as the channel number for the write.
                return WlanConfigManager.config(device.getSN(), name, seq, config, true);
            }
        });
    }
}
