package com.mm.android.mobilecommon.entity.user;

import java.io.Serializable;

/** An account name (phone number or e-mail) with its kind, as the account calls take it. */
public class UniAccountUniversalInfo implements Serializable {
    /** Kind of a plain account name. */
    public enum AccountType { Phone, Email }

    /** Third-party sign-in services. */
    public enum ThirdAccountType { WeChat, Facebook }

    private String account;
    private AccountType accountType;

    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public AccountType getAccountType() { return accountType; }
    public void setAccountType(AccountType accountType) { this.accountType = accountType; }
}
