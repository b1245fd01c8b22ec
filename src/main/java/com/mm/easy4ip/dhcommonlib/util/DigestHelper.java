package com.mm.easy4ip.dhcommonlib.util;

import com.mm.android.mobilecommon.utils.PasswordUtils;

import java.security.NoSuchAlgorithmException;

/** SHA-256 digest of a text, as lower-case hex (the digest PasswordUtils.encode gives). */
public class DigestHelper {

    public static String digest(String text) throws NoSuchAlgorithmException {
        return PasswordUtils.encode(text);
    }
}
