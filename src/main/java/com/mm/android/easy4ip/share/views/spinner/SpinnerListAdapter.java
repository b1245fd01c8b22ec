/*
 * Feeds CommonSpinnerItem rows to a ListView, drawing each title with a check arrow only on
 * checked rows. It keeps the caller's list object rather than a copy, so isChecked changes made by
 * the activity show after notifyDataSetChanged. It can also write that list to a Bundle and be
 * rebuilt from it when the screen is recreated.
 */
package com.mm.android.easy4ip.share.views.spinner;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

import java.io.Serializable;
import java.util.List;

public class SpinnerListAdapter extends BaseAdapter {

    private static final String DATA_KEY = "data";
    private List<CommonSpinnerItem> items;
    private LayoutInflater inflater;

    @SuppressWarnings("unchecked")
    public SpinnerListAdapter(Bundle savedInstanceState, Context context) {
        items = (List<CommonSpinnerItem>) savedInstanceState.getSerializable(DATA_KEY);
        inflater = LayoutInflater.from(context);
    }

    public SpinnerListAdapter(List<CommonSpinnerItem> items, Context context) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public List<CommonSpinnerItem> getItems() {
        return items;
    }

    public void saveState(Bundle outState) {
        // The cast works for ArrayList, which the activity passes in.
        outState.putSerializable(DATA_KEY, (Serializable) items);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Returns the row's id field, which for rows built from titles equals the position.
        return items.get(position).id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Inflates only when no recycled view is offered; the holder is cached in the tag so later
        // calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_list_item, null);
            vh = new ViewHolder();

            vh.icon = (ImageView) convertView.findViewById(R.id.spinner_list_item_icon);
            vh.desc = (TextView) convertView.findViewById(R.id.spinner_list_item_desc);
            vh.arrow = (ImageView) convertView.findViewById(R.id.spinner_list_item_arrow);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        CommonSpinnerItem item = items.get(position);
        // Both images are hidden first because a recycled view may still show the arrow from a row
        // that was checked before.
        vh.arrow.setVisibility(View.GONE);
        vh.icon.setVisibility(View.GONE);
        if (item.isChecked) {
            vh.arrow.setVisibility(View.VISIBLE);
            vh.arrow.setBackgroundResource(R.drawable.me_body_list_choose_n);
        }
        vh.desc.setText(item.title.toString());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView desc;
        ImageView arrow;
    }
}
