package com.mm.android.logic.buss.thumbnail;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asks a device (through its P2P login) for the storage-card files of a channel within a minute
 * of an alarm. Picture files (record type {@link #PICTURE_TYPE}) are the alarm's pictures, named by
 * their time in the cache directory; the others are its videos. Results reach the RecordFileLoader.Callback on the main thread.
 */
public class PictureTask extends AsyncTask<Void, Void, NET_RECORDFILE_INFO[]> {
    public static final int PICTURE_TYPE = 4;
    private static final long SPAN = 60 * 1000L;
    private static final int MAX = 64;

    /** Results of picture loads: errors (type 2 device, 3 cloud, with a code), the pictures, and news of one picture. */
    public interface Callback {
        void onPictureError(int errorType, int errorCode);

        void onPicturesLoaded(int errorCode, List<String> pictures);

        void onMessage(String message);
    }

    private final GeneralAlarmMessage alarm;
    private final String sn;
    private final int channel;
    private final RecordFileLoader.Callback callback;
    private volatile boolean stopped;

    PictureTask(GeneralAlarmMessage alarm, String sn, int channel, RecordFileLoader.Callback callback) {
        this.alarm = alarm;
        this.sn = sn;
        this.channel = channel;
        this.callback = callback;
    }

    /** Stops delivering results. */
    public void stopTask() {
        stopped = true;
    }

    @Override
    protected NET_RECORDFILE_INFO[] doInBackground(Void... params) {
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(sn);
        try {
            if (login.loginHandle == 0) {
                return new NET_RECORDFILE_INFO[0];
            }
            long time = TimeUtil.parseTime(alarm.getAlarmTime(), "yyyy-MM-dd HH:mm:ss");
            NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[MAX];
            int n = INetSDK.QueryRecordFile(login.loginHandle, channel, 0, TimeUtil.toNetTime(new Date(time - SPAN)),
                    TimeUtil.toNetTime(new Date(time + SPAN)), found, 5000);
            NET_RECORDFILE_INFO[] out = new NET_RECORDFILE_INFO[Math.max(n, 0)];
            System.arraycopy(found, 0, out, 0, out.length);
            return out;
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    @Override
    protected void onPostExecute(NET_RECORDFILE_INFO[] records) {
        if (stopped) {
            return;
        }
        List<String> pictures = new ArrayList<>();
        List<NET_RECORDFILE_INFO> videos = new ArrayList<>();
        for (NET_RECORDFILE_INFO r : records) {
            callback.onRecordFileInfo(sn, r);
            if (r.nRecordFileType == PICTURE_TYPE) {
                pictures.add(StorageUtils.getCachePath() + sn + "_" + channel + "_" + TimeUtil.toSeconds(r.starttime) + ".jpg");
            } else {
                videos.add(r);
            }
        }
        callback.onRecordFilesLoaded(pictures.toArray(new String[pictures.size()]), videos.toArray(new NET_RECORDFILE_INFO[videos.size()]));
    }
}
