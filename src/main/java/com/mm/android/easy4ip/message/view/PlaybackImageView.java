package com.mm.android.easy4ip.message.view;

import java.util.List;

/** The pager of an alarm's pictures, as AlarmPicturePresenter drives it; may be called off the main thread. */
public interface PlaybackImageView {
    void showLoading();

    /** The pictures (addresses or files) with the key source and device id they decrypt with. */
    void showPictures(String keySource, List<String> pictures, String deviceId);

    void onPictureSelected(int position);

    void showPreviousPicture();

    void showNextPicture();

    /** A picture has been fetched anew; its page is shown again. */
    void showMessage(String picture);

    void showNoImage();

    void showLoadFailed();

    void showToast(String text);

    void showErrorToast(String text, int code);

    boolean isViewDestroyed();

    void closePage();
}
