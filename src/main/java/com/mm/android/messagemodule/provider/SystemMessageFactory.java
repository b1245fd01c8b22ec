package com.mm.android.messagemodule.provider;

import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;

import java.util.ArrayList;

/** The cached system (or notice) messages in page order; the last one is the paging cursor. */
public class SystemMessageFactory extends ArrayList<UniSystemMessageInfo> {

    public UniSystemMessageInfo getLastMessage() {
        return isEmpty() ? null : get(size() - 1);
    }
}
