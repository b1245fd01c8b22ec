package com.mm.android.easy4ip.message.helper;

import android.os.Bundle;

import com.mm.android.easy4ip.message.event.AlarmMessageEvent;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.db.ChannelManager;

import org.greenrobot.eventbus.EventBus;

/** What kind an alarm message is, and the alarm pages' events. */
public class AlarmMessageHelper {

    public static boolean isApMessage(BaseAlarmMessage message) {
        return message instanceof ApAlarmMessage;
    }

    public static boolean isGeneralMessage(BaseAlarmMessage message) {
        return message instanceof GeneralAlarmMessage;
    }

    /** Whether a camera alarm's channel is shown by its number: a device of several channels whose channel has no name. */
    public static boolean isChannelNumbered(BaseAlarmMessage message) {
        if (!isGeneralMessage(message)) {
            return false;
        }
        int num = ((GeneralAlarmMessage) message).getAlarmChannelId();
        String name = ChannelManager.getInstance().getChannelName(message.getAlarmDeviceId(), num);
        return ChannelManager.getInstance().getChannelCount(message.getAlarmDeviceId()) > 1 && (name == null || name.length() == 0);
    }

    /** 1 cloud video, 2 cloud picture, 3 both, 0 neither. */
    public static int getMessageType(GeneralAlarmMessage message) {
        boolean video = message.getVideos() != null && !message.getVideos().isEmpty();
        boolean picture = message.getPictures() != null && !message.getPictures().isEmpty();
        return video && picture ? 3 : video ? 1 : picture ? 2 : 0;
    }

    public static void postEvent(Bundle bundle, String code) {
        EventBus.getDefault().post(new AlarmMessageEvent(code, bundle));
    }
}
