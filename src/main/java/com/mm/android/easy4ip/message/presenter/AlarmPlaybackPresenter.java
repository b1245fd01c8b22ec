/*
 * Decides how to play back one alarm's recording, as a video, a picture or a direct device
 * playback, and resolves cloud URLs before handing them to the view. play chooses between
 * immediate device playback and dispatchPlayback. dispatchPlayback either starts a CloudUrlTask
 * from a resource verifier or, on the first pass, runs queryRecordInfo. queryRecordInfo zips a
 * record query and a picture-record query on a background thread, copies cloud record details onto
 * the message's first video, and feeds a status code into refreshSubscriber. refreshSubscriber
 * then calls dispatchPlayback again with refresh false, so the query runs at most once per play.
 * CloudUrlTask callbacks rely on the playVideo and playUrl fields set by startDownload.
 */
package com.mm.android.easy4ip.message.presenter;

import android.view.View;

import com.mm.android.easy4ip.devices.play.listener.PasswordResultListener;
import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.easy4ip.message.view.AlarmPlaybackView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.cloud.CloudUrlTask;
import com.mm.android.logic.db.CloudResourceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class AlarmPlaybackPresenter extends BasePresenter
        implements PasswordResultListener, CloudUrlTask.Callback {
    private AlarmPlaybackView view;
    private GeneralAlarmMessage alarmMessage;
    /**
     * Looked up once when the presenter is built; it is null when DeviceManager has no device with
     * the alarm's id.
     */
    private Device device;
    /**
     * Last URL resolved through CloudUrlTask; the video and image buttons reuse it, so it stays
     * null until a resolution succeeds.
     */
    private String videoUrl;
    /**
     * Verifier last handed to CloudUrlTask, kept so a failed resolution can open the password
     * dialog with it.
     */
    private String playUrl;
    /**
     * Chooses whether a resolved URL goes to playVideo or to showImage.
     */
    private boolean playVideo;

    public AlarmPlaybackPresenter(GeneralAlarmMessage message, AlarmPlaybackView view) {
        this.view = view;
        alarmMessage = message;
        device = DeviceManager.getInstance().getDeviceBySN(alarmMessage.getAlarmDeviceId());
    }

    /**
     * With refresh true, a message with no usable resource triggers queryRecordInfo instead of
     * showing anything; the query's result calls back here with refresh false, which ends in a
     * direct play or image view with an empty URL.
     */
    private void dispatchPlayback(GeneralAlarmMessage alarmMessage,boolean refresh) {
        if (alarmMessage != null) {
            if (CommonHelper.isDeviceTypeD(device)) {
                // For these devices the message type picks the resource: types 1 and 3 read the
                // first video's verifier, type 2 the first picture's, and any other type goes to
                // the record query or to the per-device playback type setting.
                int messageType = AlarmMessageHelper.getMessageType(alarmMessage);
                if (messageType == 1 || messageType == 3) {
                    CloudResourceInfo resourceInfo = alarmMessage.getVideos().get(0);
                    String verifier = resourceInfo.getVerifier();
                    startDownload(verifier, true);
                } else if (messageType == 2) {
                    CloudResourceInfo resource = alarmMessage.getPictures().get(0);
                    String verifier = resource.getVerifier();
                    startDownload(verifier, false);
                } else {
                    if (refresh) {
                        queryRecordInfo();
                        return;
                    }
                    if (AppUtils.getPlaybackType(alarmMessage.getAlarmDeviceId()).equals("picture")) {
                        view.showImage(alarmMessage, "");
                    } else {
                        view.playVideo(alarmMessage, "");
                    }
                }
            } else {
                // Other devices only look at videos; for example a message with one video resolves
                // that video's verifier, while one with none runs the record query on the first
                // pass and plays with an empty URL on the second.
                if (alarmMessage.getVideos() != null && alarmMessage.getVideos().size() > 0) {
                    CloudResourceInfo resource = alarmMessage.getVideos().get(0);
                    String verifier = resource.getVerifier();
                    startDownload(verifier, true);
                } else if (refresh) {
                    queryRecordInfo();
                } else {
                    view.playVideo(alarmMessage, "");
                }
            }
        }
    }

    public void play() {
        if (alarmMessage == null) {
            return;
        }
        // Platform 0 devices play straight away without any cloud lookup; an unknown device goes
        // through dispatchPlayback.
        if (device != null && device.getDevPlatform() == 0) {
            view.playVideo(alarmMessage, "");
        } else {
            dispatchPlayback(alarmMessage, true);
        }
    }

    /**
     * Overwrites playVideo and playUrl, so if a second call comes before the first task reports
     * back, both results use the newer settings.
     */
    private void startDownload(String url, boolean playVideo) {
        this.playVideo = playVideo;
        playUrl = url;
        CloudUrlTask task = new CloudUrlTask(this, playUrl,alarmMessage.getAlarmDeviceId());
        task.execute();
    }

    @Override
    public void onPlayUrlResult(int result, String url, String verifier) {
        // Result 0 is success; any other result asks for this device's password, passing the
        // verifier that failed.
        if (result == 0) {
            videoUrl = url;
            if (playVideo) {
                view.playVideo(alarmMessage, videoUrl);
            } else {
                view.showImage(alarmMessage, videoUrl);
            }
        } else {
            view.showPasswordDialog(alarmMessage.getAlarmDeviceId(), playUrl);
        }
    }

    @Override
    public void onPlayUrlStatus(boolean bOnline, String verifier, String url) {
        // Here the verifier argument, not url, becomes the playable address; an offline status
        // closes the page.
        if (bOnline) {
            videoUrl = verifier;
            if (playVideo) {
                view.playVideo(alarmMessage, videoUrl);
            } else {
                view.showImage(alarmMessage, videoUrl);
            }
        } else {
            this.view.closePage();
        }
    }

    public void unsubscribe() {
        // Unsubscribing also cancels every query subscription that queryRecordInfo added to this
        // subscriber.
        refreshSubscriber.unsubscribe();
    }

    /**
     * Serves both as the container for query subscriptions and as the handler that the query's
     * inner subscriber forwards to.
     */
    private Subscriber<Integer> refreshSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // A thrown error reports -1 to the view and does not go on to dispatch playback.
            view.showLoadError(-1);
        }

        @Override
        public void onNext(Integer errorCode) {
            onRefreshResult(errorCode);
        }

        private void onRefreshResult(Integer errorCode) {
            // When either query failed, the videos list is emptied so that the second dispatch
            // does not resolve a verifier from stale video entries.
            if (errorCode != 20000) {
                if (alarmMessage.getVideos() != null) {
                    alarmMessage.getVideos().clear();
                }
            }
            dispatchPlayback(alarmMessage,false);
        }
    };

    /**
     * Built when the presenter is created, before the constructor assigns alarmMessage, but the
     * body reads alarmMessage only when subscribed, and each subscription runs the query again.
     */
    private Observable<BaseResponse<RecordInfo>> recordInfoObservable = Observable.create(new Observable.OnSubscribe<BaseResponse<RecordInfo>>() {
        @Override
        public void call(Subscriber<? super BaseResponse<RecordInfo>> subscriber) {
            fetchRecordInfo(subscriber);
        }

        private void fetchRecordInfo(Subscriber<? super BaseResponse<RecordInfo>> subscriber) {
            BaseResponse<RecordInfo> baseResponse = new BaseResponse();
            RecordInfo recordInfo = null;
            try {
                // A BusinessException is turned into a response carrying its error code and
                // emitted as a normal value, not through onError, so zip still receives a value
                // from this source.
                recordInfo = AppEnvironment.getRecordModule().queryAlarmRecord(alarmMessage.getAlarmDeviceId(), alarmMessage.getAlarmId(), "", 15000);
            } catch (BusinessException e) {
                e.printStackTrace();
                baseResponse.setResult(e.errorCode);
                subscriber.onNext(baseResponse);
                subscriber.onCompleted();
                return;
            }
            // 20000 marks success even if the module returned a null record.
            baseResponse.setResult(20000);
            baseResponse.setData(recordInfo);
            subscriber.onNext(baseResponse);
            subscriber.onCompleted();
        }
    });

    private Observable<BaseResponse<GeneralAlarmMessage>> picRecordObservable = Observable.create(new Observable.OnSubscribe<BaseResponse<GeneralAlarmMessage>>() {
        @Override
        public void call(Subscriber<? super BaseResponse<GeneralAlarmMessage>> subscriber) {
            fetchPicRecordInfo(subscriber);
        }

        private void fetchPicRecordInfo(Subscriber<? super BaseResponse<GeneralAlarmMessage>> subscriber) {
            BaseResponse<GeneralAlarmMessage> baseResponse = new BaseResponse();
            // Runs synchronously on the subscribing thread; the channel id is sent as a decimal
            // string.
            String pictrueRecordInfo = Easy4IpComponentApi.instance().QueryPicRecordInfo(alarmMessage.getAlarmDeviceId()
                    , String.valueOf(alarmMessage.getAlarmChannelId()), alarmMessage.getAlarmId(), "");
            int resultCode = ChannelParser.parseResultCode(pictrueRecordInfo);
            baseResponse.setResult(resultCode);
            // Only a success reply is parsed, and the parse writes into alarmMessage itself; the
            // message is returned as data in either case.
            if (resultCode == 20000) {
                ChannelParser.parsePicRecordInfo(alarmMessage, pictrueRecordInfo);
            }
            baseResponse.setData(alarmMessage);
            subscriber.onNext(baseResponse);
            subscriber.onCompleted();
        }
    });

    private void queryRecordInfo() {
        if (alarmMessage == null || alarmMessage.getAlarmId() == null
                || alarmMessage.getAlarmId().length() == 0) {
            return;
        }
        view.showLoading();
        // Both queries must succeed before the first video gets the cloud record details
        Observable<Integer> result = Observable.zip(recordInfoObservable, picRecordObservable, new Func2<BaseResponse<RecordInfo>, BaseResponse<GeneralAlarmMessage>, Integer>() {
            @Override
            public Integer call(BaseResponse<RecordInfo> recordInfoBaseResponse, BaseResponse<GeneralAlarmMessage> generalAlarmMessageBaseResponse) {
                return combineResults(recordInfoBaseResponse, generalAlarmMessageBaseResponse);
            }

            // Returns 20000 when both results are 20000, even if no record or video was there to
            // update, and -1 otherwise. For example, results 20000 and 20000 with a record and one
            // video copy the region, cloud URL, record id and device id onto that video, while
            // 20000 and any other code give -1.
            private Integer combineResults(BaseResponse<RecordInfo> recordInfoBaseResponse, BaseResponse<GeneralAlarmMessage> generalAlarmMessageBaseResponse) {
                int recordInfoResult = recordInfoBaseResponse.getResult();
                int picInfoResult = generalAlarmMessageBaseResponse.getResult();
                if (recordInfoResult == 20000
                        && picInfoResult == 20000) {
                    RecordInfo recordInfo = recordInfoBaseResponse.getData();
                    if (recordInfo != null && alarmMessage != null
                            && alarmMessage.getVideos() != null && alarmMessage.getVideos().size() > 0) {
                        alarmMessage.getVideos().get(0).setRegion(recordInfo.getRegion());
                        alarmMessage.getVideos().get(0).setRecordPath(recordInfo.getCloudUrl());
                        alarmMessage.getVideos().get(0).setRecordId(recordInfo.getId());
                        alarmMessage.getVideos().get(0).setDeviceSn(alarmMessage.getAlarmDeviceId());
                    }
                    return 20000;
                }
                return -1;
            }
        });
        // Both sources are synchronous, so zip runs them one after the other on the one new
        // thread; the combined code is then delivered on the main thread and forwarded to
        // refreshSubscriber.
        refreshSubscriber.add(result.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                refreshSubscriber.onError(e);
            }

            @Override
            public void onNext(Integer errorCode) {
                refreshSubscriber.onNext(errorCode);
            }
        }));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.message_playback_video:
                // Both buttons reuse the last resolved URL, which is null before any resolution
                // has succeeded.
                this.view.playVideo(alarmMessage, videoUrl);
                break;
            case R.id.message_playback_image:
                this.view.showImage(alarmMessage, videoUrl);
                break;
            case R.id.message_playback_goto_preview:
                this.view.gotoPreview(alarmMessage);
                // falls through to close this page
            case R.id.message_playback_back:
                this.view.closePage();
                break;
            default:
                break;
        }
    }
}
