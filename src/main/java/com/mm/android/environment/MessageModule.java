/*
 * On a new thread, asks the cloud for the messages recorded with an accessory's alarm. Each JSON
 * message is mapped to an AlarmEntry, and exactly one Message goes to the handler once the call
 * ends with a result or a BusinessException.
 */
package com.mm.android.environment;

import android.os.Message;

import com.mm.android.mobilecommon.entity.alarm.AlarmEntry;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.handler.BaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Cloud calls about accessory alarms, answered to a BaseHandler: what 1 with obj, else what 0 and arg1 = code. */
public class MessageModule {

    /** The camera alarms recorded with an accessory's alarm (gateway, accessory, message id), as a List of AlarmEntry. */
    public void queryLinkageAlarms(final String gatewayId, final String apId, final String messageId, final BaseHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A message from obtain() starts with what 0. On failure, what stays 0 and only
                // arg1 is set to the error code.
                Message msg = Message.obtain();
                try {
                    // Long.parseLong throws NumberFormatException for a non-numeric messageId.
                    // Only BusinessException is caught below, so in that case the thread ends
                    // before any message is sent.
                    JSONArray a = CloudApi.call("message.GetLinkageMessages", 15000, "deviceId", gatewayId, "channelId", apId,
                            "messageId", Long.parseLong(messageId)).optJSONArray("messages");
                    List<AlarmEntry> list = new ArrayList<>();
                    // A missing "messages" array gives an empty list with what 1.
                    for (int i = 0; a != null && i < a.length(); i++) {
                        JSONObject o = a.optJSONObject(i);
                        AlarmEntry e = new AlarmEntry();
                        // The alarm id and the message id both take the message's "id".
                        e.setAlarmId(o.optString("id"));
                        e.setMessageId(o.optString("id"));
                        e.setDeviceId(o.optString("deviceId"));
                        e.setDeviceName(o.optString("name"));
                        // A message without a channelId is given channel "0".
                        e.setChannelId(o.optString("channelId", "0"));
                        e.setAlarmType(o.optString("alarmMessageType"));
                        e.setAlarmTime(o.optLong("time"));
                        e.setThumbUrl(o.optString("thumbUrl"));
                        list.add(e);
                    }
                    msg.what = 1;
                    msg.obj = list;
                } catch (BusinessException e) {
                    msg.arg1 = e.errorCode;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
}
