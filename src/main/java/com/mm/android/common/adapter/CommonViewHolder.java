package com.mm.android.common.adapter;

import android.util.SparseArray;
import android.view.View;

/** Holds a list row's view and caches the child views looked up in it by id. */
public class CommonViewHolder {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<View>();

    public CommonViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }
}
