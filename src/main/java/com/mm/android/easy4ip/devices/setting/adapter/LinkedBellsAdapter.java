/*
 * Shows a plain list of linked-bell names, one text row each; callers append names with addNames,
 * and recycled rows reuse their cached holder.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class LinkedBellsAdapter extends BaseAdapter {

    private List<String> names;
    private Context context;

    public LinkedBellsAdapter(Context context) {
        this.context = context;
        names = new ArrayList<String>();
    }

    /**
     * Appends without removing earlier names or duplicates and without notifying the view, so
     * callers must refresh after adding.
     */
    public void addNames(List<String> names) {
        this.names.addAll(names);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinkedBellHolder holder;
        if (convertView == null) {
            holder = new LinkedBellHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.linked_bells_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.bell_item_name);
            convertView.setTag(holder);
        } else {
            holder = (LinkedBellHolder) convertView.getTag();
        }
        holder.nameView.setText(names.get(position));
        return convertView;
    }

    /**
     * Cached in the row's tag so that findViewById runs only when a row is first inflated.
     */
    class LinkedBellHolder {
        TextView nameView;
    }
}
