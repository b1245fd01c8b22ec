/*
 * Wraps the one TImage a photo pick produced; the image is fixed when the result is made.
 */
package com.mm.android.mobilecommon.takephoto.model;

/** Result of a photo pick. */
public class TakePhotoResult {
    private final TImage image;

    public TakePhotoResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
