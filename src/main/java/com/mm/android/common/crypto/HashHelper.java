package com.mm.android.common.crypto;

import java.security.NoSuchAlgorithmException;

/** MD5 digests of text (UTF-8), as upper-case hex; the same digest as common.util.HashHelper. */
public final class HashHelper {
    private HashHelper() {
    }

    public static String md5(String text) throws NoSuchAlgorithmException {
        return com.mm.android.common.util.HashHelper.hash(text);
    }
}
