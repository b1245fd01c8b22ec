/*
 * RecyclerView adapter listing system messages by title and time. The click listener given at
 * construction goes to every view holder. setMessages swaps in a new list, treating null as empty.
 */
package com.mm.android.easy4ip.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.logic.db.SystemMessage;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter {
    public interface SystemMessageClickListener {
        void onMessageClick(View view, int position);
    }

    private Context context;
    private List<SystemMessage> messages;
    private SystemMessageClickListener listener;

    public SystemMessageAdapter(Context context, SystemMessageClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.messages = new ArrayList<>();
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    public SystemMessageViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_system_list_item, parent, false);
        return new SystemMessageViewHolder(view, listener);
    }

    public void bindHolder(SystemMessageViewHolder holder, int position) {
        SystemMessage message = messages.get(position);
        holder.titleView.setText(message.getNotifyTitle());
        holder.timeView.setText(message.getNotifyTime());
    }

    public void setMessages(List<SystemMessage> messages) {
        // Null becomes an empty list, so getItemCount and bindHolder never see null.
        this.messages = messages == null ? new ArrayList<SystemMessage>() : messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns SystemMessageViewHolder.
        bindHolder((SystemMessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
