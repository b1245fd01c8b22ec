/*
 * Row holder: the constructor tags the row view with itself, so a recycled row leads back to its
 * holder, and child views are looked up once and cached by id.
 */
package com.mm.android.mobilecommon.common;

import android.util.SparseArray;
import android.view.View;

/** Row holder of {@link com.mm.android.mobilecommon.base.adapter.CommonAdapter}: caches the row's child views by id. */
public class ViewHolder {
    private final View convertView;
    private final SparseArray<View> views = new SparseArray<View>();

    public ViewHolder(View convertView) {
        this.convertView = convertView;
        // CommonAdapter reads this tag back when the row is recycled.
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    public View findView(int id) {
        View v = views.get(id);
        // A missing id caches null, so it is looked up again on every call.
        if (v == null) {
            v = convertView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }
}
