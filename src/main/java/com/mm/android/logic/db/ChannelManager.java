package com.mm.android.logic.db;

import java.util.List;

/** The stored channels of the account's devices, keyed by device SN and channel number. */
public class ChannelManager {
    private static ChannelManager instance;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public Channel getChannel(String sn, int num) {
        return DbInitializer.first(DbInitializer.CHANNEL, sn, String.valueOf(num));
    }

    public Channel getChannelById(int id) {
        for (Object o : DbInitializer.query(DbInitializer.CHANNEL, null, null)) {
            Channel channel = (Channel) o;
            if (channel.getId() == id) {
                return channel;
            }
        }
        return null;
    }

    public List<Channel> getChannels(String sn) {
        return DbInitializer.query(DbInitializer.CHANNEL, sn, null);
    }

    public int getChannelCount(String sn) {
        return getChannels(sn).size();
    }

    /** The stored name of the channel, or "" if it is not stored. */
    public String getChannelName(String sn, int num) {
        Channel channel = getChannel(sn, num);
        return channel == null || channel.getName() == null ? "" : channel.getName();
    }

    /** Adds the channel or replaces the stored one with the same device SN and number. */
    public void updateChannel(Channel channel) {
        DbInitializer.put(DbInitializer.CHANNEL, channel.getDeviceSN(), String.valueOf(channel.getNum()), channel);
    }

    public void updateAlarmTypes(String sn, int num, List<String> alarmTypes) {
        Channel channel = getChannel(sn, num);
        if (channel != null) {
            channel.setAlarmTypes(alarmTypes);
            updateChannel(channel);
        }
    }

    public void deleteChannel(String sn, int num) {
        DbInitializer.delete(DbInitializer.CHANNEL, sn, String.valueOf(num));
    }

    public void reset() {
        instance = null;
    }
}
