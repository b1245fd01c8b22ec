package com.mm.android.environment;

import android.os.Handler;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryRequest;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A channel's records: the public cloud's (over CloudApi) and the device's storage card (over the
 * device SDK), and deleting cloud records. Each call runs in the background and answers its
 * handler: what 1 with the result in obj, or what 2 with the error code in arg1.
 */
public class RecordService {
    public static final int PAGE = 30;
    private static final int TIMEOUT = 10000;
    private static final int MAX_DEVICE_RECORDS = 100;

    /** The newest PAGE cloud records of the request's span (newest first). */
    public void queryPublicCloudRecords(final RecordQueryRequest req, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return queryCloud(req.getDeviceSn(), String.valueOf(req.getChannelIndex()), req.getStartTime(), req.getEndTime(), PAGE);
            }
        });
    }

    /** The cloud record of the request's alarm message (messageId) as a VideoMessageInfo; a record id of 0 when it has none. */
    public void queryAlarmRecord(final RecordQueryRequest req, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                VideoMessageInfo info = new VideoMessageInfo();
                info.setId(req.getMessageId());
                info.setDeviceSnCode(req.getDeviceId());
                info.setChanneIndex(req.getChannelIndex());
                info.mRecordInfo = AppEnvironment.getRecordModule().queryAlarmRecord(req.getDeviceId(),
                        String.valueOf(req.getMessageId()), req.getRegion() == null ? "" : req.getRegion(), TIMEOUT);
                return info;
            }
        });
    }

    /** The records of the request's span from the device's card when the channel has no cloud storage opened, else from the cloud. */
    public void queryRecords(RecordQueryRequest req, RecordInfo.RecordEventType type, Handler handler, boolean cloudNotOpened) {
        if (req.getDeviceSn() == null) {
            req.setDeviceSn(req.getDeviceId());
        }
        if (cloudNotOpened) {
            queryLocalRecords(req, handler);
        } else {
            queryPublicCloudRecords(req, handler);
        }
    }

    /** Cloud records come in pages of PAGE (a full page means more may follow). */
    public int getCloudRecordPageSize() {
        return PAGE;
    }

    /** A device answers at most this many records a query. */
    public int getDeviceRecordPageSize() {
        return MAX_DEVICE_RECORDS;
    }

    /** This app's accounts have no private cloud: an empty list. */
    public void queryPrivateCloudRecords(RecordQueryRequest req, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() {
                return new ArrayList<RecordInfo>();
            }
        });
    }

    /** The device's storage-card records of the request's span, through its P2P login. */
    public void queryLocalRecords(final RecordQueryRequest req, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(req.getDeviceSn());
                if (login == null || login.loginHandle == 0) {
                    if (login != null) {
                        P2pLoginManager2.getInstance().release(login.loginKey);
                    }
                    throw new BusinessException(3009, "The device is offline");
                }
                try {
                    NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[MAX_DEVICE_RECORDS];
                    int n = INetSDK.QueryRecordFile(login.loginHandle, req.getChannelIndex(), 0,
                            netTime(req.getStartTime()), netTime(req.getEndTime()), found, 5000);
                    if (n < 0) {
                        throw new BusinessException(INetSDK.GetLastError(), "Query failed");
                    }
                    List<RecordInfo> list = new ArrayList<>();
                    // The records are encrypted as the device is (its video encryption).
                    UniDeviceInfo device = AppEnvironment.getDeviceService().getDevice(req.getDeviceSn());
                    for (int i = 0; i < n; i++) {
                        RecordInfo r = new RecordInfo();
                        r.setType(RecordInfo.RecordType.DeviceLocal);
                        r.setEncryptMode(device == null ? 0 : device.getEncryptMode());
                        r.setDeviceSnCode(req.getDeviceSn());
                        r.setChannelIndex(String.valueOf(req.getChannelIndex()));
                        r.setStartTime(millis(found[i].starttime));
                        r.setEndTime(millis(found[i].endtime));
                        r.setId(r.getStartTime());
                        r.setUuid(req.getDeviceSn() + "$" + req.getChannelIndex() + "$" + r.getStartTime());
                        list.add(r);
                    }
                    return list;
                } finally {
                    P2pLoginManager2.getInstance().release(login.loginKey);
                }
            }
        });
    }

    /** Deletes the records from the cloud; obj true when the cloud removed them. */
    public void deleteRecords(List<RecordInfo> records, final String deviceSn, String channelIndex,
                              RecordInfo.RecordEventType type, Handler handler) {
        final List<Long> ids = new ArrayList<>();
        for (RecordInfo r : records) {
            ids.add(r.getId());
        }
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return CloudApi.call("record.DeleteCloudRecords", TIMEOUT, "deviceId", deviceSn, "recordIds", ids).optBoolean("result");
            }
        });
    }

    /** Deletes the channel's cloud records that start between startTime and endTime. */
    public void deleteRecordsByTime(final String deviceSn, final String channelIndex, RecordInfo.RecordEventType type,
                                    final long startTime, final long endTime, Handler handler) {
        BackgroundCall.run(handler, new BackgroundCall.Call() {
            @Override
            public Object run() throws BusinessException {
                return CloudApi.call("record.DeleteCloudRecordsByTime", TIMEOUT, "deviceId", deviceSn, "channelId", channelIndex,
                        "beginTime", startTime, "endTime", endTime).optBoolean("result");
            }
        });
    }

    static List<RecordInfo> queryCloud(String deviceSn, String channelIndex, long begin, long end, int count) throws BusinessException {
        JSONArray a = CloudApi.call("record.QueryCloudRecords", TIMEOUT, "deviceId", deviceSn, "channelId", channelIndex,
                "beginTime", begin, "endTime", end, "count", count).optJSONArray("records");
        List<RecordInfo> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            RecordInfo r = new RecordInfo();
            r.setType(RecordInfo.RecordType.PublicCloud);
            r.setId(o.optLong("recordId"));
            r.setDeviceSnCode(o.optString("deviceId"));
            r.setChannelIndex(o.optString("channelId"));
            r.setUuid(r.getDeviceSnCode() + "$" + r.getChannelIndex() + "$" + r.getId());
            r.setStartTime(o.optLong("beginTime"));
            r.setEndTime(o.optLong("endTime"));
            r.setSize(o.optLong("size"));
            r.setRegion(o.optString("region"));
            r.setCloudUrl(o.optString("url"));
            r.setBackgroudThumbUrl(o.optString("thumbUrl"));
            r.setEncryptMode(o.optInt("encryptMode"));
            r.setEventType("alarm".equals(o.optString("type")) ? RecordInfo.RecordEventType.CloudAlarmMsg : RecordInfo.RecordEventType.CloudVideoMsg);
            list.add(r);
        }
        return list;
    }

    private static NET_TIME netTime(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    private static long millis(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.set((int) t.dwYear, (int) t.dwMonth - 1, (int) t.dwDay, (int) t.dwHour, (int) t.dwMinute, (int) t.dwSecond);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
