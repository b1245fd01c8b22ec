package com.mm.android.logic.buss.thumbnail;

import android.os.Handler;
import android.widget.ImageView;

import com.mm.android.logic.db.CloudResourceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.utility.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/** Loads alarm thumbnails (the channel's cover snapshot when the cloud gives none) and alarm pictures from the cloud or the device. */
public class ThumbnailLoaderManager {
    private static final ThumbnailLoaderManager INSTANCE = new ThumbnailLoaderManager();

    public static ThumbnailLoaderManager getInstance() {
        return INSTANCE;
    }

    public ThumbnailLoadTask loadThumbnail(GeneralAlarmMessage alarm, DisplayImageOptions options, ImageView imageView,
                                           Handler handler, int index) {
        String cover = StorageUtils.getCoverDir() + alarm.getAlarmDeviceId() + "_" + alarm.getAlarmChannelId() + ".jpg";
        return new ThumbnailLoadTask(cover, options, imageView, handler, index);
    }

    /** The alarm's cloud pictures: their addresses, answered at once. */
    public void loadCloudPictures(GeneralAlarmMessage alarm, PictureTask.Callback callback) {
        List<String> urls = new ArrayList<>();
        for (CloudResourceInfo picture : alarm.getPictures()) {
            urls.add(picture.getVerifier());
        }
        callback.onPicturesLoaded(20000, urls);
    }

    /** Starts asking the device for the files around the alarm on the channel. */
    public PictureTask loadDevicePictures(GeneralAlarmMessage alarm, Device device, int channel, RecordFileLoader.Callback callback) {
        PictureTask task = new PictureTask(alarm, device.getSN(), channel, callback);
        task.execute();
        return task;
    }
}
