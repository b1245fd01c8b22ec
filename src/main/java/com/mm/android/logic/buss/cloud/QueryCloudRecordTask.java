/*
 * Fetches a channel's cloud videos for a time window on an AsyncTask background thread and hands
 * them to the listener on the main thread. doInBackground converts the window to epoch
 * milliseconds and asks the cloud for (page + 1) * PAGE_SIZE records. It maps each record to a
 * CloudVideo and keeps any exception text in error. onPostExecute then reports the list and the
 * overall result. doInBackground reads page, so setPage belongs before execute.
 */
package com.mm.android.logic.buss.cloud;

import android.net.Uri;
import android.os.AsyncTask;

import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.task.RunningTask;
import com.mm.android.logic.utility.CloudVideo;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Lists a channel's cloud videos between two times ("yyyy-MM-dd HH:mm:ss") from the cloud
 * (record.QueryCloudRecords), oldest first, PAGE_SIZE a page: page n (from 0) asks for the first
 * (n + 1) * PAGE_SIZE. The listener gets the list (record type 0, the page), then the result with the
 * day and the cloud's error text on failure.
 */
public class QueryCloudRecordTask extends AsyncTask<String, Void, ArrayList<CloudVideo>> implements RunningTask {
    public static final int PAGE_SIZE = 10;
    private static final int TIMEOUT = 10000;

    public interface OnQueryListener {
        void onCloudVideoLoaded(ArrayList<CloudVideo> videos, int recordType, int currentPage);

        void onRecordQueryResult(boolean success, String date, String errorMessage);
    }

    private final OnQueryListener listener;
    private final String deviceSn;
    private final int channel;
    private final String from, to;
    private int page;
    private String error;

    public QueryCloudRecordTask(OnQueryListener listener, String deviceSn, int channel, String from, String to) {
        this.listener = listener;
        this.deviceSn = deviceSn;
        this.channel = channel;
        this.from = from;
        this.to = to;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void cancelTask(boolean mayInterrupt) {
        cancel(mayInterrupt);
    }

    @Override
    protected ArrayList<CloudVideo> doInBackground(String... params) {
        // One pattern both parses from and to and formats each record's times, so both inputs must
        // match it or the ParseException branch reports failure.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // count grows with the page: page 2 asks for 30 records, so each page reloads every
            // earlier record as well.
            JSONArray a = CloudApi.call("record.QueryCloudRecords", TIMEOUT, "deviceId", deviceSn, "channelId", String.valueOf(channel),
                    "beginTime", f.parse(from).getTime(), "endTime", f.parse(to).getTime(), "count", (page + 1) * PAGE_SIZE)
                    .optJSONArray("records");
            ArrayList<CloudVideo> videos = new ArrayList<>();
            // A missing "records" array gives an empty list, still reported as success.
            for (int i = 0; a != null && i < a.length(); i++) {
                JSONObject o = a.optJSONObject(i);
                String url = o.optString("url");
                videos.add(new CloudVideo(f.format(new Date(o.optLong("beginTime"))), f.format(new Date(o.optLong("endTime"))),
                        o.optString("type"), Uri.parse(url).getAuthority(), o.optString("region"), url,
                        String.valueOf(o.optInt("encryptMode")), o.optString("verifier")));
            }
            // Reverses the order in which the cloud returned the records.
            Collections.reverse(videos);
            return videos;
        } catch (BusinessException e) {
            error = e.getMessage();
        } catch (ParseException e) {
            error = e.getMessage();
        }
        // null marks failure for onPostExecute; error then holds the caught exception's message.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<CloudVideo> videos) {
        if (videos != null) {
            listener.onCloudVideoLoaded(videos, 0, page);
        }
        // The date passed on is the part of from before its first space, the yyyy-MM-dd part.
        // error stays null on success.
        listener.onRecordQueryResult(videos != null, from.split(" ")[0], error);
    }
}
