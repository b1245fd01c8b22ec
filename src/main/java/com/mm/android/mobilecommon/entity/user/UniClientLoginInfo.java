package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/** One sign-in of this account on a client, as the login history lists it. */
public class UniClientLoginInfo implements Serializable {
}
