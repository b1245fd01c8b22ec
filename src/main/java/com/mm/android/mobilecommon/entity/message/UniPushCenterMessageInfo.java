package com.mm.android.mobilecommon.entity.message;

import java.io.Serializable;

/** An entry of the push message centre. */
public class UniPushCenterMessageInfo implements Serializable {
}
