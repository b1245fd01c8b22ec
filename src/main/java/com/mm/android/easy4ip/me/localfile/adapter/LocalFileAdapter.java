/*
 * Holds the path list (the caller's own list object), a set of selected paths and a cache of each
 * path's day. Cells are built in code: a FrameLayout with an ImageView, loaded through Universal
 * Image Loader for pictures and left dark grey for videos, and a TextView mark in the bottom-right
 * corner. Headers group cells by the day each file was last written. remove() keeps the list and
 * the selection in step and tells the listener when the list's emptiness flips.
 */
package com.mm.android.easy4ip.me.localfile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The local pictures and videos (paths, newest first) as grid cells under day headers, with a
 * selection mode: cells can be selected one by one or all at once, and selected cells show a mark.
 * Positions are those of the path list; the sticky-header grid maps its cells back to them.
 */
public class LocalFileAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    public interface SelectionChangeListener {
        /** The list became empty, or stopped being empty. */
        void onEmptyStateChanged(boolean isEmpty);
    }

    private final Context context;
    /**
     * The caller's list itself: remove() changes it in place, so the owner sees the same contents.
     */
    private final List<String> paths;
    /**
     * Keyed by path, not position, so a selection stays with its file when positions shift after a
     * removal.
     */
    private final Set<String> selected = new HashSet<String>();
    /** Each path's day, kept from the first look so a day's files stay one section. */
    private final Map<String, String> days = new HashMap<String, String>();
    private SelectionChangeListener listener;
    private boolean selectMode;

    public LocalFileAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    /** Whether the file is a video: anything that is not a picture. */
    public static boolean isVideo(String path) {
        // Locale.US keeps lower-casing stable under every device locale; "A.JPG" counts as a
        // picture, while an .mp4 file or one with no extension counts as video.
        String p = path.toLowerCase(Locale.US);
        return !p.endsWith(".jpg") && !p.endsWith(".jpeg") && !p.endsWith(".png");
    }

    public void setSelectionChangeListener(SelectionChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Redraws so every cell shows or hides its check box.
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Unlike toggleSelection this does not redraw; the new marks appear only after a later refresh
     * of the grid.
     */
    public void selectAll(boolean select) {
        selected.clear();
        // With select true every current path is added, so isAllSelected turns true for any
        // non-empty list.
        if (select) selected.addAll(paths);
    }

    public void toggleSelection(int position) {
        String path = paths.get(position);
        // remove returns false when the path was not selected, so this one call flips the state
        // either way.
        if (!selected.remove(path)) selected.add(path);
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selected.isEmpty();
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected; otherwise 3 selected of 3 paths gives true
        // and 2 of 3 gives false.
        return !paths.isEmpty() && selected.size() == paths.size();
    }

    /** The selected paths in list order. */
    public ArrayList<String> getSelectedPaths() {
        // Walks paths rather than the set, so the result keeps grid order (newest first) and not
        // hash order.
        ArrayList<String> result = new ArrayList<String>();
        for (String p : paths) {
            if (selected.contains(p)) result.add(p);
        }
        return result;
    }

    /** Takes the paths out of the list (files that were deleted). */
    public void remove(Collection<String> removed) {
        // Read before removing, so the listener hears only a real change: removing the last of 1
        // path reports true, and removing 1 of 3 reports nothing.
        boolean wasEmpty = paths.isEmpty();
        paths.removeAll(removed);
        // Also dropped from the selection, so removed files no longer count in isAllSelected or
        // isSelectionEmpty.
        selected.removeAll(removed);
        notifyDataSetChanged();
        if (listener != null && wasEmpty != paths.isEmpty()) listener.onEmptyStateChanged(paths.isEmpty());
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    /** The day (yyyy-MM-dd) the file at the position was last written. */
    private String getDay(int position) {
        String path = paths.get(position);
        String day = days.get(path);
        // Worked out once per path from the file's modification time; later calls reuse the cached
        // string even if the file changes afterwards.
        if (day == null) {
            // lastModified is 0 for a missing file, which gives the day of time zero rather than
            // an error.
            day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(new File(path).lastModified()));
            days.put(path, day);
        }
        return day;
    }

    @Override
    public long getHeaderId(int position) {
        // Removing the dashes turns the day into the eight-digit number yyyyMMdd, so files of one
        // day share an id and later days get larger ones.
        return Long.parseLong(getDay(position).replace("-", ""));
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(context);
            // 8 dp in pixels: at a density of 2 that is 16 px top and bottom and 32 px left and
            // right.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            header.setPadding(2 * pad, pad, 2 * pad, pad);
            header.setBackgroundColor(0xEEF5F5F5);
            header.setTextColor(Color.DKGRAY);
        }
        header.setText(getDay(position));
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            cell = new FrameLayout(context);
            // Cell height is a third of the grid width, so 1080 px gives 360 px; before layout the
            // width is 0 and 240 px is used.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : 240;
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // -1 and -2 are the values of MATCH_PARENT and WRAP_CONTENT.
            cell.addView(image, new FrameLayout.LayoutParams(-1, -1));
            TextView mark = new TextView(context);
            mark.setTextColor(Color.WHITE);
            cell.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.RIGHT));
        }
        String path = paths.get(position);
        // Children are found by index in the order addView used: 0 is the image, 1 is the mark.
        ImageView image = (ImageView) cell.getChildAt(0);
        TextView mark = (TextView) cell.getChildAt(1);
        if (isVideo(path)) {
            // Cancels any load still pending from this recycled cell's earlier picture, so it
            // cannot land on a video cell.
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageDrawable(null);
            image.setBackgroundColor(Color.DKGRAY);
        } else {
            ImageLoader.getInstance().displayImage("file://" + path, image);
        }
        // Videos get a play triangle. In select mode a ticked or empty ballot box follows, so a
        // selected video shows the triangle and then a ticked box.
        String text = isVideo(path) ? "\u25B6 " : "";
        if (selectMode) text += selected.contains(path) ? "\u2611" : "\u2610";
        mark.setText(text);
        return cell;
    }
}
