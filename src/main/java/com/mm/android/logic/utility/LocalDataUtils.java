package com.mm.android.logic.utility;

import android.content.Context;

/**
 * The local data area of the signed-in account, named by its hashed id: DbInitializer opens that
 * account's database.
 */
public class LocalDataUtils {

    private static String accountId = "";

    public static void init(Context context, String account, String userId) {
        accountId = account;
    }

    public static String getAccountId() {
        return accountId;
    }
}
