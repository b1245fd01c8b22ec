package com.mm.android.common.baseclass;

import com.mm.android.mobilecommon.takephoto.model.TakePhotoResult;

/**
 * Base of the screens that pick or take a photo: the photo tool reports here, and subclasses
 * override the hooks. (Getting the photo tool, getTakePhoto(), waits for the TakePhoto class.)
 */
public class BaseCommonActivity extends BaseActivity {

    /** A photo was picked or taken (and cropped); the default does nothing. */
    public void onPhotoTaken(TakePhotoResult result) {
    }

    /** Picking or taking a photo failed; the default shows the message. */
    public void onPhotoFailed(TakePhotoResult result, String errorMsg) {
        showToast(errorMsg);
    }

    /** The photo tool started its work; the default does nothing. */
    public void onLoadingShown() {
    }
}
