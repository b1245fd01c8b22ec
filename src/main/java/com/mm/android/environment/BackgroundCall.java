package com.mm.android.environment;

import android.os.Handler;
import android.os.Message;

import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;

/**
 * Runs one cloud call off the main thread and answers its handler: what 1 with the result in obj,
 * or what 2 with the error code in arg1.
 */
final class BackgroundCall {
    interface Call {
        Object run() throws BusinessException;
    }

    static final int TIMEOUT = 10000;

    static void run(final Handler handler, final Call call) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg;
                try {
                    msg = handler.obtainMessage(1, call.run());
                } catch (BusinessException e) {
                    msg = handler.obtainMessage(2, e.errorCode, 0);
                }
                msg.sendToTarget();
            }
        });
    }

    /** The device serial of a channel uuid "serial$group$index". */
    static String deviceOf(String channelUuid) {
        int i = channelUuid.indexOf('$');
        return i < 0 ? channelUuid : channelUuid.substring(0, i);
    }
}
