package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/** The cloud's answer about cancelling (closing) an account. */
public class AccountCancellationInfo implements Serializable {
}
