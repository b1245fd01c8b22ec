package com.mm.easy4ip.dhcommonlib.codec;

import android.util.Base64;

/** Decodes texts the cloud sends Base64-encoded (such as upgrade descriptions). */
public class StringDecoder {
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
