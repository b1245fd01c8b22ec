package com.mm.android.environment;

/**
 * The last sign-in by slot: 0 the account name it was made with, 1 its password, 2 the session
 * id, 3 the token, 4 the account's e-mail or phone (the REST key name).
 */
public class LoginInfo {

    public String getUserId() {
        return AppEnvironment.getAppProvider().get(AppProvider.USER_ID);
    }

    /** The account name of the last sign-in (slot 0). */
    public String getAccount() {
        return getString(0);
    }

    /** The password of the last sign-in (slot 1). */
    public String getPassword() {
        return getString(1);
    }

    public String getString(int index) {
        AppProvider p = AppEnvironment.getAppProvider();
        switch (index) {
            case 0:
                return p.get(AppProvider.LOGIN_USER);
            case 1:
                return p.get(AppProvider.LOGIN_PASSWORD);
            case 2:
                return p.get(AppProvider.SESSION);
            case 3:
                return p.get(AppProvider.LOGIN_USER).startsWith("token/") ? p.get(AppProvider.LOGIN_PASSWORD) : "";
            case 4:
                return p.get(AppProvider.ACCOUNT_NAME);
            default:
                return "";
        }
    }
}
