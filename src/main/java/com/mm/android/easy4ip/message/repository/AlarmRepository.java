/*
 * Converts the cloud's alarm records into camera or accessory messages and hands them to screens
 * as RxJava observables. Every method but getAlarms does its work inside fromCallable, so no
 * request is sent until someone subscribes, on whatever scheduler the subscriber picks.
 * refreshAlarms and getDayAlarms both go through fetch. deleteAlarms edits the stored list, so
 * getAlarms stays in step without a new fetch.
 */
package com.mm.android.easy4ip.message.repository;

import android.content.Context;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.CloudResourceInfo;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.db.UserDbManager;
import com.mm.android.logic.params.AlarmTypeResolver;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The account's alarm messages from the cloud, as camera (GeneralAlarmMessage) and accessory
 * (ApAlarmMessage) messages, newest first. The list of all alarms is kept with the account
 * (UserDbManager) after a fetch, so getAlarms answers from it; refreshAlarms fetches anew and
 * flags devices with unread alarms.
 */
public class AlarmRepository {
    private static final int COUNT = 100;
    /**
     * Timeout in ms for every message-service call here, both fetching and deleting.
     */
    private static final int TIMEOUT = 15000;

    public Observable<List<BaseAlarmMessage>> getAlarms() {
        List<BaseAlarmMessage> cache = UserDbManager.getInstance().getAlarms();
        // A null store means nothing has been fetched yet, so this falls back to the network,
        // while an empty stored list is served as it is. The copy keeps callers from changing the
        // stored list.
        return cache != null ? Observable.just((List<BaseAlarmMessage>) new ArrayList<>(cache)) : refreshAlarms();
    }

    public Observable<List<BaseAlarmMessage>> refreshAlarms() {
        return Observable.fromCallable(new Callable<List<BaseAlarmMessage>>() {
            @Override
            public List<BaseAlarmMessage> call() throws Exception {
                // With an empty sn, fetch applies no device filter, so camera and accessory
                // messages are both kept.
                List<BaseAlarmMessage> list = fetch("", 0, 0, null);
                for (BaseAlarmMessage m : list) {
                    // For an accessory message the flagged id is the accessory's own id. Read
                    // messages never clear a flag here.
                    if (m.getChecked() == 0) {
                        AppUtils.setAlarmUnread(m.getAlarmDeviceId(), true);
                    }
                }
                // The list is stored before it is returned, so later getAlarms and deleteAlarms
                // calls see it.
                UserDbManager.getInstance().setAlarms(list);
                return new ArrayList<>(list);
            }
        });
    }

    /** The alarms of the message's device (or accessory) on the day (yyyy-MM-dd). */
    public Observable<List<BaseAlarmMessage>> getDayAlarms(final BaseAlarmMessage owner, final String day) {
        return Observable.fromCallable(new Callable<List<BaseAlarmMessage>>() {
            @Override
            public List<BaseAlarmMessage> call() throws Exception {
                long begin = TimeUtil.parseTime(day, "yyyy-MM-dd");
                boolean ap = owner instanceof ApAlarmMessage;
                String sn = ap ? ((ApAlarmMessage) owner).getAccessoryGatewayId() : owner.getAlarmDeviceId();
                // The window runs from the day's first to its last millisecond. For example, a
                // begin of 0 gives an end of 86,399,999. An accessory is looked up through its
                // gateway's serial and passes its own id as apId.
                return fetch(sn, begin, begin + 24 * 3600 * 1000L - 1, ap ? owner.getAlarmDeviceId() : null);
            }
        });
    }

    /** Deletes the messages in the cloud; true when it did. */
    public Observable<Boolean> deleteAlarms(final List<BaseAlarmMessage> alarms) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<Long> ids = new ArrayList<>();
                for (BaseAlarmMessage m : alarms) {
                    // A non-numeric message id makes Long.valueOf throw, which fails the call
                    // before any delete is sent.
                    ids.add(Long.valueOf(m.getAlarmMessageId()));
                }
                boolean done = AppEnvironment.getMessageService().deleteAlarmMessages(ids, TIMEOUT);
                List<BaseAlarmMessage> cache = UserDbManager.getInstance().getAlarms();
                // The list is changed only on success, so after a failed delete getAlarms still
                // shows those messages.
                if (done && cache != null) {
                    for (int i = cache.size() - 1; i >= 0; i--) {
                        if (ids.contains(Long.valueOf(cache.get(i).getAlarmMessageId()))) {
                            cache.remove(i);
                        }
                    }
                }
                return done;
            }
        });
    }

    /** Camera messages of the device, or with apId only that accessory's messages under the gateway sn. */
    private static List<BaseAlarmMessage> fetch(String sn, long begin, long end, String apId) throws BusinessException {
        Context context = AppEnvironment.getAppProvider().getContext();
        List<BaseAlarmMessage> list = new ArrayList<>();
        for (UniAlarmMessageInfo info : AppEnvironment.getMessageService().getAlarmMessages(sn, "", begin, end, COUNT, TIMEOUT)) {
            boolean fromAp = info.getAccessoryId() != null && info.getAccessoryId().length() > 0;
            // With a sn and no apId, accessory records are skipped. With an apId, any record whose
            // accessory id differs from it is skipped, camera records included. Because filtering
            // happens after the service returns, fewer than COUNT messages can result.
            if (sn.length() > 0 && (apId == null ? fromAp : !apId.equals(info.getAccessoryId()))) {
                continue;
            }
            BaseAlarmMessage m;
            if (fromAp) {
                ApAlarmMessage a = new ApAlarmMessage();
                ApInfo apInfo = ApInfoManager.getInstance().getApInfo(info.getDeviceId(), info.getAccessoryId());
                a.setAlarmDeviceId(info.getAccessoryId());
                a.setAccessoryGatewayId(info.getDeviceId());
                a.setApType(apInfo == null ? null : apInfo.getApType());
                a.setAlarmType(AlarmTypeResolver.getTypeCode(info.getAlarmMessageType()));
                a.setHasLinkage(info.getHasLinkage());
                m = a;
            } else {
                GeneralAlarmMessage g = new GeneralAlarmMessage();
                g.setAlarmDeviceId(info.getDeviceId());
                // A missing or empty child id means channel 0. Any other value that is not an int
                // makes parseInt throw, which fails the whole fetch.
                g.setAlarmChannelId(info.getChildId() == null || info.getChildId().length() == 0 ? 0 : Integer.parseInt(info.getChildId()));
                g.setAlarmThumb(info.getThumbUrl());
                // A positive record id becomes, as text, the verifier of the message's only video.
                if (info.getRecordId() > 0) {
                    CloudResourceInfo video = new CloudResourceInfo();
                    video.setVerifier(String.valueOf(info.getRecordId()));
                    g.getVideos().add(video);
                }
                for (int i = 0; info.getPicurlArray() != null && i < info.getPicurlArray().size(); i++) {
                    CloudResourceInfo picture = new CloudResourceInfo();
                    picture.setVerifier(info.getPicurlArray().get(i));
                    g.getPictures().add(picture);
                }
                m = g;
            }
            m.setAlarmId(String.valueOf(info.getId()));
            // deleteAlarms later parses this id back into a Long.
            m.setAlarmMessageId(String.valueOf(info.getId()));
            m.setAlarmDeviceName(info.getName());
            m.setAlarmTime(TimeUtil.convertTime(info.getTime()));
            m.setAlarmTypeStr(AlarmTypeResolver.getAlarmTypeName(context, info.getAlarmMessageType()));
            m.setChecked(info.isRead() ? 1 : 0);
            list.add(m);
        }
        return list;
    }
}
