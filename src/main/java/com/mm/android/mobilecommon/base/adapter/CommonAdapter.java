/*
 * Holds a layout id, a list and a context, and builds each row through ViewHolder. New rows
 * inflate the layout and create a holder; recycled rows take the holder back from the view's tag.
 * Subclasses fill rows in bindItemView.
 */
package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/** List adapter over a list it does not copy: rows inflate one layout and are filled by {@link #bindItemView}. */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final int layoutId;
    private final List<T> list;
    private final Context context;

    public CommonAdapter(int layoutId, List<T> list, Context context) {
        this.layoutId = layoutId;
        this.list = list;
        this.context = context;
    }

    /**
     * Called for every shown row, new or recycled, so it must set every child view it uses.
     */
    public abstract void bindItemView(ViewHolder viewHolder, T item, int position, ViewGroup parent);

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must carry the holder in its tag, which the ViewHolder constructor sets.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        bindItemView(holder, getItem(position), position, parent);
        return holder.getConvertView();
    }
}
