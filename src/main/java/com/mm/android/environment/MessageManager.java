package com.mm.android.environment;

import com.mm.android.messagemodule.callback.MessageCallback;
import com.mm.android.messagemodule.provider.MessageProvider;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;

/**
 * The message requests of the message-module screens: each runs MessageProvider in the background
 * and answers on the callback with what 1 and arg1 0 (obj the result) or what 0 and arg1 the error code.
 */
public class MessageManager {

    private interface Job {
        Object run() throws BusinessException;
    }

    public void getSystemMessageDetail(final long id, MessageCallback callback) {
        execute(callback, new Job() {
            public Object run() throws BusinessException {
                return MessageProvider.getInstance().getSystemMessage(id);
            }
        });
    }

    public void getPersonalMessageDetail(final long id, MessageCallback callback) {
        execute(callback, new Job() {
            public Object run() throws BusinessException {
                return MessageProvider.getInstance().getUserPushMessage(id);
            }
        });
    }

    /** The messages linked to the alarm with this id of a device child. */
    public void getAlarmMessages(final String deviceId, final String childId, final long alarmId, MessageCallback callback) {
        execute(callback, new Job() {
            public Object run() throws BusinessException {
                return MessageProvider.getInstance().getLinkageMessages(deviceId, childId, alarmId);
            }
        });
    }

    static void execute(final MessageCallback callback, final Job job) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.obtainMessage(1, 0, 0, job.run()).sendToTarget();
                } catch (BusinessException e) {
                    callback.obtainMessage(0, e.errorCode, 0).sendToTarget();
                }
            }
        });
    }
}
