/*
 * Fetches the pictures attached to one alarm message and shows them in a pager, with previous,
 * next and retry buttons. loadPictures picks the source: cloud pictures when the message lists
 * any, otherwise a query against the recording device on the alarm's channel. The loader reports
 * back through the callback methods here, which fill picturePaths and tell the view to show the
 * pictures, a no-image state or a failure. Every callback first checks whether the view is
 * destroyed, since results can arrive after the screen has gone. Only the device query is kept as
 * pictureTask, so cancelLoad affects only that path.
 */
package com.mm.android.easy4ip.message.presenter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.easy4ip.message.view.PlaybackImageView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.buss.thumbnail.PictureTask;
import com.mm.android.logic.buss.thumbnail.RecordFileLoader;
import com.mm.android.logic.buss.thumbnail.ThumbnailLoaderManager;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.CloudResourceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmPicturePresenter extends BasePresenter implements ViewPager.OnPageChangeListener
        , RecordFileLoader.Callback, PictureTask.Callback {

    private PlaybackImageView view;

    private List<String> picturePaths;

    private GeneralAlarmMessage alarmMessage;

    private Context context;

    /**
     * Serial number supplied by the caller; it is passed to the view only with cloud results,
     * while device results pass an empty string instead.
     */
    private String sn;

    /**
     * Set only by queryDevicePictures; cloud loads are not stored here.
     */
    private PictureTask pictureTask;

    public AlarmPicturePresenter(Context context, PlaybackImageView view
            , GeneralAlarmMessage message, String sn) {
        this.view = view;
        alarmMessage = message;
        this.context = context;
        this.sn = sn;
        picturePaths = new ArrayList<>();
    }

    private void queryCloudPictures(GeneralAlarmMessage alarmMessage) {
        ThumbnailLoaderManager.getInstance().loadCloudPictures(alarmMessage, this);
    }

    private void queryDevicePictures(GeneralAlarmMessage alarmMessage) {
        // The device is looked up by the alarm's device id; an unknown device, or one with zero
        // channels, ends in the no-image state without any query.
        Device device = DeviceManager.getInstance().getDeviceBySN(alarmMessage.getAlarmDeviceId());
        if (device == null) {
            view.showToast(context.getResources().getString(R.string.message_playback_no_image));
            view.showNoImage();
            return;
        }
        int count = ChannelManager.getInstance().getChannelCount(device.getSN());
        if (count == 0) {
            view.showToast(context.getResources().getString(R.string.message_playback_no_image));
            view.showNoImage();
            return;
        }
        // Clamp the alarm channel to the last channel the device has
        int channel = alarmMessage.getAlarmChannelId();
        // Example: channel 5 on a device reporting 4 channels becomes 3, while channel 2 stays 2.
        if (alarmMessage.getAlarmChannelId() >= count) {
            channel = count - 1;
        }
        pictureTask = ThumbnailLoaderManager.getInstance().loadDevicePictures(alarmMessage, device, channel, this);
    }

    public void loadPictures() {
        // Without a message there is nothing to load, and the loading indicator is not shown.
        if (alarmMessage == null) {
            return;
        }
        view.showLoading();
        List<CloudResourceInfo> pictures = alarmMessage.getPictures();
        // A null or empty cloud picture list sends the query to the device instead.
        if (pictures == null || pictures.size() == 0) {
            queryDevicePictures(alarmMessage);
        } else {
            queryCloudPictures(alarmMessage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        view.onPictureSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRecordFileInfo(String sn, NET_RECORDFILE_INFO info) {

    }

    /**
     * Device-side result: only the picture paths are used and the video entries are ignored.
     */
    @Override
    public void onRecordFilesLoaded(String[] pictures, NET_RECORDFILE_INFO[] videos) {
        if (view.isViewDestroyed()) {
            return;
        }
        picturePaths.clear();
        Collections.addAll(picturePaths, pictures);
        // An empty array from the device is not treated as an error; it shows the no-image toast
        // and state.
        if (picturePaths.size() == 0) {
            view.showToast(context.getResources().getString(R.string.message_playback_no_image));
            view.showNoImage();
        } else {
            view.showPictures("", picturePaths,alarmMessage.getAlarmDeviceId());
        }
    }

    @Override
    public void onPictureError(int errorType, int errorCode) {
        if (view.isViewDestroyed()) {
            return;
        }
        // Only error types 2 and 3 show the failure toast and the retry state; any other type is
        // dropped and the view stays as it was.
        switch (errorType) {
            case 2:
            case 3:
                view.showErrorToast(context.getResources().getString(R.string.common_get_photo_failed), errorCode);
                view.showLoadFailed();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPicturesLoaded(int errorCode, List<String> pictures) {
        if (view.isViewDestroyed()) {
            return;
        }
        // 20000 is the success code
        if (errorCode != 20000) {
            view.showErrorToast(context.getResources().getString(R.string.common_get_photo_failed), errorCode);
            view.showLoadFailed();
            return;
        }
        // Replaces rather than appends to the paths from an earlier load, so a retry does not
        // duplicate pictures.
        this.picturePaths.clear();
        this.picturePaths.addAll(pictures);
        if (picturePaths.size() == 0) {
            view.showToast(context.getResources().getString(R.string.message_playback_no_image));
            view.showNoImage();
        } else {
            view.showPictures(sn, picturePaths,alarmMessage.getAlarmDeviceId());
        }
    }

    @Override
    public void onMessage(String message) {
        if (view.isViewDestroyed()) {
            return;
        }
        view.showMessage(message);
    }

    public void cancelLoad() {
        // Does nothing when no device query has been started.
        if (pictureTask != null) {
            pictureTask.stopTask();
            pictureTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.message_image_left_btn:
                this.view.showPreviousPicture();
                break;
            case R.id.message_image_right_btn:
                this.view.showNextPicture();
                break;
            case R.id.message_image_error:
                // Tapping the error view reruns the whole load, including the choice between cloud
                // and device.
                loadPictures();
                break;
            default:
                break;
        }
    }
}
