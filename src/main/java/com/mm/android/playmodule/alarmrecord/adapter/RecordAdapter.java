/*
 * Keeps three lists, one per record source, and presents them as one sequence: public cloud first,
 * then private cloud, then local. Positions index that combined sequence. Selection holds record
 * ids, and select-all, all-selected and getSelectedRecords consider only public cloud records. The
 * set of downloaded ids is loaded from the download DAO when the adapter is built and on refresh.
 * The listener is told of mode changes, the selected count and the all-selected state, and each
 * clear method sets a flag showing that its source has been emptied since the last clearAll.
 */
package com.mm.android.playmodule.alarmrecord.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.AdapterRecordDataInfo.AdapterRecordDataType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The record grid of one device's day: public cloud records, then private cloud, then storage
 * card ones. Each source fills and clears on its own; in select mode public cloud cells toggle and
 * the listener hears of the mode, the count and select-all. Downloaded records are marked.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    private final String deviceSn;
    /**
     * The three lists stay separate so that each source can be cleared alone, while entry() joins
     * them in this order.
     */
    private final List<AdapterRecordDataInfo> publicRecords = new ArrayList<>();
    private final List<AdapterRecordDataInfo> privateRecords = new ArrayList<>();
    private final List<AdapterRecordDataInfo> localRecords = new ArrayList<>();
    /**
     * Selection is keyed by record id, not by position, so it still holds when pages are added or
     * other lists change.
     */
    private final Set<Long> selected = new HashSet<>();
    private final Set<Long> downloaded = new HashSet<>();
    private RecordAdapterListener listener;
    private boolean selectMode;
    /**
     * This flag is only stored and returned here, and the adapter itself never reads it.
     */
    private boolean firstQuery = true;
    /**
     * Each of these is set by its source's clear method and reset by clearAll, so a caller can
     * tell a cleared source apart from one that was never loaded.
     */
    private boolean publicCleared, privateCleared, localCleared;
    private boolean lastPublicPageFull;

    public RecordAdapter(Context context, String deviceSn) {
        this.context = context;
        this.deviceSn = deviceSn;
        // The constructor already reads the download DAO, so the DAO must be available before the
        // adapter is created.
        refresh();
    }

    public void setListener(RecordAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Any type other than the two cloud types maps to the local list.
     */
    private List<AdapterRecordDataInfo> list(AdapterRecordDataType type) {
        return type == AdapterRecordDataType.PublicCloudRecord ? publicRecords
                : type == AdapterRecordDataType.PrivateCloudRecord ? privateRecords : localRecords;
    }

    public void addRecords(List<RecordInfo> records, AdapterRecordDataType type) {
        for (RecordInfo r : records) {
            list(type).add(new AdapterRecordDataInfo(r, type));
        }
        if (type == AdapterRecordDataType.PublicCloudRecord) {
            // A page of exactly 30 counts as full: 30 records make hasMore true, while 12 make it
            // false. Adding private or local records leaves the flag unchanged.
            lastPublicPageFull = records.size() == 30;
        }
        notifyDataSetChanged();
    }

    public void clearAll() {
        publicRecords.clear();
        privateRecords.clear();
        localRecords.clear();
        selected.clear();
        // Unlike the per-source clears, clearAll sets the cleared flags back to false. It leaves
        // selectMode as it was and does not notify the listener.
        publicCleared = privateCleared = localCleared = false;
        lastPublicPageFull = false;
        notifyDataSetChanged();
    }

    public void clearPublicCloudRecords() {
        publicRecords.clear();
        selected.clear();
        lastPublicPageFull = false;
        publicCleared = true;
        // In select mode the emptied selection must reach the listener as a count of 0 and not
        // all-selected. selectionChanged also refreshes the grid.
        if (selectMode) {
            selectionChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void clearPrivateCloudRecords() {
        privateRecords.clear();
        privateCleared = true;
        notifyDataSetChanged();
    }

    public void clearLocalRecords() {
        localRecords.clear();
        localCleared = true;
        notifyDataSetChanged();
    }

    public boolean isPublicCloudCleared() {
        return publicCleared;
    }

    public boolean isPrivateCloudCleared() {
        return privateCleared;
    }

    public boolean isLocalCleared() {
        return localCleared;
    }

    public int getPublicCloudCount() {
        return publicRecords.size();
    }

    public int getPrivateCloudCount() {
        return privateRecords.size();
    }

    public int getLocalCount() {
        return localRecords.size();
    }

    public boolean isFirstQuery() {
        return firstQuery;
    }

    public void setFirstQuery(boolean firstQuery) {
        this.firstQuery = firstQuery;
    }

    public boolean isRecordEmpty() {
        return getCount() == 0;
    }

    /** Whether the public cloud may have a further page (the last one was full). */
    public boolean hasMore() {
        return lastPublicPageFull;
    }

    public void showEmptyState() {
        if (listener != null) {
            listener.onEmptyStateChanged(true);
        }
    }

    /**
     * For example, with 3 public, 2 private and 4 local records, position 4 becomes 1, which is
     * below 2, so it maps to private[1]. Position 6 becomes 3 and then 1, so it maps to local[1].
     * A position at or beyond getCount is passed on to the local list, which throws.
     */
    private AdapterRecordDataInfo entry(int position) {
        if (position < publicRecords.size()) {
            return publicRecords.get(position);
        }
        position -= publicRecords.size();
        if (position < privateRecords.size()) {
            return privateRecords.get(position);
        }
        return localRecords.get(position - privateRecords.size());
    }

    public RecordInfo getRecordItem(int position) {
        return entry(position).record;
    }

    @Override
    public int getCount() {
        return publicRecords.size() + privateRecords.size() + localRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return getRecordItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id shifts whenever an earlier list grows or
        // shrinks.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return AdapterRecordDataType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return entry(position).type.ordinal();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Entering or leaving select mode empties the selection, and the bottom bar is reset to 0.
     */
    public void setEditMode(boolean edit) {
        selectMode = edit;
        selected.clear();
        if (listener != null) {
            listener.onSelectModeChanged(edit);
            listener.updateBottomBar(0);
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(int position) {
        long id = getRecordItem(position).getId();
        // remove returns false when the id is absent, and the id is then added, so one call
        // toggles it. The position may point to any source, not only the public cloud.
        if (!selected.remove(id)) {
            selected.add(id);
        }
        selectionChanged();
    }

    /**
     * Selecting all adds only public cloud ids. Private and local cells are never part of
     * select-all.
     */
    public void setAllSelected(boolean all) {
        selected.clear();
        if (all) {
            for (AdapterRecordDataInfo e : publicRecords) {
                selected.add(e.record.getId());
            }
        }
        selectionChanged();
    }

    private void selectionChanged() {
        if (listener != null) {
            listener.updateBottomBar(selected.size());
            listener.onAllSelectedChanged(isAllSelected());
        }
        notifyDataSetChanged();
    }

    /** All public cloud records (the selectable ones) are selected, and there are some. */
    public boolean isAllSelected() {
        // For example, with 5 public records and 5 selected ids the result is true. With no public
        // records it is false, even when the selection is empty.
        return !publicRecords.isEmpty() && selected.size() == publicRecords.size();
    }

    public boolean hasSelectedRecords() {
        return !selected.isEmpty();
    }

    /**
     * The records come back in public list order. A selected id that is not among the public
     * records is left out.
     */
    public List<RecordInfo> getSelectedRecords() {
        List<RecordInfo> list = new ArrayList<>();
        for (AdapterRecordDataInfo e : publicRecords) {
            if (selected.contains(e.record.getId())) {
                list.add(e.record);
            }
        }
        return list;
    }

    /** Reads again which of the device's records are downloaded. */
    public void refresh() {
        downloaded.clear();
        for (CloudRecord r : AppEnvironment.getDownloadRecordDao().queryAll()) {
            // Only records with download status 1 and this device's id are counted. Entries with a
            // null device id are skipped.
            if (r.getDownloadStatus() == 1 && r.getDeviceId() != null && r.getDeviceId().equals(deviceSn)) {
                downloaded.add(r.getRecordId());
            }
        }
    }

    /** A record's download finished. */
    public void updateDownloadState(long recordId) {
        // This only adds the id to the set without notifying the adapter, so the mark shows on the
        // next redraw of the grid.
        downloaded.add(recordId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell inflates the same layout, so a recycled view fits whichever source its new
        // position belongs to.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.play_module_record_grid_item, parent, false);
        // A new formatter is made on each call, and it shows the start time as HH:mm:ss in the
        // default locale.
        RecordInfo r = getRecordItem(position);
        ((TextView) v.findViewById(R.id.tv_record_time)).setText(
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(r.getStartTime()));
        v.findViewById(R.id.iv_record_downloaded).setVisibility(downloaded.contains(r.getId()) ? View.VISIBLE : View.GONE);
        // A cell looks selected only in select mode, even if its id is still in the selection set.
        v.setSelected(selectMode && selected.contains(r.getId()));
        return v;
    }
}
