package com.mm.android.common.baseclass;

import com.mm.android.mobilecommon.takephoto.model.TakePhotoResult;

/**
 * Base of the screens that pick or take a photo: the photo tool reports here, and subclasses
 * override the hooks.
 */
public class BaseCommonActivity extends BaseActivity {
    private com.mm.android.mobilecommon.takephoto.TakePhoto takePhoto;

    public com.mm.android.mobilecommon.takephoto.TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new com.mm.android.mobilecommon.takephoto.TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }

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
