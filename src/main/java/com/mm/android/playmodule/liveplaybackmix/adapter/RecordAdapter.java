/*
 * Holds its own copy of the records and binds each row to the record's start and end time
 * formatted as HH:mm:ss. The selected position is drawn in blue and every other row in dark grey.
 * Setters change only the stored list and selection, and row clicks go back to the listener with
 * the row's current adapter position.
 */
package com.mm.android.playmodule.liveplaybackmix.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.playmodule.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The day's record list under the seek bar: one row per record (its times), the playing one highlighted. */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder> {
    /** A tap on a row. */
    public interface OnRecordClickListener {
        void onRecordClick(View v, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView time;

        Holder(View v) {
            super(v);
            time = (TextView) v.findViewById(R.id.tv_record_time);
        }
    }

    private final List<RecordInfo> records = new ArrayList<>();
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private OnRecordClickListener listener;
    /**
     * -1 means no row is highlighted; clear resets the selection to it.
     */
    private int selectedPosition = -1;
    private String deviceSnCode;

    public RecordAdapter(List<RecordInfo> records) {
        setRecords(records);
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the adapter; a null
     * list leaves the adapter empty.
     */
    public void setRecords(List<RecordInfo> list) {
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** The device whose records are listed. */
    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
    }

    public RecordInfo getItem(int position) {
        return records.get(position);
    }

    public int indexOf(RecordInfo record) {
        // Matches with RecordInfo's equals and gives -1 when the record isn't listed.
        return records.indexOf(record);
    }

    public void clear() {
        records.clear();
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.play_module_live_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        RecordInfo r = records.get(position);
        holder.time.setText(format.format(r.getStartTime()) + " - " + format.format(r.getEndTime()));
        holder.time.setTextColor(position == selectedPosition ? Color.rgb(74, 144, 226) : Color.DKGRAY);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not at bind time, so a row that moved
                    // since binding reports where it is now; it can be RecyclerView.NO_POSITION
                    // while the row is being removed.
                    listener.onRecordClick(v, holder.getAdapterPosition());
                }
            }
        });
    }
}
