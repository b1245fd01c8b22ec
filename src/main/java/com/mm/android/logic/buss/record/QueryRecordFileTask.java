/*
 * Each task takes the next request id from a static counter when it is built. In the background it
 * searches the device and releases the P2P login whatever the outcome. On the main thread it
 * reports errorCode along with the inputs it was given. A task cancelled through cancelTask
 * doesn't reach onPostExecute, because AsyncTask calls onCancelled instead, so the listener isn't
 * told.
 */
package com.mm.android.logic.buss.record;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.logic.buss.play.PlayBusiness;
import com.mm.android.logic.buss.task.RunningTask;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds a channel's storage-card records from start to end on the device (INetSDK.QueryRecordFile
 * over its P2P login) for a play window; the listener hears, on the main thread, 0 with the
 * records, NO_RECORD when there are none, or the device's error. Record type -1 or 0 asks for all.
 */
public class QueryRecordFileTask extends AsyncTask<String, Void, List<NET_RECORDFILE_INFO>> implements RunningTask {
    public static final int NO_RECORD = -2147483624;
    private static final int MAX_RECORDS = 1024;
    /**
     * The counter is shared by all tasks and is never reset. The first task gets id 1, the next 2,
     * and so on, which lets a listener tell which request an answer belongs to.
     */
    private static int lastRequestId;

    public interface OnQueryRecordListener {
        void onRecordFileResult(int errorCode, int windowIndex, Device device, Channel channel, List<NET_RECORDFILE_INFO> fileInfos,
                                int playType, int playTypeStreamType, int requestId);
    }

    private final int windowIndex, recordType, streamType, requestId;
    private final Device device;
    private final Channel channel;
    private final NET_TIME start, end;
    private final OnQueryRecordListener listener;
    private int errorCode;

    /** mainStream: the records play in the main (clear) stream, type 0, else the extra stream, type 1. */
    public QueryRecordFileTask(int windowIndex, Device device, Channel channel, NET_TIME start, NET_TIME end, int recordType,
                               OnQueryRecordListener listener, boolean mainStream) {
        this.windowIndex = windowIndex;
        this.device = device;
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.recordType = recordType;
        this.listener = listener;
        this.streamType = mainStream ? 0 : 1;
        requestId = ++lastRequestId;
    }

    public void cancelTask() {
        cancel(true);
    }

    @Override
    protected List<NET_RECORDFILE_INFO> doInBackground(String... params) {
        P2pLoginInfo login = PlayBusiness.getInstance().getP2pLoginInfo(device);
        if (login == null) {
            // With no login there is nothing to release, so the method returns before the try
            // block.
            errorCode = INetSDK.NET_NETWORK_ERROR;
            return null;
        }
        try {
            NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[MAX_RECORDS];
            // A zero handle is treated like a failed query (n = -1). Math.max turns record type -1
            // into 0, which the device takes as all types.
            int n = login.loginHandle == 0 ? -1 : INetSDK.QueryRecordFile(login.loginHandle, channel.getNum(),
                    Math.max(0, recordType), start, end, found, 5000);
            // For example, n = 3 gives 0, and n = 0 gives NO_RECORD. n = -1 gives the SDK's last
            // error, or NET_NETWORK_ERROR when that error is 0.
            errorCode = n > 0 ? 0 : n == 0 ? NO_RECORD : INetSDK.GetLastError() == 0 ? INetSDK.NET_NETWORK_ERROR : INetSDK.GetLastError();
            // Only the first n slots are copied into a new list, so the unused slots of the
            // 1024-slot array never reach the listener.
            return n > 0 ? new ArrayList<NET_RECORDFILE_INFO>(Arrays.asList(found).subList(0, n)) : null;
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    @Override
    protected void onPostExecute(List<NET_RECORDFILE_INFO> records) {
        // recordType goes out as playType and streamType (0 main, 1 extra) as playTypeStreamType.
        listener.onRecordFileResult(errorCode, windowIndex, device, channel, records, recordType, streamType, requestId);
    }
}
