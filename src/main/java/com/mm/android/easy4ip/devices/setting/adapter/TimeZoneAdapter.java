/*
 * Lists cities as single-choice rows. The selection is a position the screen sets: getView checks
 * the row at that position, and getSelectedCity reads the city there.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mm.android.easy4ip.share.helper.CityHelper;

import java.util.List;

/** The city rows "(UTC+hh:mm) name" of the time zone picker, the selected one checked. */
public class TimeZoneAdapter extends BaseAdapter {
    private final Context context;
    private final List<CityHelper.City> cities;
    /**
     * Starts at 0, so the first city is checked until setSelectedPosition is called.
     */
    private int selectedPosition;

    public TimeZoneAdapter(Context context, List<CityHelper.City> cities) {
        this.context = context;
        this.cities = cities;
    }

    /**
     * Does not redraw. The check mark moves only after the caller's notifyDataSetChanged or a
     * rebind, and the position is not range-checked.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Throws when the selected position is outside the list, for example the default 0 on an empty
     * list.
     */
    public CityHelper.City getSelectedCity() {
        return cities.get(selectedPosition);
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only if it is a CheckedTextView; otherwise it inflates the
        // platform's single-choice row.
        CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                : (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
        CityHelper.City city = cities.get(position);
        // Wraps getTimeZone() in parentheses before the name, so zone text T and name N show as
        // "(T) N".
        view.setText("(" + city.getTimeZone() + ") " + city.getName());
        view.setChecked(position == selectedPosition);
        return view;
    }
}
