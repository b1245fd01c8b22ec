package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** Base of the message kinds; MsgType names them. */
public class UniMessageInfo implements Serializable {
    public enum MsgType { GeneralAlarmMessage, VideoMessage, SystemMessage, UserPushMessage }
}
