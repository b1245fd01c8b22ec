/*
 * queryChannels walks the device's channels on the IO scheduler. For each channel it records in
 * AccountPrefs whether the channel has the "SmartTrack" ability, and for supported ones whether
 * the cloud setting is on. It then gives the view the numbers of the supported channels.
 * setSmartTrack sends one switch for one channel and tells the view the new state only on success.
 * Both paths dismiss the progress dialog on the main thread, whether they succeed or fail.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.view.View;

import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devices.setting.view.contract.SmartTrackView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Smart tracking per channel: the channels with the "SmartTrack" ability and their switch, kept in
 * the cloud as the channel's "smartTrack" setting and cached in AccountPrefs.
 */
public class SmartTrackPresenter extends BasePresenter {
    private final SmartTrackView view;
    private final String sn;

    public SmartTrackPresenter(SmartTrackView view, String sn) {
        this.view = view;
        this.sn = sn;
    }

    public void queryChannels() {
        Observable.fromCallable(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws BusinessException {
                Device device = DeviceManager.getInstance().getDeviceBySN(sn);
                List<Integer> valid = new ArrayList<>();
                for (Channel channel : ChannelManager.getInstance().getChannels(sn)) {
                    // Each channel's support flag is written, false included, so a channel without
                    // the ability is stored as unsupported.
                    boolean supported = CommonHelper.hasAbility(device, channel, "SmartTrack");
                    AccountPrefs.setSmartTrackSupported(sn, channel.getNum(), supported);
                    if (supported) {
                        valid.add(channel.getNum());
                        AccountPrefs.setSmartTrackEnabled(sn, channel.getNum(),
                                Boolean.TRUE.equals(DeviceApiImpl.getSetting(sn, channel.getNum(), "smartTrack")));
                    }
                }
                // The list holds channel numbers, not positions: with channels 0 and 2 supported,
                // the view gets [0, 2].
                return valid;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<Integer>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressDialog();
                view.showToast(R.string.common_network_exception);
            }

            @Override
            public void onNext(List<Integer> valid) {
                view.dismissProgressDialog();
                view.refreshChannels(valid);
            }
        });
    }

    public void setSmartTrack(final int channelId, final boolean enable) {
        HashMap<String, Boolean> switches = new HashMap<>();
        switches.put("smartTrack", enable);
        new DeviceApiImpl().setSwitches(sn, channelId, switches).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgressDialog();
                view.showToast(R.string.common_network_exception);
            }

            @Override
            public void onNext(Integer result) {
                view.dismissProgressDialog();
                // Any result other than DeviceApiImpl.SUCCESS leaves the view's state as it was
                // and shows a save failure.
                if (result == DeviceApiImpl.SUCCESS) {
                    view.onChannelToggled(channelId, enable);
                } else {
                    view.showToast(R.string.common_msg_save_cfg_failed);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.title_left) {
            view.closeActivity();
        }
    }
}
