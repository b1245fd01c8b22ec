/*
 * Runs on its own thread once start is called: one cloud call sets the channel's motion-alarm
 * subscription, then the channel's stored alarm-type list is rewritten and one of two listener
 * calls is posted to the main looper. The cancelled flag is volatile because cancel and run are
 * called on different threads. It is checked only when a result is posted, so a task cancelled
 * mid-run still makes the cloud call and updates the stored list.
 */
package com.mm.android.easy4ip.devices.homepage.task;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.easy4ip.devices.homepage.listener.DeviceCoverListener;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a channel's motion-alarm subscription on or off in the cloud, stores the new state with
 * the channel and reports to the listener on the main thread. A cancelled task reports nothing.
 */
public class CoverSnapTask implements Runnable {

    /**
     * Both the alarm type sent to the cloud and the entry kept in or dropped from the channel's
     * stored alarm-type list, so the stored list tracks the subscription.
     */
    private static final String MOTION_ALARM = "VideoMotion";
    private final Device device;
    private final int channelNum;
    private final boolean bToOff;
    private final DeviceCoverListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public CoverSnapTask(Device device, int channelNum, boolean bToOff, List<Channel> channels, DeviceCoverListener listener) {
        this.device = device;
        this.channelNum = channelNum;
        this.bToOff = bToOff;
        this.listener = listener;
    }

    public void start() {
        new Thread(this).start();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // If the cloud call throws BusinessException, the stored list is not touched and only the
        // error is posted.
        try {
            // enable is the inverse of bToOff: turning the alarm off sends false, turning it on
            // sends true.
            CloudApi.call("device.SetAlarmSubscription", 10000, "deviceId", device.getSN(), "channelId",
                    String.valueOf(channelNum), "alarmType", MOTION_ALARM, "enable", !bToOff);
            Channel channel = ChannelManager.getInstance().getChannel(device.getSN(), channelNum);
            // A new list is built so the stored list is not edited in place; a missing channel, or
            // a channel with no alarm types, starts from an empty list.
            List<String> types = channel == null || channel.getAlarmTypes() == null
                    ? new ArrayList<String>() : new ArrayList<>(channel.getAlarmTypes());
            // Remove, then add back only when turning on: [X, VideoMotion] becomes [X] when
            // turning off and [X, VideoMotion] when turning on, so repeating a toggle does not
            // stack entries.
            types.remove(MOTION_ALARM);
            if (!bToOff) {
                types.add(MOTION_ALARM);
            }
            ChannelManager.getInstance().updateAlarmTypes(device.getSN(), channelNum, types);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSubscribeChanged(bToOff);
                }
            });
        } catch (final BusinessException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.showErrorAndRefresh(R.string.preview_subscription_fail, e.errorCode);
                }
            });
        }
    }

    /**
     * Results go through the main-looper handler so listener calls run on the UI thread; a result
     * posted just before cancel is still delivered.
     */
    private void post(Runnable result) {
        if (!cancelled) {
            handler.post(result);
        }
    }
}
