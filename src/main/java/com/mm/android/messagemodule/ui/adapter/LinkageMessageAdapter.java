/*
 * Binds linkage messages to rows of a caller-given layout, showing each message's name and
 * formatted time. Each row's live-view button reports the row position to the listener, which
 * reads the matching item through getData or getItem.
 */
package com.mm.android.messagemodule.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.utils.TimeUtils;

import java.util.List;

/** Rows of the messages linked to an accessory alarm: name, time and a live-view button. */
public class LinkageMessageAdapter extends BaseAdapter {

    /** The live-view button of a row was pressed. */
    public interface OnLinkageItemClickListener {
        /**
         * The position is the adapter position of the row whose button was pressed.
         */
        void onLinkageItemClick(int position);
    }

    private final int layoutId;
    /**
     * The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
     */
    private final List<UniLinkageMessageInfo> data;
    private final Context context;
    private final OnLinkageItemClickListener listener;

    public LinkageMessageAdapter(int layoutId, List<UniLinkageMessageInfo> data, Context context, OnLinkageItemClickListener listener) {
        this.layoutId = layoutId;
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    public List<UniLinkageMessageInfo> getData() {
        return data;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public UniLinkageMessageInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled, so each view id must exist in layoutId.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        UniLinkageMessageInfo info = getItem(position);
        ((TextView) view.findViewById(MessageModuleResource.id.message_title_tv)).setText(info.getName());
        ((TextView) view.findViewById(MessageModuleResource.id.message_time_tv)).setText(TimeUtils.formatTime(info.getTime(), "yy/MM/dd HH:mm:ss"));
        // The click listener is set on every bind, so a recycled row reports its current position,
        // not the one it was first made for.
        view.findViewById(MessageModuleResource.id.linkage_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so a button click needs a non-null
                // listener.
                listener.onLinkageItemClick(position);
            }
        });
        return view;
    }
}
