package com.mm.android.environment;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its videos and pictures: the "VideoApp" folder under the app's external
 * files folder (type 0, the downloads' temporary files beside it in "VideoAppDownloadTmp").
 */
public class StorageConfig {
    public static final String ROOT_NAME = "VideoApp";

    /** 0: the root lies on the app's own storage; 1 would be a removable card with the temp folder elsewhere. */
    public int getStorageType() {
        return 0;
    }

    /** The root folder, ending with a separator. */
    public String getRootPath() {
        Context c = AppEnvironment.getAppProvider().getContext();
        File base = c == null ? new File(System.getProperty("java.io.tmpdir")) : c.getExternalFilesDir(null);
        if (base == null) {
            base = c.getFilesDir();
        }
        File root = new File(base, ROOT_NAME);
        root.mkdirs();
        return root.getPath() + File.separator;
    }

    /** Where saved pictures go (the snapshots' folder), ending with a separator. */
    public String getSaveImagePath() {
        return folder("Snapshot");
    }

    /** Where pictures are put to be shared, ending with a separator. */
    public String getShareImagePath() {
        return folder("Share");
    }

    private String folder(String name) {
        File dir = new File(getRootPath() + name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
