/*
 * Backs a single-choice list of gateway Devices using the platform's single-choice row layout.
 * Each row shows the device name, is enabled only when getIsOnline() is the string "true", and is
 * checked when its position equals selectedPosition. The list is held by reference, not copied, so
 * changes to it show on the next redraw.
 */
package com.mm.android.easy4ip.devices.adddevices.ap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.mm.android.logic.db.Device;

import java.util.List;

/** The gateway rows of the accessory flow: each gateway's name, the selected one checked. */
public class GatewayListAdapter extends BaseAdapter {
    private final List<Device> devices;
    private final Context context;
    /**
     * The default is 0, so the first row shows as checked until a selection is set.
     */
    private int selectedPosition;

    public GatewayListAdapter(List<Device> devices, Context context) {
        this.devices = devices;
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * This only stores the index; rows change when getView runs again, so the caller must refresh
     * the list, for example with notifyDataSetChanged, to show the new choice.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow row order rather than the device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; text, enabled and checked are all set again for each
        // position, so nothing carries over from the row it showed before.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        Device device = devices.get(position);
        row.setText(device.getDeviceName());
        // Any other value, null included, disables the row.
        row.setEnabled("true".equals(device.getIsOnline()));
        row.setChecked(position == selectedPosition);
        return row;
    }
}
