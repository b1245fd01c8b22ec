package com.mm.android.easy4ip.devices.setting.service;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/** One cloud call of the bell, ring and accessory screens, in the background; the answer comes on the main thread. */
public class CloudTask {

    /** data is the answer's data, code 20000 on success, else the cloud's code (data then empty). */
    public interface Callback {
        void onResult(JSONObject data, int code);
    }

    public static void call(final Callback callback, final String method, final Object... params) {
        ThreadHelper.execute(new ResultCallback<Object[]>() {
            @Override
            public void onResult(Object[] r) {
                callback.onResult((JSONObject) r[0], (Integer) r[1]);
            }
        }, new Observable.OnSubscribe<Object[]>() {
            @Override
            public void call(Subscriber<? super Object[]> s) {
                try {
                    JSONObject data = CloudApi.call(method, 10000, params);
                    s.onNext(new Object[]{data == null ? new JSONObject() : data, 20000});
                } catch (BusinessException e) {
                    s.onNext(new Object[]{new JSONObject(), e.errorCode});
                }
                s.onCompleted();
            }
        });
    }
}
