package com.mm.android.logic.db;

import java.io.Serializable;

/** An account a device is shared to. */
public class SharedAccount implements Serializable {
    private String toAccount;

    public String getToAccount() { return toAccount; }
    public void setToAccount(String toAccount) { this.toAccount = toAccount; }
}
