/*
 * Lets the user pick a device's cover: either an automatic snapshot or a custom picture taken with
 * the camera or chosen from the gallery. initData reads the serial from the intent, loads the
 * Device, builds a CoverPresenter and registers it as the click listener for the title, both
 * option rows and both buttons. The CoverView callbacks drive the rest: onSelectOption starts the
 * chosen source, onPhotoTaken hands the cropped image bytes to the presenter for upload, and
 * updateCover redraws the preview and check marks from the device's cover mode. Preview files are
 * read from the StorageUtils cover directory and are named after the serial.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseCommonActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.presenter.CoverPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.CoverView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.mobilecommon.listener.PermissionCallback;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.takephoto.utils.TakePhotoUtils;
import com.mm.android.mobilecommon.takephoto.model.CropOptions;
import com.mm.android.mobilecommon.takephoto.model.TImage;
import com.mm.android.mobilecommon.takephoto.model.TakePhotoResult;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

/**
 * 封面设置
 */
public class CoverSettingActivity extends BaseCommonActivity implements CoverView {


    //封面操作，
    public static final int ACTION_AUTO_SNAPSHOT = 1;
    /**
     * Action codes 2 to 4 pick a cover source: 2 asks the presenter for custom mode, 4 opens the
     * gallery with cropping, and 3 opens the camera once the camera permission is granted.
     */
    public static final int ACTION_ALBUM = 2;
    public static final int ACTION_CAMERA = 3;
    public static final int ACTION_CROP = 4;

    @BindView(id = R.id.device_settings_cover_title)
    private CommonTitle titleBar;

    //自动截图
    @BindView(id = R.id.auto_snapshot)
    private RelativeLayout autoSnapshotLayout;

    @BindView(id = R.id.auto_snapshot_select)
    private ImageView autoSnapshotCheck;

    //自定义图片
    @BindView(id = R.id.cover_custom_layout)
    private RelativeLayout customLayout;

    @BindView(id = R.id.cover_custom_img)
    private ImageView customImage;


    @BindView(id = R.id.cover_custom_select)
    private ImageView customCheck;

    //拍照
    @BindView(id = R.id.device_settings_cover_snapshot)
    private TextView snapshotButton;

    //相册选取
    @BindView(id = R.id.device_settings_cover_photo)
    private TextView photoButton;

    //自定义
    @BindView(id = R.id.cover_custom_tv)
    private TextView customText;

    //自动截图
    @BindView(id = R.id.cover_snapshot_tv)
    private TextView snapshotText;

    private CoverPresenter presenter;


    private Device device;


    private String deviceSn;

    /**
     * Directory holding cover images; a custom cover is "<SN>.jpg" and an automatic snapshot of
     * channel 0 is "<SN>_0.jpg".
     */
    private String storageDir;

    private Uri cameraUri;

    private Uri cropUri;

    private CropOptions cropOptions; //裁剪参数
    private PermissionHelper permissionHelper;


    private void initData(){
        // Requires a "devSN" extra; the Device found for it is used directly by everything below.
        deviceSn = getIntent().getExtras().getString("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(deviceSn);

        this.presenter = new CoverPresenter(this, this, device);
        this.storageDir = StorageUtils.getCoverDir();
        permissionHelper = new PermissionHelper(this);

        // The same square crop settings are used by both the gallery path and the camera path in
        // onSelectOption.
        cropOptions = new CropOptions.Builder()
                .setAspectX(1) //裁剪比例
                .setAspectY(1)
                .setOutputX(200) //输出照片大小
                .setOutputY(200)
                .create();

        // Automatic snapshot is offered only on single-channel devices; with two or more channels
        // its row is disabled and greyed out.
        if (device.getChannelCount() > 1) {
            autoSnapshotLayout.setEnabled(false);
            autoSnapshotCheck.setVisibility(View.INVISIBLE);
            snapshotText.setTextColor(getResources().getColor(R.color.colour_texthint_gray));
        }
        String destpath = device.getSN() + ".jpg";

        File file = new File(storageDir, destpath);

        // With neither a stored cover path nor a local "<SN>.jpg" there is no custom cover to
        // show, so the custom row is disabled and only the auto check mark is shown.
        if (TextUtils.isEmpty(device.getDevCoverPath()) && !file.exists()) {  //当前无封面时
            customLayout.setEnabled(false);
            customText.setTextColor(getResources().getColor(R.color.colour_texthint_gray));
            customCheck.setVisibility(View.INVISIBLE);
            autoSnapshotCheck.setVisibility(View.VISIBLE);
        } else {
            customLayout.setEnabled(true);
            customText.setTextColor(getResources().getColor(R.color.text_black));
        }
        // updateCover then sets the check marks and preview from the device's real cover mode, and
        // in custom mode it re-enables the custom row.
        updateCover(device);
        //注册监听
        titleBar.setLeftListener(presenter);
        autoSnapshotLayout.setOnClickListener(presenter);
        customLayout.setOnClickListener(presenter);
        snapshotButton.setOnClickListener(presenter);
        photoButton.setOnClickListener(presenter);
    }

    @Override
    public void onSelectOption(Context context, int action) {

        switch (action) {

            case ACTION_AUTO_SNAPSHOT:
                selectAutoSnapshot();
                break;

            case ACTION_ALBUM:
                chooseCoverSource(AppConstant.COVER_MODE_CUSTOM);
                break;

            case ACTION_CROP:
                // The cropped image is written to the AppEnvironment output URI and comes back
                // through onPhotoTaken or onPhotoFailed.
                getTakePhoto().pickFromGalleryWithCrop(AppEnvironment.getInstance().getOutputUri(), cropOptions);
                break;

            case ACTION_CAMERA:
                // Capture starts only inside onGranted, after the camera permission has been
                // given.
                permissionHelper.requestPermissions(new String[]{Manifest.permission.CAMERA},
                        new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                getTakePhoto().pickFromCaptureWithCrop(AppEnvironment.getInstance().getOutputUri(), cropOptions);
                            }
                        });
                break;
        }

    }


    @Override
    public void updateCover(Device dev) {
        String destpath = "";
        // Picks the preview file by mode: auto on a single-channel device uses "<SN>_0.jpg", auto
        // on a multi-channel device shows only the default background, and custom uses "<SN>.jpg".
        // For example, serial ABC in custom mode reads <coverDir>/ABC.jpg.
        if (dev.getDevCoverMode() == AppConstant.COVER_MODE_AUTO) {
            autoSnapshotCheck.setVisibility(View.VISIBLE);
            customCheck.setVisibility(View.INVISIBLE);
            if (dev.getChannelCount() == 1) {
                destpath = dev.getSN() + "_0.jpg";
            } else {
                customImage.setImageResource(R.drawable.default_bg);
                return;
            }
        } else {
            autoSnapshotCheck.setVisibility(View.INVISIBLE);
            customCheck.setVisibility(View.VISIBLE);
            customLayout.setEnabled(true);
            customText.setTextColor(getResources().getColor(R.color.text_black));
            destpath = dev.getSN() + ".jpg";
        }
        File file = new File(storageDir, destpath);
        String temp = "";

        if (file.exists()) {
            temp = ImageDownloader.Scheme.FILE.wrap(file.getPath());
        }

        Bitmap bitmap = null;

        // The default background is set first, so a missing file leaves it showing; the decoded
        // bitmap replaces it only when the file exists.
        customImage.setImageResource(R.drawable.default_bg);
        if (!TextUtils.isEmpty(temp)) {
            bitmap = BitmapUtils.decodeFile(file.getPath());
            customImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onPhotoTaken(TakePhotoResult result) {

        super.onPhotoTaken(result);
        TImage image = result.getImage();
        // Prefers the compressed file when the picker compressed the image; the whole file is then
        // read into memory and uploaded for this serial.
        String path = image.isCompressed() ? image.getCompressPath() : image.getOriginalPath();
        byte[] huge = TakePhotoUtils.readFileBytes(path);
        presenter.uploadCover(deviceSn, huge);

    }

    @Override
    public void onPhotoFailed(TakePhotoResult result, String errorMsg) {

     super.onPhotoFailed(result, errorMsg);
    }

    public void chooseCoverSource(int sourceMode){
        showLoading();
        // Shows the progress dialog before the request; onLoadFailed and onSizeChanged are the
        // methods in this class that dismiss it.
        presenter.requestCoverMode(sourceMode, false);
    }

    @Override
    public void showLoading() {
        showProgressDialog("", false);
    }

    @Override
    public void onLoadFailed() {
        dismissProgressDialog();
    }



    public void selectAutoSnapshot() {
        chooseCoverSource(AppConstant.COVER_MODE_AUTO);
    }



    @Override
    public void onSizeChanged(int direction, int newSize) {

        // Calls onLoadFailed to dismiss the progress dialog, then shows a toast whose text is the
        // string resource with id direction.
        onLoadFailed();
        showToast(getString(direction), newSize);
    }

    @Override
    public void onMessage(String message) {
        showToast(message);
    }

    @Override
    public void onBack() {
        this.finish();
    }




    @Override
    public void onLoadingShown() {
        super.onLoadingShown();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData uses the annotated view fields, so it runs only after the layout is set and
        // super.onCreate has returned.
        setContentView(R.layout.device_settings_cover_setting);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the preview each time the screen comes back, for example after the camera or
        // gallery closes.
        updateCover(device);
    }
}
