package com.mm.android.environment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.usermodule.provider.AccountManagerImpl;
import com.mm.android.usermodule.callback.UserModuleHandler;

/** Signs the stored account in again for screens whose requests need a fresh cloud session. */
public class UserModule {

    /** Signs in again with the saved account; the handler gets what 1 on success, else 0 with the code in obj. */
    public void login(final UserModuleHandler handler) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Message msg = new Message();
                try {
                    msg.what = AccountManagerImpl.getInstance().autoLoginAt(0, 0) ? 1 : 0;
                } catch (BusinessException e) {
                    msg.obj = e.errorCode;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResult(msg);
                    }
                });
            }
        });
    }
}
