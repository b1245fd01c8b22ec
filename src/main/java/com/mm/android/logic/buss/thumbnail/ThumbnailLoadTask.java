/*
 * Posted to the given Handler once built, the task later runs on that Handler's thread and shows
 * the file only if it is still uncancelled, still matches the view's tag and is present on disk.
 */
package com.mm.android.logic.buss.thumbnail;

import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/** Shows an alarm row's thumbnail from a local file, unless cancelled or the row was reused for another position. */
public class ThumbnailLoadTask implements Runnable {
    private final String file;
    private final DisplayImageOptions options;
    private final ImageView imageView;
    private final int index;
    /**
     * Volatile so that a cancel from another thread is seen by run.
     */
    private volatile boolean cancelled;

    ThumbnailLoadTask(String file, DisplayImageOptions options, ImageView imageView, Handler handler, int index) {
        this.file = file;
        this.options = options;
        this.imageView = imageView;
        this.index = index;
        handler.post(this);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // The tag must be an Integer equal to index: a row reused and retagged 5 skips a task
        // built for 3.
        if (!cancelled && Integer.valueOf(index).equals(imageView.getTag()) && new File(file).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(file), imageView, options);
        }
    }
}
