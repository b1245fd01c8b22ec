package com.mm.android.logic.buss.playback;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Searches a channel's storage-card records from start to end over the device's P2P login and
 * hands them to the listener on the main thread, with tag 0 (found), -2147483624 (none) or the
 * device's error; targetIndex is the window searched for. Records reaching past start or end
 * are cut to the range.
 */
public class PlaybackTask extends AsyncTask<String, Void, List<NET_RECORDFILE_INFO>> {
    public static final int NO_RECORD = -2147483624;
    private static final int MAX_RECORDS = 1024;

    public interface RecordSearchListener {
        void onRecordFound(int tag, int windowIndex, Device device, Channel channel, List<NET_RECORDFILE_INFO> recordFileList,
                           int recordServer, int recordType, int targetIndex);
    }

    public Channel channel;
    private final int windowIndex, playbackType, recordType;
    private final Device device;
    private final NET_TIME start, end;
    private final RecordSearchListener listener;
    private int tag;

    public PlaybackTask(int windowIndex, Device device, Channel channel, NET_TIME start, NET_TIME end, int recordType,
                        RecordSearchListener listener, boolean fromCloud) {
        this(windowIndex, device, channel, start, end, 0, listener, recordType, fromCloud);
    }

    public PlaybackTask(int windowIndex, Device device, Channel channel, NET_TIME start, NET_TIME end, int playbackType,
                        RecordSearchListener listener, int recordType, boolean fromCloud) {
        this.windowIndex = windowIndex;
        this.device = device;
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.playbackType = playbackType;
        this.listener = listener;
        this.recordType = recordType;
    }

    @Override
    protected List<NET_RECORDFILE_INFO> doInBackground(String... params) {
        P2pLoginInfo login = PlayBusiness.getInstance().getP2pLoginInfo(device);
        if (login == null) {
            tag = -1;
            return null;
        }
        try {
            NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[MAX_RECORDS];
            // Record types here: -1 or 0 all, 1 normal... as the screens pass them; the device takes 0 for all.
            int n = login.loginHandle == 0 ? -1 : INetSDK.QueryRecordFile(login.loginHandle, channel.getNum(),
                    Math.max(0, recordType), start, end, found, 5000);
            tag = n > 0 ? 0 : n == 0 ? NO_RECORD : INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
            if (n > 0) {
                // The records are the range played: the first starts no earlier than start (a seek
                // inside a record plays from there), the last ends no later than end.
                found[0].starttime = later(found[0].starttime, start, true);
                found[n - 1].endtime = later(found[n - 1].endtime, end, false);
            }
            return n > 0 ? new ArrayList<NET_RECORDFILE_INFO>(Arrays.asList(found).subList(0, n)) : null;
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    /** The later (or, with later false, the earlier) of two times. */
    private static NET_TIME later(NET_TIME a, NET_TIME b, boolean later) {
        return (TimeUtil.toSeconds(a) < TimeUtil.toSeconds(b)) == later ? b : a;
    }

    @Override
    protected void onPostExecute(List<NET_RECORDFILE_INFO> records) {
        listener.onRecordFound(tag, windowIndex, device, channel, records, playbackType, recordType, windowIndex);
    }
}
