/*
 * Holds file helpers for the photo picker. It reads a whole file into memory and returns null on
 * any read failure.
 */
package com.mm.android.mobilecommon.takephoto.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** File helpers of the photo picker. */
public class TakePhotoUtils {
    /** The whole file, or null when it cannot be read. */
    public static byte[] readFileBytes(String path) {
        // A null path returns null at once, without an exception.
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop; a full 8192-byte buffer
            // is copied in each pass.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, a kind of IOException, so it also
            // yields null.
            return null;
        } finally {
            // The finally block closes the stream on success and on failure; a close error is
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
