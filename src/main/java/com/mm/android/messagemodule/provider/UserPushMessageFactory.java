package com.mm.android.messagemodule.provider;

import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;

import java.util.ArrayList;

/** The cached personal (user push) messages in page order; the last one is the paging cursor. */
public class UserPushMessageFactory extends ArrayList<UniUserPushMessageInfo> {

    public UniUserPushMessageInfo getLastMessage() {
        return isEmpty() ? null : get(size() - 1);
    }
}
