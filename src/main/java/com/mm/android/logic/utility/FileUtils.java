package com.mm.android.logic.utility;

import java.io.File;

/** File helpers. */
public class FileUtils {

    /** Deletes the file, or the directory with everything in it; false when something stayed. */
    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        boolean ok = true;
        for (int i = 0; children != null && i < children.length; i++) {
            ok &= delete(children[i]);
        }
        return file.delete() && ok;
    }
}
