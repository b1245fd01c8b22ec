/*
 * Binds cloud records to rows and keeps the empty listener told. Every notifyDataSetChanged goes
 * through the override here, including the one in the base class's removeItem, so the listener
 * learns the emptiness after each change. updateItem merges a changed record into the listed copy
 * before redrawing. getView rebinds every field and listener on each call, so recycled rows keep
 * nothing from their previous record.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.downloadmanager.process.DownloadListStateListener;

import java.util.List;

/**
 * Rows of the download list: picture, name, state (downloading with progress, done, waiting, not
 * downloaded, key error) and a delete button. A tap on the row goes to the click listener with the
 * record as the view's tag.
 */
public class DownloadManagerAdapter extends BaseMenuAdapter<CloudRecord> {
    private final int layoutId;
    private final Context context;
    private final View.OnClickListener clickListener;
    private final DownloadListStateListener stateListener;

    public DownloadManagerAdapter(int layoutId, List<CloudRecord> data, Context context, View.OnClickListener clickListener,
                                  OnMenuClickListener menuListener, DownloadListStateListener stateListener) {
        super(data, menuListener);
        this.layoutId = layoutId;
        this.context = context;
        this.clickListener = clickListener;
        this.stateListener = stateListener;
    }

    /** Redraws after a change of one record (the listed copy takes the record's state). */
    public void updateItem(CloudRecord record) {
        // indexOf matches by equals. When the list holds a different but equal object, status,
        // progress and error code are copied into it. When it holds the same instance, or none,
        // only the redraw happens.
        int i = data.indexOf(record);
        if (i >= 0 && data.get(i) != record) {
            CloudRecord listed = data.get(i);
            listed.setDownloadStatus(record.getDownloadStatus());
            listed.setProgress(record.getProgress());
            listed.setErrorCode(record.getErrorCode());
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (stateListener != null) {
            // Reports emptiness after every redraw, not only when it changes; the listener sees
            // repeated values.
            stateListener.onEmptyStateChanged(isEmpty());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
        CloudRecord record = getItem(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(record.getRecordName());
        ProgressBar bar = (ProgressBar) v.findViewById(R.id.pb_progress);
        // Progress is scaled by 100. For example, 0.42 sets the bar to 42.
        bar.setProgress((int) (record.getProgress() * 100));
        // The bar shows only for status 0, the downloading case in stateText.
        bar.setVisibility(record.getDownloadStatus() == 0 ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.tv_state)).setText(stateText(record));
        ImageView thumb = (ImageView) v.findViewById(R.id.iv_thumb);
        // A null thumbnail path sets a null bitmap, which clears any picture left in a recycled
        // row.
        thumb.setImageBitmap(record.getThumbPath() == null ? null : BitmapFactory.decodeFile(record.getThumbPath()));
        // The record goes into the tag so the shared clickListener can tell which row was tapped.
        v.setTag(record);
        v.setOnClickListener(clickListener);
        v.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuListener != null) {
                    // Start index 0, step 1, and the row position as offset; position is final so
                    // the listener created for this bind carries it.
                    menuListener.onMenuClick(0, 1, position);
                }
            }
        });
        return v;
    }

    private int stateText(CloudRecord record) {
        switch (record.getDownloadStatus()) {
            case 0:
                return R.string.play_module_downloading_record;
            case 1:
                return R.string.play_module_download_finished;
            case 2:
                return R.string.play_module_waiting_download;
            default:
                // Every status other than 0, 1 and 2 lands here. Error code 11 shows the key error
                // text, and any other shows the plain download text.
                return record.getErrorCode() == 11 ? R.string.play_module_download_key_error : R.string.play_module_download_record;
        }
    }
}
