/*
 * Wraps the cloud's message methods. Each one calls CloudApi.call with a method name, a timeout
 * and alternating key/value parameters. Most list queries go through list(), which reads the
 * "messages" array and parses each element with CloudApi.parse. Video messages are mapped field by
 * field so that each one carries a RecordInfo. Delete and mark-read calls return the cloud's
 * "result" flag. Every method passes BusinessException up to its caller except markRead, which
 * turns it into false.
 */
package com.mm.android.environment;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessageGroup;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniPushCenterMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's cloud messages (alarm, video, system, notice, personal, linkage and push-centre
 * messages) over CloudApi. Pages run newest first: nextId is the id of the last message already
 * held (-1 for the first page), and a page holds at most count messages.
 */
public class MessageService {

    public List<VideoMessageInfo> getVideoMessages(long nextId, String snCode, String channel, int count, int timeout) throws BusinessException {
        // The parameters after the timeout are key/value pairs: "deviceId" takes snCode,
        // "channelId" takes channel, and so on.
        JSONArray a = CloudApi.call("message.GetVideoMessages", timeout, "deviceId", snCode, "channelId", channel,
                "nextId", nextId, "count", count).optJSONArray("messages");
        List<VideoMessageInfo> list = new ArrayList<>();
        // When "messages" is missing, optJSONArray gives null and the loop yields an empty list.
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            VideoMessageInfo m = new VideoMessageInfo();
            m.setId(o.optLong("id"));
            m.setDeviceSnCode(o.optString("deviceId"));
            // optInt gives 0 when channelId is missing or not a number.
            m.setChanneIndex(o.optInt("channelId"));
            m.setTime(o.optLong("time"));
            m.setRead(o.optBoolean("read"));
            m.mChannelName = o.optString("name");
            m.mPicUrl = o.optString("picture");
            // The record takes the message's device and its channel as a decimal string, for
            // example channel 3 becomes "3".
            m.mRecordInfo = new RecordInfo();
            m.mRecordInfo.setId(o.optLong("recordId"));
            m.mRecordInfo.setDeviceSnCode(m.getDeviceSnCode());
            m.mRecordInfo.setChannelIndex(String.valueOf(m.getChanneIndex()));
            list.add(m);
        }
        return list;
    }

    public boolean deleteVideoMessages(List<Long> ids, int timeout) throws BusinessException {
        // optBoolean gives false when the reply has no "result".
        return CloudApi.call("message.DeleteVideoMessages", timeout, "messageIds", ids).optBoolean("result");
    }

    public List<UniSystemMessageInfo> getSystemMessages(long nextId, int count, int timeout) throws BusinessException {
        return list("message.GetSystemMessages", UniSystemMessageInfo.class, timeout, "nextId", nextId, "count", count);
    }

    public List<UniSystemMessageInfo> getNoticeMessages(long nextId, int count, int timeout) throws BusinessException {
        return list("message.GetNoticeMessages", UniSystemMessageInfo.class, timeout, "nextId", nextId, "count", count);
    }

    /** One system message; the cloud marks it read. */
    public UniSystemMessageInfo getSystemMessage(long id, int timeout) throws BusinessException {
        return CloudApi.parse(CloudApi.call("message.GetSystemMessage", timeout, "messageId", id), UniSystemMessageInfo.class);
    }

    public List<UniUserPushMessageInfo> getUserPushMessages(long nextId, int count, int timeout) throws BusinessException {
        return list("message.GetUserPushMessages", UniUserPushMessageInfo.class, timeout, "nextId", nextId, "count", count);
    }

    /** One personal message; the cloud marks it read. */
    public UniUserPushMessageInfo getUserPushMessage(long id, int timeout) throws BusinessException {
        return CloudApi.parse(CloudApi.call("message.GetUserPushMessage", timeout, "messageId", id), UniUserPushMessageInfo.class);
    }

    /** The alarms of a device channel between begin and end (ms), newest first. */
    public List<UniAlarmMessageInfo> getAlarmMessages(String snCode, String channel, long begin, long end, int count, int timeout) throws BusinessException {
        // Unlike the other list queries, this one is bounded by the begin and end times instead of
        // nextId.
        return list("message.GetAlarmMessages", UniAlarmMessageInfo.class, timeout, "deviceId", snCode, "channelId", channel,
                "beginTime", begin, "endTime", end, "count", count);
    }

    public boolean deleteAlarmMessages(List<Long> ids, int timeout) throws BusinessException {
        return CloudApi.call("message.DeleteAlarmMessages", timeout, "messageIds", ids).optBoolean("result");
    }

    /** Marks alarm messages of a child (channel, box child or accessory, by ChildType ordinal) read; false when the cloud refused. */
    public boolean markRead(int childType, List<Long> ids) {
        try {
            // Uses a fixed timeout of 10000 instead of one from the caller. childType is passed
            // through as the ordinal number.
            return CloudApi.call("message.MarkRead", 10000, "childType", childType, "messageIds", ids).optBoolean("result");
        } catch (BusinessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The messages that other devices recorded with the alarm of this device channel. */
    public List<UniLinkageMessageInfo> getLinkageMessages(String snCode, String channel, long messageId, int timeout) throws BusinessException {
        return list("message.GetLinkageMessages", UniLinkageMessageInfo.class, timeout, "deviceId", snCode, "channelId", channel,
                "messageId", messageId);
    }

    public List<UniPushCenterMessageInfo> getPushCenterMessages(List<String> msgTypes, int timeout) throws BusinessException {
        return list("message.GetPushCenterMessages", UniPushCenterMessageInfo.class, timeout, "msgTypes", msgTypes);
    }

    public List<UniChannelLatestMessageInfo> getChannelLatestMessages(List<ChannelMessageGroup> groups, int timeout) throws BusinessException {
        // Only the device id of each group is sent, in group order, and duplicates are kept.
        List<String> ids = new ArrayList<>();
        for (ChannelMessageGroup g : groups) {
            ids.add(g.getDeviceId());
        }
        return list("message.GetChannelLatestMessages", UniChannelLatestMessageInfo.class, timeout, "deviceIds", ids);
    }

    private static <T> List<T> list(String method, Class<T> type, int timeout, Object... params) throws BusinessException {
        // This one helper serves every message type whose reply carries its items in a "messages"
        // array.
        JSONArray a = CloudApi.call(method, timeout, params).optJSONArray("messages");
        List<T> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            // Each element is parsed into the class given by type, so one helper fills every
            // message entity type.
            list.add(CloudApi.parse(a.optJSONObject(i), type));
        }
        return list;
    }
}
