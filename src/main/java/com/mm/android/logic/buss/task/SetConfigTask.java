/*
 * The write goes through ThreadHelper.execute: an Observable source calls WlanConfigManager.config
 * with set true and emits its code, and the ResultCallback passes that code to the listener.
 */
package com.mm.android.logic.buss.task;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.logic.buss.device.WlanConfigManager;
import com.mm.android.logic.db.Device;

import rx.Observable;
import rx.Subscriber;

/** Writes one config (by name) to the device in the background; the listener hears 0 or the SDK's error. */
public class SetConfigTask {

    public interface DhcpListener {
        void onDhcpEnableResult(int cmd, String name);
    }

    private final Device device;
    private final int channel;
    private final String name;
    private final Object config;
    private final DhcpListener listener;

    public SetConfigTask(Device device, int channel, String name, Object config, DhcpListener listener) {
        this.device = device;
        this.channel = channel;
        this.name = name;
        this.config = config;
        this.listener = listener;
    }

    public void execute(String... params) {
        ThreadHelper.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer code) {
                // The config name is echoed so that one listener can tell which config's write
                // answered.
                listener.onDhcpEnableResult(code, name);
            }
        }, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> s) {
                // The task's channel is used as the config channel, and the single value emitted
                // is 0 or the SDK's error.
                s.onNext(WlanConfigManager.config(device.getSN(), name, channel, config, true));
                s.onCompleted();
            }
        });
    }
}
