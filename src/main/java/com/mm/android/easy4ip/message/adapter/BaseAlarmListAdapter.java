/*
 * Base list adapter for alarm messages, binding shared row parts: thumbnail or icon, time, check
 * mark and click handling. Subclasses fill in the rest through bindItemView. AP alarms get a fixed
 * icon chosen by alarm type or sensor type. General alarms with a thumbnail address load it
 * through Universal Image Loader and a decrypting downloader. When scroll loading is on, general
 * alarms without a thumbnail address are fetched through ThumbnailLoaderManager, but only for rows
 * on screen. Those fetches start after a scroll settles or after updateMessages, and any
 * unfinished ones are cancelled first. In EDIT mode, row clicks toggle bits in a BitSet indexed by
 * list position instead of reporting item clicks.
 */
package com.mm.android.easy4ip.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.easy4ip.share.views.SwipeRefreshView;
import com.mm.android.logic.buss.device.DeviceNameManager;
import com.mm.android.logic.buss.thumbnail.ThumbnailLoadTask;
import com.mm.android.logic.buss.thumbnail.ThumbnailLoaderManager;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class BaseAlarmListAdapter extends BaseMessageAdapter<BaseAlarmMessage> implements SwipeRefreshView.OnScrollStateListener {
    public enum ListViewMode {
        NORMAL,
        EDIT
    }

    public interface AlarmItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receives the live selection BitSet, not a copy, so it reflects later toggles too.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(View view, int position, BitSet selection);
    }

    private AlarmItemClickListener mItemClickListener;
    private ListViewMode mViewMode;
    private DisplayImageOptions mDisplayImageOptions;
    private ListView mListView;
    private boolean mScrollLoad;
    /**
     * Tasks started by the last visible-range load, kept so the next load or release can cancel
     * them.
     */
    private Set<ThumbnailLoadTask> mPendingTasks;
    private OnSelectionChangedListener mSelectionListener;
    /**
     * Bit i set means the row at list position i is selected. Positions shift if the data changes,
     * which is why setViewMode clears it.
     */
    private BitSet mSelection;
    /**
     * The visible range used for the last thumbnail load, compared on scroll idle to skip
     * reloading an unchanged range.
     */
    private int firstVisible, lastVisible;
    /**
     * Time in milliseconds of the last idle event that passed the visible-range check, used to
     * throttle loads.
     */
    private long lastScroll;

    /**
     * scrollLoad turns on both image-loader pausing during scrolls and the on-demand thumbnail
     * fetching.
     */
    BaseAlarmListAdapter(List<BaseAlarmMessage> messages, Context context, ListView listView, boolean scrollLoad) {
        super(R.layout.message_list_item, messages, context);
        mListView = listView;
        mViewMode = ListViewMode.NORMAL;
        mPendingTasks = new HashSet<ThumbnailLoadTask>();
        mSelection = new BitSet();
        mScrollLoad = scrollLoad;

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.playback_body_list_nopicture_bg)
                .showImageForEmptyUri(R.drawable.playback_body_list_nopicture_bg)
                .showImageOnFail(R.drawable.playback_body_list_nopicture_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    /**
     * Cancels the previous batch, then walks the on-screen positions. It skips AP messages and
     * messages that already carry a thumbnail address, since convert loads those. The position is
     * stored as the ImageView tag before each fetch.
     */
    private void loadVisibleThumbnails(AbsListView view, int firstVisible, int lastVisible) {
        if (getCount() == 0)
            return;
        cancelPendingThumbnails();
        for (int i = firstVisible; i <= lastVisible; i++) {
            // The visible range can run past the data after a shrink, so the walk stops at the end
            // of the list.
            if (getData().size() <= i)
                return;

            BaseAlarmMessage message = getData().get(i);
            if (!AlarmMessageHelper.isGeneralMessage(message))
                continue;
            if (message.getMessageType().equals(ApAlarmMessage.class.getSimpleName()))
                continue;

            GeneralAlarmMessage generalAlarmMessage = (GeneralAlarmMessage)message;
            // Child views are indexed from the first visible row. For example, position 12 with
            // firstVisible 10 is child 2.
            View itemView = view.getChildAt(i - firstVisible); // 对应到屏幕上的可见item
            if (itemView == null) continue;
            ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.message_list_item_img);
            if (thumbnailView == null) continue;
            thumbnailView.setTag(i);

            // 加载图片
            if (generalAlarmMessage.getAlarmThumb() != null
                    && !generalAlarmMessage.getAlarmThumb().equals(""))
                continue;
            // Reached only when the thumbnail address is null or empty.
            loadThumbnail(generalAlarmMessage, thumbnailView, i);
        }
    }

    private void loadThumbnail(GeneralAlarmMessage message, ImageView imageView, int index) {
        ThumbnailLoadTask task = ThumbnailLoaderManager.getInstance().loadThumbnail(message,
                mDisplayImageOptions, imageView, new Handler(), index);
        mPendingTasks.add(task);
    }

    private void cancelPendingThumbnails() {
        if (mPendingTasks != null) {
            Iterator<ThumbnailLoadTask> iter = mPendingTasks.iterator();
            while (iter.hasNext()) {
                ThumbnailLoadTask task = iter.next();
                task.cancel();
            }
            mPendingTasks.clear();
        }
    }

    /**
     * Posting defers the read of the visible positions until the list has handled the preceding
     * notifyDataSetChanged. Without a list or an attached handler nothing is loaded.
     */
    private void scheduleVisibleThumbnailLoad() {
        if (mListView == null || mListView.getHandler() == null)
            return;

        mListView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                firstVisible = mListView.getFirstVisiblePosition();
                lastVisible = mListView.getLastVisiblePosition();
                loadVisibleThumbnails(mListView, firstVisible, lastVisible);
            }
        });
    }

    @Override
    public void onScrollState(AbsListView view, int scrollState) {
        if (!mScrollLoad)
            return;

        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                ImageLoader.getInstance().resume();
                if (firstVisible != view.getFirstVisiblePosition() || lastVisible != view.getLastVisiblePosition()) {
                    // limit thumbnail loading
                    long time = System.currentTimeMillis();
                    // An idle event within 500 ms of the last one skips the load but still records
                    // its time. For example, idles at 0, 300 and 600 ms load only at 0, because
                    // each skip resets the clock.
                    if (time - lastScroll < 500) {
                        lastScroll = time;
                        return;
                    }
                    lastScroll = time;
                    firstVisible = view.getFirstVisiblePosition();
                    lastVisible = view.getLastVisiblePosition();

                    loadVisibleThumbnails(view, firstVisible, lastVisible);
                }
                break;

            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                ImageLoader.getInstance().pause();
                break;

            default:
                break;
        }
    }

    @Override
    public void convert(CommonViewHolder holder, final BaseAlarmMessage message, final int position,
                         ViewGroup parent) {
        ImageView arrowView = (ImageView) holder.getView(R.id.message_list_item_arrow);
        final LinearLayout viewParent = (LinearLayout) holder.getView(R.id.message_list_item_parent);
        ImageView imageView = (ImageView) holder.getView(R.id.message_list_item_img);
        TextView timeView = (TextView) holder.getView(R.id.message_list_item_time);
        final ImageView checkTag = (ImageView) holder.getView(R.id.message_list_item_check_tag);
        // Rows are recycled, so the check mark, arrow and any image still loading from a previous
        // message are reset before binding.
        checkTag.setVisibility(View.GONE);
        arrowView.setVisibility(View.VISIBLE);

        imageView.setClickable(false);
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        if(AlarmMessageHelper.isApMessage(message)) {
            ApAlarmMessage apAlarmMessage = (ApAlarmMessage)message;
            String apType = apAlarmMessage.getApType();
            imageView.setImageResource(R.drawable.playback_body_list_nopicture_bg);
            switch (apAlarmMessage.getAlarmType()){
                case 92://电池报警
                    imageView.setImageResource(R.drawable.message_icon_lowbattery);
                    break;
                case 93://防拆报警
                    imageView.setImageResource(R.drawable.message_icon_tamper);
                    break;
                default:
                    if (apType != null) {
                        switch (apType.toLowerCase()) {
                            case "magnetomer"://门磁
                                imageView.setImageResource(R.drawable.message_icon_wd1);
                                break;
                            case "defence"://主动红外
                                imageView.setImageResource(R.drawable.message_icon_wp2);
                                break;
                            case "curtainsensor"://被动红外
                                imageView.setImageResource(R.drawable.message_icon_wp3);
                                break;
                            case "alarmbell"://无线报警器
                                imageView.setImageResource(R.drawable.message_icon_wr1);
                                break;
                        }
                    }
                    break;
            }
            // An AP row shows the arrow only when getHasLinkage is 1.
            if(apAlarmMessage.getHasLinkage() == 1){
                arrowView.setVisibility(View.VISIBLE);
            }else {
                arrowView.setVisibility(View.GONE);
            }
        } else {
            GeneralAlarmMessage generalAlarmMessage = (GeneralAlarmMessage)message;
            // load thumbnail using UIL
            if (generalAlarmMessage.getAlarmThumb() == null
                    || generalAlarmMessage.getAlarmThumb().equals(""))
                imageView.setImageResource(R.drawable.playback_body_list_nopicture_bg);
            else {
                String deviceName = DeviceNameManager.getInstance().getDeviceName(generalAlarmMessage.getAlarmDeviceId());
                ImageLoader.getInstance().displayImage(generalAlarmMessage.getAlarmThumb(),
                        imageView, mDisplayImageOptions,
                        new ImageDecryptLoader(ImageDecryptLoader.getKey(deviceName),
                                generalAlarmMessage.getAlarmDeviceId(), null));
            }
        }

        // Keeps only the token after the first space, e.g. "day time" shows as "time". Values
        // without a space are shown whole.
        String time = message.getAlarmTime();
        if(time != null && time.contains(" "))
            time = time.split(" ")[1];
        timeView.setText(time);

        // Edit mode shows the check mark from the selection bit for this position and hides the
        // arrow.
        if (mViewMode == ListViewMode.EDIT) { // 编辑模式
            checkTag.setVisibility(View.VISIBLE);
            checkTag.setSelected(mSelection.get(position));
            arrowView.setVisibility(View.GONE);
        }

        // The listener captures the bound position, so the selection bit it toggles matches the
        // row's current data.
        viewParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewMode == ListViewMode.EDIT) {
                    boolean selected = checkTag.isSelected();
                    checkTag.setSelected(!selected);
                    // add or remove the marked item
                    if (selected) mSelection.clear(position);
                    else mSelection.set(position);

                    if (mSelectionListener != null)
                        mSelectionListener.onSelectionChanged(v, position, mSelection);
                } else if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, position);
            }
        });

        // Runs last, so a subclass can override visibility set above, as NormalAlarmListAdapter
        // does with the arrow.
        bindItemView(holder, message, position, parent);
    }

    public abstract void bindItemView(CommonViewHolder holder, BaseAlarmMessage message, int position, ViewGroup parent);

    /**
     * Clearing the selection on every mode change means leaving or re-entering edit mode never
     * keeps stale bits.
     */
    public void setViewMode(ListViewMode mode) {
        mViewMode = mode;
        mSelection.clear();
        notifyDataSetChanged();
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        mSelectionListener = listener;
    }

    public void setItemClickListener(AlarmItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Besides cancelling pending thumbnail tasks, this stops the shared ImageLoader instance, not
     * just this adapter's loads.
     */
    public void release() {
        cancelPendingThumbnails();
        ImageLoader.getInstance().stop();
    }

    /**
     * A null list is ignored and leaves the current data in place. Otherwise the data is replaced
     * and, with scroll loading on, the visible thumbnails are reloaded once layout catches up.
     */
    public void updateMessages(List<BaseAlarmMessage> messages) {
        if (messages != null) {
            clear();
            replaceData(messages);
            notifyDataSetChanged();
            // reload thumbnails of the visible items
            if (mScrollLoad)
                scheduleVisibleThumbnailLoad();
        }
    }

}
