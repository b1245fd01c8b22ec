/*
 * Drives a photo pick for one BaseCommonActivity in two rounds. A pick method saves the output Uri
 * and crop options, then starts the gallery or the camera. onActivityResult receives that result
 * and starts the system cropper, writing to the output Uri. The cropper's own result is then
 * checked and reported back to the activity. The fields carry state between these rounds, so a
 * pick method must run before its results arrive.
 */
package com.mm.android.mobilecommon.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.mm.android.common.baseclass.BaseCommonActivity;
import com.mm.android.mobilecommon.takephoto.model.CropOptions;
import com.mm.android.mobilecommon.takephoto.model.TImage;
import com.mm.android.mobilecommon.takephoto.model.TakePhotoResult;

import java.io.File;

/**
 * The photo tool of a BaseCommonActivity: picks a picture from the gallery or the camera, has the
 * system cropper crop it into the output Uri, and reports the result to the activity's
 * onPhotoTaken / onPhotoFailed (the activity hands its results to onActivityResult).
 */
public class TakePhoto {
    /**
     * The three request codes let onActivityResult tell this tool's results apart from the
     * activity's other results.
     */
    private static final int REQUEST_PICK = 1101;
    private static final int REQUEST_CAPTURE = 1102;
    private static final int REQUEST_CROP = 1103;
    private final BaseCommonActivity activity;
    private Uri output;
    private Uri capture;
    /**
     * Set by each pick call and read when starting the crop; it is null if no pick ran first.
     */
    private CropOptions options;

    public TakePhoto(BaseCommonActivity activity) {
        this.activity = activity;
    }

    public void pickFromGalleryWithCrop(Uri output, CropOptions options) {
        this.output = output;
        this.options = options;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    public void pickFromCaptureWithCrop(Uri output, CropOptions options) {
        this.output = output;
        this.options = options;
        // The camera writes to capture.jpg in the output file's folder, so output must be a Uri
        // with a file path.
        capture = Uri.fromFile(new File(new File(output.getPath()).getParentFile(), "capture.jpg"));
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, capture), REQUEST_CAPTURE);
    }

    /** True when the result was one of the tool's requests. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false for a request code that is not one of this tool's three, so the activity
        // handles it itself.
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE && requestCode != REQUEST_CROP) {
            return false;
        }
        // A cancelled or failed step is consumed silently: true, with neither callback.
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        if (requestCode == REQUEST_CROP) {
            TakePhotoResult result = new TakePhotoResult(new TImage(output.getPath()));
            // The cropper's success is judged by whether the output file exists, not by the
            // returned intent.
            if (new File(output.getPath()).exists()) {
                activity.onPhotoTaken(result);
            } else {
                activity.onPhotoFailed(result, "no picture");
            }
            return true;
        }
        // A gallery pick returns its Uri in data; a camera shot has no data and uses the saved
        // capture Uri.
        Uri source = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : capture;
        if (source == null) {
            activity.onPhotoFailed(null, "no picture");
            return true;
        }
        // The loading indicator is shown before the cropper starts.
        activity.onLoadingShown();
        activity.startActivityForResult(new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*")
                .putExtra("crop", "true").putExtra("aspectX", options.getAspectX()).putExtra("aspectY", options.getAspectY())
                .putExtra("outputX", options.getOutputX()).putExtra("outputY", options.getOutputY())
                .putExtra(MediaStore.EXTRA_OUTPUT, output), REQUEST_CROP);
        return true;
    }
}
