/*
 * Reads one named config of a device channel over NetSDK into the caller's object on an RxJava io
 * thread, and reports the result code on the main thread. The code is 0 on success. Otherwise it
 * is NetSDK's last error, or -1 when that error is 0, so a failure is never reported as 0.
 */
package com.mm.android.logic.buss.config;

import com.company.NetSDK.INetSDK;
import com.mm.android.logic.db.Device;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** Reads a named config of a device channel over NetSDK into the given config object, off the main thread. */
public class GetConfigTask {

    public interface WlanConnectListener {
        /** result 0 when read (param is the filled config), else the device's error code. */
        void onVideoOptionsResult(int result, int errorcode, Object param);
    }

    private final Device device;
    private final int channel;
    private final String name;
    private final Object config;
    private final WlanConnectListener listener;

    public GetConfigTask(Device device, int channel, String name, Object config, WlanConnectListener listener) {
        this.device = device;
        this.channel = channel;
        this.name = name;
        this.config = config;
        this.listener = listener;
    }

    public void execute() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The P2P login taken here is released in finally whatever the outcome, including
                // an exception.
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(device.getSN());
                try {
                    if (login.loginHandle != 0 && INetSDK.GetNewDevConfig(login.loginHandle, name, channel, config, 5000)) {
                        return 0;
                    }
                    // For example, a zero login handle with no SDK error recorded yields -1.
                    return INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
                } finally {
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                // The same code fills both result and errorcode. config is the caller's object,
                // filled by the SDK when result is 0.
                listener.onVideoOptionsResult(result, result, config);
            }
        });
    }
}
