package com.mm.android.logic.utility;

import com.mm.android.logic.buss.setup.LogicSetup;

import java.io.File;

/** The signed-in user's folders under the app's external files folder; each path ends with a separator. */
public class StorageUtils {

    private static String user = "";

    public static void setUser(String name) {
        user = name;
    }

    private static String dir(String name) {
        File root = LogicSetup.getContext().getExternalFilesDir(null);
        if (root == null) {
            root = LogicSetup.getContext().getFilesDir();
        }
        File dir = new File(new File(root, user), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static String getCoverDir() {
        return dir("cover");
    }

    public static String getCachePath() {
        return dir("cache");
    }

    /** The user's snapshots and recordings from the live view, listed by the local files screen. */
    public static String getLocalFileDir() {
        return dir("localfile");
    }

    public static String getImageDir() {
        return dir("image");
    }
}
