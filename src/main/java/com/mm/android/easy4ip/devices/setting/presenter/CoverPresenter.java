/*
 * Drives the device cover screen. A picked picture is uploaded first, and the device is then
 * switched to custom cover mode. Only when that mode change returns 20000 is the mode written to
 * the local device record and the activity finished. uploadCover keeps the picture bytes in
 * coverData, and onCoverUploadResult chains into requestCoverMode with saveCover set.
 * onCoverModeResult later reads coverData back, saves it as a bitmap and posts a cover-changed
 * event. Clicks on the option rows map view ids to onSelectOption.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.CoverView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.popup.CoverPickPopup.CoverPickListener;
import com.mm.android.logic.buss.device.CoverSetTask.CoverSetListener;
import com.mm.android.logic.buss.device.CoverUploadTask.CoverUploadListener;
import com.mm.android.logic.buss.device.DeviceManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CoverPresenter extends BasePresenter implements CoverPickListener, CoverUploadListener, CoverSetListener {

    private Activity activity;
    private CoverView view;
    private Device device;
    /**
     * Bytes of the last uploaded picture, kept from uploadCover until the mode callback; set to
     * null again when the upload result is not 20000.
     */
    private byte[] coverData;
    /**
     * When true, onCoverModeResult writes coverData to the cover directory if the mode is custom;
     * after any successful mode change it is reset to false.
     */
    private boolean saveCover;
    private int coverMode;

    public CoverPresenter(Activity activity, CoverView view, Device device) {
        this.activity = activity;
        this.view = view;
        this.device = device;
    }

    /**
     * The mode and flag are stored before the request goes out because onCoverModeResult reads
     * them to decide what to save and which mode to write to the device record.
     */
    public void requestCoverMode(int coverMode, boolean saveCover) {
        this.coverMode = coverMode;
        this.saveCover = saveCover;
        JSONObject jsonObject = DeviceJsonUtil.buildCoverModeJson(coverMode);
        DeviceManager.getInstance().setCoverMode(device.getSN(), this, jsonObject.toString());
    }

    public void uploadCover(String path, byte[] data) {
        view.showLoading();
        DeviceManager.getInstance().uploadCover(this, path, data);
        coverData = data;
    }

    @Override
    public void onCoverUploadResult(int result) {
        // Any code other than 20000 ends the flow here: the failure text is shown together with
        // the code and the stored bytes are dropped.
        if (result == 20000) {
            // the uploaded picture becomes the device's custom cover
            requestCoverMode(AppConstant.COVER_MODE_CUSTOM, true);
        } else {
            view.onLoadFailed();
            view.onSizeChanged(R.string.device_setting_cover_upload_fail, result);
            coverData = null;
        }
    }

    @Override
    public void onCoverModeResult(int result) {
        view.onLoadFailed();
        if (result == 20000) {
            if (coverMode == AppConstant.COVER_MODE_CUSTOM && saveCover) {
                // The bitmap is saved under the device serial number, so every save for the same
                // device uses the same name.
                Bitmap bitmap = BitmapFactory.decodeByteArray(coverData, 0, coverData.length);
                CommonHelper.saveBitmapWithName(StorageUtils.getCoverDir(), device.getSN(), bitmap);
                EventBus.getDefault().post(new CoverChangedEvent(AppConstant.EVENT_DEVICE_COVER_CHANGED) {
                });
            }
            saveCover = false;
            // The local record changes only after the device accepted the mode; the view is
            // refreshed and the activity finishes.
            device.setDevCoverMode(coverMode);
            com.mm.android.logic.db.DeviceManager.getInstance().update(device);
            view.updateCover(device);
            activity.finish();
        } else {
            // On a failed mode change the activity stays open and saveCover keeps its value, so a
            // later success can still save the picture.
            view.onSizeChanged(R.string.device_setting_cover_upload_fail, result);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.title_left:
                this.view.onBack();
                break;
            case R.id.device_settings_cover_photo:
                // The option numbers 4, 3, 2 and 1 are passed to the view unchanged, together with
                // the activity.
                this.view.onSelectOption(activity, 4);
                break;
            case R.id.device_settings_cover_snapshot:
                this.view.onSelectOption(activity, 3);
                break;
            case R.id.cover_custom_layout:
                this.view.onSelectOption(activity, 2);
                break;
            case R.id.auto_snapshot:
                this.view.onSelectOption(activity, 1);
                break;
        }
    }

}
