/*
 * Binds a list of CloudVideo entries into RecyclerView rows, showing each video's type and the
 * last space-separated part of its begin time. A tap first goes to the state listener with the
 * tapped video's playing flag, then to the control listener with the row position. Selection is
 * two linked fields, a position and its row view. The view is looked up again in
 * setSelectedPosition and on every scroll, because rows are recycled and a held view may no longer
 * show that position.
 */
package com.mm.android.easy4ip.devices.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.logic.utility.CloudVideo;
import com.mm.android.player.PlayEngine;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

/**
 * The rows of a day's cloud videos (type and start time) on the play screen; a tap goes to the
 * control listener. Keeps the selected row, and the row of the video playing.
 */
public class PlayCloudAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final RecyclerView recyclerView;
    private ArrayList<CloudVideo> videos = new ArrayList<>();
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private View selectedView;
    private PlayControlListener controlListener;
    private PlayStateListener stateListener;

    /** Keeps the selected row's view right when the list scrolled. */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Returns null when the selected row is not laid out, so selectedView is cleared
            // instead of pointing at a view recycled for another row.
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(selectedPosition);
            selectedView = holder == null ? null : holder.itemView;
        }
    };

    public PlayCloudAdapter(Context context, RecyclerView recyclerView, PlayEngine engine) {
        this.context = context;
        this.recyclerView = recyclerView;
    }

    public void setControlListener(PlayControlListener listener) {
        controlListener = listener;
    }

    public void setStateListener(PlayStateListener listener) {
        stateListener = listener;
    }

    public void setData(ArrayList<CloudVideo> list) {
        // A null list becomes an empty one, so getItemCount and the click handler never see null;
        // a non-null list is kept by reference.
        videos = list == null ? new ArrayList<CloudVideo>() : list;
        notifyDataSetChanged();
    }

    /** The row of the video playing, or -1. */
    public int getCurrentPosition() {
        // Linear scan that returns the first video flagged as playing, so if several are flagged
        // the lowest index wins.
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).ismIsPlaying()) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Negative positions skip the lookup; a position that is not laid out leaves selectedView
        // null while selectedPosition is still set.
        RecyclerView.ViewHolder holder = position < 0 ? null : recyclerView.findViewHolderForAdapterPosition(position);
        selectedView = holder == null ? null : holder.itemView;
    }

    public View getSelectedView() {
        return selectedView;
    }

    /**
     * Sets both fields as given, with no check that the view shows that position; callers pass a
     * matching pair.
     */
    public void setSelectedItem(int position, View view) {
        selectedPosition = position;
        selectedView = view;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.play_cloud_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CloudVideo video = videos.get(position);
        // Only the last space-separated token is shown: a value of the form "day time" shows just
        // the time part, and a value without a space is shown whole.
        String[] begin = video.getmBeginTime().split(" ");
        ((TextView) holder.itemView.findViewById(R.id.cloud_item_type)).setText(video.getmType());
        ((TextView) holder.itemView.findViewById(R.id.cloud_item_time)).setText(begin[begin.length - 1]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind, because rows can move
                // after binding; a negative value means the row is no longer in the adapter, so
                // the tap is ignored.
                int p = holder.getAdapterPosition();
                if (p < 0) {
                    return;
                }
                if (stateListener != null) {
                    // Reports 1 if the tapped video was already playing before this tap and 0
                    // otherwise, before the control listener acts on the tap.
                    stateListener.onPlayStateChanged(videos.get(p).ismIsPlaying() ? 1 : 0);
                }
                if (controlListener != null) {
                    controlListener.onCloudItemClick(v, p);
                }
            }
        });
    }
}
