/*
 * Deletes a local video together with its .jpg picture and every download entry that has its path.
 * Also holds one bright-screen wake lock from setKeepScreenOn(true) until setKeepScreenOn(false).
 */
package com.mm.android.environment;

import android.content.Context;
import android.os.PowerManager;

import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.utils.UriUtils;

/** The app's local media: deleting a video (with its picture and its download entry), keeping the screen on while one plays with sound. */
public class MediaManager {
    private PowerManager.WakeLock screenLock;

    @SuppressWarnings("deprecation")
    public synchronized void setKeepScreenOn(boolean on) {
        // The null check makes repeated true calls hold a single lock. Clearing the field after
        // release lets a later true call acquire a new lock.
        if (on && screenLock == null) {
            PowerManager pm = (PowerManager) AppEnvironment.getAppProvider().getContext().getSystemService(Context.POWER_SERVICE);
            screenLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MediaManager");
            screenLock.acquire();
        } else if (!on && screenLock != null) {
            screenLock.release();
            screenLock = null;
        }
    }

    public void deleteFile(String path) {
        UriUtils.deleteFile(path);
        // Every ".mp4" in the path is replaced, so "/a/clip.mp4" becomes "/a/clip.jpg".
        UriUtils.deleteFile(path.replace(".mp4", ".jpg"));
        DownloadRecordDao dao = AppEnvironment.getDownloadRecordDao();
        for (CloudRecord r : dao.queryAll()) {
            // All entries with an equal path are removed, not only the first one.
            if (path.equals(r.getFilePath())) {
                dao.delete(r);
            }
        }
    }
}
