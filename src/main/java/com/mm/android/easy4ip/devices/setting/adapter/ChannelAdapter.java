/*
 * A plain BaseAdapter over a replaceable channel list. getView reuses or inflates
 * channel_list_item and sets the channel's name, and isEnabled reports one shared selectable flag
 * for every row.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.logic.db.Channel;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

/** The channel picker's rows: each channel's name; rows can be made not selectable (view-only lists). */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null, in which case getCount reports 0 and the list shows no rows.
     */
    private ArrayList<Channel> channels;
    private boolean selectable = true;

    public ChannelAdapter(Context context, ArrayList<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Only swaps the reference. Nothing here calls notifyDataSetChanged, so the list redraws only
     * when the caller triggers it.
     */
    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One flag governs all rows: false disables clicks and selection on every row, and true
     * enables them all.
     */
    @Override
    public boolean isEnabled(int position) {
        return selectable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is passed in and inflates only for new rows, so the
        // name must be set on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.channel_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.channel_item_name)).setText(channels.get(position).getName());
        return convertView;
    }
}
