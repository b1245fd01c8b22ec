package com.mm.android.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items, each shown in a row inflated from one layout; subclasses
 * fill a row in {@link #convert} through its {@link CommonViewHolder}.
 */
public abstract class BaseMessageAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final int layoutId;
    private final List<T> data;

    public BaseMessageAdapter(int layoutId, List<T> data, Context context) {
        this.layoutId = layoutId;
        this.data = data != null ? data : new ArrayList<T>();
        this.context = context;
    }

    /** Fills the row of {@code item} at {@code position}. */
    public abstract void convert(CommonViewHolder holder, T item, int position, ViewGroup parent);

    public List<T> getData() {
        return data;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Shows {@code items} in place of the current ones. */
    public void replaceData(List<T> items) {
        if (items != data) {
            data.clear();
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        convert(holder, data.get(position), position, parent);
        return convertView;
    }
}
