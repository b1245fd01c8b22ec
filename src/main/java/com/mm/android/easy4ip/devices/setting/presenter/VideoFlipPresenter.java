/*
 * Toggles image flip for one channel of a device and reports the outcome to a VideoFlipView.
 * saveFlip records the channel and the requested state, then either writes a new VideoInOptions
 * config directly or, for devices that are not platform 2, reads the current options through
 * resultSubscriber, sets bFlip and writes them back. Both paths end in optionsSubscriber, which
 * maps the PaaS success code to 0 and calls showSaveResult. channelIndex and flipState carry the
 * request between these steps, so a second saveFlip call before the first completes changes the
 * values the first one uses.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devicemanager.entity.ConfigPack;
import com.mm.android.easy4ip.devices.setting.view.contract.VideoFlipView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

import rx.Subscriber;

public class VideoFlipPresenter extends BasePresenter {
    /**
     * Handles the write result; onLoadFinished runs first on every path, including an unknown
     * interface type.
     */
    Subscriber<Integer> optionsSubscriber = new Subscriber<Integer>() {
        public void handleResult(Integer integer) {
            VideoFlipPresenter.this.view.onLoadFinished();
            switch (VideoFlipPresenter.this.deviceManager.getInterfaceType()) {
                case PAAS_TYPE:
                    // PaaS reports success as 20000
                    if (integer.intValue() == 20000) {
                        // Mapping 20000 to 0 lets showSaveResult apply one rule in which only 0
                        // means success; any other PaaS code passes through unchanged as an error.
                        integer = Integer.valueOf(0);
                    }
                    VideoFlipPresenter.this.showSaveResult(integer);
                    return;
                case SDK_TYPE:
                    VideoFlipPresenter.this.showSaveResult(integer);
                    return;
                default:
                    return;
            }
        }

        public void onError(Throwable e) {
            VideoFlipPresenter.this.view.onLoadFinished();
            // Errors from the stream are reported to the view with code -1.
            VideoFlipPresenter.this.view.onFlipRangeChanged(R.string.common_msg_save_cfg_failed, -1);
        }

        public void onCompleted() {
        }

        public void onNext(Integer value) {
            handleResult(value);
        }
    };
    /**
     * Gets the options read by saveFlip. Only error code 0 with CFG_VIDEO_IN_OPTIONS data goes on
     * to the write, which sends back every field as read and changes only bFlip.
     */
    Subscriber<ConfigPack> resultSubscriber = new Subscriber<ConfigPack>() {
        public void handleResult(ConfigPack result) {
            if (result.getErrorCode() == 0 && (result.getData() instanceof CFG_VIDEO_IN_OPTIONS)) {
                CFG_VIDEO_IN_OPTIONS videoInOptions = (CFG_VIDEO_IN_OPTIONS) result.getData();
                Log.i("yzy", "flip state :" + videoInOptions.bFlip);
                videoInOptions.bFlip = VideoFlipPresenter.this.flipState;
                ConfigPack setRequest = new ConfigPack();
                setRequest.setData(videoInOptions);
                setRequest.setConfigName("VideoInOptions");
                VideoFlipPresenter.this.deviceManager.setConfig(VideoFlipPresenter.this.device, VideoFlipPresenter.this.channelIndex, setRequest, VideoFlipPresenter.this.optionsSubscriber);
                return;
            }
            // A failed read ends the operation with the read's error code, and nothing is written.
            VideoFlipPresenter.this.view.onLoadFinished();
            VideoFlipPresenter.this.view.onFlipRangeChanged(R.string.common_msg_save_cfg_failed, result.getErrorCode());
        }

        public void onError(Throwable e) {
            VideoFlipPresenter.this.view.onLoadFinished();
            VideoFlipPresenter.this.view.onFlipRangeChanged(R.string.common_msg_save_cfg_failed, -1);
        }

        public void onCompleted() {
        }

        public void onNext(ConfigPack value) {
            handleResult(value);
        }
    };
    private Activity activity;
    /**
     * channelIndex and flipState hold the pending request from saveFlip until the subscriber
     * callbacks use them.
     */
    private int channelIndex;
    private Device device;
    private DeviceInterfaceManager deviceManager;
    private boolean flipState = false;
    private ArrayList<CFG_VIDEO_IN_OPTIONS> optionsList;
    private VideoFlipView view;

    public VideoFlipPresenter(Activity activity, Device device, ArrayList<CFG_VIDEO_IN_OPTIONS> optionsList, VideoFlipView view) {
        this.activity = activity;
        this.device = device;
        this.optionsList = optionsList;
        this.view = view;
        this.deviceManager = new DeviceInterfaceManager(device);
    }

    /**
     * A non-zero code is turned into text by ChannelNames.getErrorText. Only for code 0 is the
     * view told the channel's new flip state.
     */
    private void showSaveResult(Integer result) {
        if (result.intValue() != 0) {
            this.view.showToast(ChannelNames.getErrorText(result.intValue(), this.activity));
            return;
        }
        this.view.showToast(this.activity.getResources().getString(R.string.common_msg_save_cfg_success));
        this.view.onFlipUpdated(this.channelIndex, this.flipState);
    }

    public void saveFlip(int iChannelIndex) {
        this.channelIndex = iChannelIndex;
        // The requested state is the inverse of what the view shows; for example, a channel shown
        // as flipped is saved with bFlip false.
        this.flipState = !this.view.isFlipped(iChannelIndex);
        CFG_VIDEO_IN_OPTIONS videoInOptions = new CFG_VIDEO_IN_OPTIONS();
        ConfigPack setRequest = new ConfigPack();
        setRequest.setData(videoInOptions);
        setRequest.setConfigName("VideoInOptions");
        // Platform 2 devices take the flip directly; others have their current options read first.
        if (CommonHelper.isDevicePlatform2(this.device)) {
            videoInOptions.bFlip = this.flipState;
            this.deviceManager.setConfig(this.device, iChannelIndex, setRequest, this.optionsSubscriber);
            return;
        }
        // getConfig reuses the request pack, so the read targets VideoInOptions on the same
        // channel that the write-back will use.
        this.deviceManager.getConfig(this.device, iChannelIndex, setRequest, this.resultSubscriber);
    }

    /**
     * Only the left title button is handled, and it finishes the activity.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                this.activity.finish();
                return;
            default:
                return;
        }
    }
}
