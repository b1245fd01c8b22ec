/*
 * Supplies a fixed set of seven pager pages, each an AlarmDetailFragment built from the one alarm
 * message and a date string. The date starts as today's date in yyyy-MM-dd form using the device
 * locale, and setDate can replace it later.
 */
package com.mm.android.easy4ip.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mm.android.easy4ip.message.AlarmDetailFragment;
import com.mm.android.logic.db.BaseAlarmMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlarmDatePagerAdapter extends FragmentStatePagerAdapter {
    private BaseAlarmMessage message;
    private String date;

    public AlarmDatePagerAdapter(FragmentManager fm, BaseAlarmMessage message) {
        super(fm);
        this.message = message;
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = formatter.format(currentTime);
    }

    /**
     * Does not call notifyDataSetChanged, so only fragments the pager creates after this call get
     * the new date.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public Fragment getItem(int position) {
        // Position is not passed on, so every page gets the same message and the same current date
        // value.
        return AlarmDetailFragment.newInstance(message, date);
    }
}
