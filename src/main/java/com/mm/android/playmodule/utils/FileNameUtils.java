package com.mm.android.playmodule.utils;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.StorageConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Names and folders of the app's record files. A record of device SN, kind K (C: cloud) starting
 * at T is "SN_K_yyyyMMddHHmmss.mp4" in the video folder with its picture beside it as ".jpg";
 * once its length is known, "_seconds" is put before the extension.
 */
public class FileNameUtils {
    /** The downloads' temporary folder, emptied when the download queue shuts down. */
    public static final String CACHE_DIR = getTempDir();

    public static String getVideoDir() {
        String dir = AppEnvironment.getStorageConfig().getRootPath() + "Video" + File.separator;
        new File(dir).mkdirs();
        return dir;
    }

    public static String getTempDir() {
        return AppEnvironment.getStorageConfig().getRootPath().replace(StorageConfig.ROOT_NAME, StorageConfig.ROOT_NAME + "DownloadTmp");
    }

    /** [video path, picture path] of a record. */
    public static String[] createRecordPaths(String deviceSn, String kind, long startTime) {
        String base = getVideoDir() + deviceSn + "_" + kind + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(startTime));
        return new String[]{base + ".mp4", base + ".jpg"};
    }

    public static String appendDuration(String path, int seconds) {
        int dot = path.lastIndexOf('.');
        return path.substring(0, dot) + "_" + seconds + path.substring(dot);
    }

    /** The file's name without its folder and without the length part. */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String[] parts = base.split("_");
        if (parts.length == 4) {
            base = base.substring(0, base.lastIndexOf('_'));
        }
        return dot < 0 ? base : base + name.substring(dot);
    }

    /** The record's id part of a file name: getFileName without the extension. */
    public static String getFileId(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The name shown for a file: its name without folder and extension. */
    public static String getDisplayName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The length in seconds that the name carries ("_seconds" before the extension), 0 without one. */
    public static int getDuration(String path) {
        String[] parts = getDisplayName(path).split("_");
        try {
            return parts.length == 4 ? Integer.parseInt(parts[3]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The picture beside a video, or "" when it has none. */
    public static String getThumbnailPath(String videoPath) {
        String jpg = videoPath.replace(".mp4", ".jpg");
        return new File(jpg).isFile() ? jpg : "";
    }

    /** Where a snapshot taken now from this video goes: the picture folder, named after the video. */
    public static String getSnapshotPath(String videoPath) {
        File dir = new File(AppEnvironment.getStorageConfig().getRootPath() + "Snapshot");
        dir.mkdirs();
        return new File(dir, getDisplayName(videoPath) + "_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    /** The path after renaming a plain-named file to newName (same folder and extension). */
    public static String buildSimpleRenamedPath(String path, String newName) {
        File f = new File(path);
        String name = f.getName();
        return new File(f.getParentFile(), newName + name.substring(name.lastIndexOf('.'))).getPath();
    }

    /** The path after renaming a record file to newName, keeping its length part. */
    public static String buildRenamedPath(String path, String newName) {
        int duration = getDuration(path);
        String renamed = buildSimpleRenamedPath(path, newName);
        return duration > 0 ? appendDuration(renamed, duration) : renamed;
    }

    /** The path of the downloaded file whose getFileName is name (with its length part); in the video folder. */
    public static String getFilePath(String name) {
        File[] files = new File(getVideoDir()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (getFileName(files[i].getPath()).equals(name)) {
                return files[i].getPath();
            }
        }
        return getVideoDir() + name;
    }

    /** getFileName of each file under dir (and its folders) ending with suffix. */
    public static ArrayList<String> listFileNames(String dir, String suffix) {
        ArrayList<String> names = new ArrayList<>();
        collect(new File(dir), suffix, names);
        return names;
    }

    private static void collect(File dir, String suffix, ArrayList<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, suffix, names);
            } else if (f.getName().endsWith(suffix)) {
                names.add(getFileName(f.getPath()));
            }
        }
    }

    /** The file name in dir (or the path name when dir is null), created empty with its folders if missing. */
    public static File createFile(File dir, String name) {
        File f = dir == null ? new File(name) : new File(dir, name);
        try {
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            f.createNewFile();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        return f;
    }
}
