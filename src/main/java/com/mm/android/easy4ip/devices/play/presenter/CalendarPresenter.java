package com.mm.android.easy4ip.devices.play.presenter;

import android.os.Handler;
import android.os.Looper;

import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.views.CalendarPopup;
import com.mm.android.easy4ip.share.views.DateTabView;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.json.JSONArray;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/** The playback date: the month's days with cloud video (record.QueryCloudRecords over the month), the date tab and the calendar. */
public class CalendarPresenter implements DateTabView.OnDateChangeListener, DateTabView.OnDateClickListener,
        CalendarPopup.OnDateSelectedListener, CalendarPopup.OnMonthChangedListener {
    /** The size reported when the month could not be read. */
    private static final int ERROR_SIZE = -20000;
    private static final int MAX_RECORDS = 1000;
    private final PlayView view;
    private final Handler main = new Handler(Looper.getMainLooper());

    CalendarPresenter(PlayView view) {
        this.view = view;
    }

    /** Asks the cloud for the month's ("yyyy-MM") videos of the channel; the view gets one flag a day under the month. */
    public void queryMonthRecords(final String month, final String deviceSN, final int channelNum) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, int[]> days = new HashMap<String, int[]>();
                int size;
                try {
                    Calendar c = Calendar.getInstance();
                    c.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
                    long begin = c.getTimeInMillis();
                    int[] flags = new int[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
                    c.add(Calendar.MONTH, 1);
                    JSONArray records = CloudApi.call("record.QueryCloudRecords", 10000, "deviceId", deviceSN,
                            "channelId", String.valueOf(channelNum), "beginTime", begin, "endTime", c.getTimeInMillis() - 1000,
                            "count", MAX_RECORDS).optJSONArray("records");
                    size = records == null ? 0 : records.length();
                    for (int i = 0; i < size; i++) {
                        c.setTimeInMillis(records.optJSONObject(i).optLong("beginTime"));
                        flags[c.get(Calendar.DAY_OF_MONTH) - 1] = 1;
                    }
                    days.put(month, flags);
                } catch (BusinessException e) {
                    size = ERROR_SIZE;
                } catch (ParseException e) {
                    size = ERROR_SIZE;
                }
                final int count = size;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.onCalendarResult(days, count);
                    }
                });
            }
        }).start();
    }

    /** The date tab stepped to another day. */
    @Override
    public void onDateChanged(String date) {
        view.onDateTabChanged(date);
    }

    /** The date tab was tapped: the calendar opens on its day. */
    @Override
    public void onDateClick(String date) {
        view.showCalendarPopup(date);
    }

    @Override
    public void onDateSelected(Date date) {
        view.onDateSelected(date);
    }

    @Override
    public void onMonthChanged(Calendar month) {
        view.onCalendarMonthChanged(month);
    }
}
