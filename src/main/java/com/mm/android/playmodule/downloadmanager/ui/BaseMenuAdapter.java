/*
 * Base adapter that keeps a replaceable data list and a menu listener; subclasses supply the row
 * views.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.widget.BaseAdapter;

import java.util.List;

/** A list adapter over a data list whose rows carry a menu (delete) reported to OnMenuClickListener. */
public abstract class BaseMenuAdapter<T> extends BaseAdapter {
    public interface OnMenuClickListener {
        /** offset: the row whose menu was tapped. */
        void onMenuClick(int startIndex, int step, int offset);
    }

    protected List<T> data;
    protected final OnMenuClickListener menuListener;

    protected BaseMenuAdapter(List<T> data, OnMenuClickListener menuListener) {
        this.data = data;
        this.menuListener = menuListener;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /**
     * Unlike removeItem, this does not call notifyDataSetChanged, so the list stays stale until
     * something redraws it.
     */
    public void clearData() {
        data.clear();
    }

    /**
     * Removes the first element equal to item, then redraws; an item not in the list still
     * triggers the redraw.
     */
    public void removeItem(T item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position, or a null list, returns null instead of throwing.
        return position >= 0 && position < getCount() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
