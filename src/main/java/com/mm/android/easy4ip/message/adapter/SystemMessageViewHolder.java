package com.mm.android.easy4ip.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

/** A notice row: title and time; a tap goes to the list's click listener with the row's position. */
public class SystemMessageViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView timeView;

    public SystemMessageViewHolder(View itemView, final SystemMessageAdapter.SystemMessageClickListener listener) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.message_system_item_title);
        timeView = (TextView) itemView.findViewById(R.id.message_system_item_time);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(v, getAdapterPosition());
            }
        });
    }
}
