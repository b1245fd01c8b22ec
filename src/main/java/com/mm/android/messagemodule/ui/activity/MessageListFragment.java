/*
 * Shared base for paged message lists. Subclasses supply the first-page and next-page fetches and
 * how to read a message's title, time and read state; this class owns the view, the adapter and
 * the background loading. load runs the fetch on TaskExecutor and hands a copy of the result to
 * show on the UI thread. On success, show replaces the whole list, because loadMore returns the
 * full cache with the new page appended.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the message-centre lists: loads the first page in the background when shown and on
 * resume, "More" appends the next page until the cloud has none (4003), a row opens its message.
 */
abstract class MessageListFragment<T> extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * The adapter's backing list, changed only on the UI thread inside show. Subclasses index it
     * in onItemClick to find the clicked message.
     */
    protected final List<T> messages = new ArrayList<>();
    private ArrayAdapter<T> adapter;
    private TextView emptyView;
    private View moreView;

    /** The first page (the cache is reset). */
    abstract List<T> refresh() throws BusinessException;

    /** The cache with the next page appended. */
    abstract List<T> loadMore() throws BusinessException;

    abstract String getTitle(T message);

    abstract long getTime(T message);

    abstract boolean isRead(T message);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MessageModuleResource.layout.message_module_fragment_message_list, container, false);
        emptyView = (TextView) view.findViewById(MessageModuleResource.id.message_empty);
        moreView = view.findViewById(MessageModuleResource.id.message_more);
        ListView listView = (ListView) view.findViewById(MessageModuleResource.id.message_list);
        // The adapter wraps messages directly, so changes made in show appear after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<T>(getActivity(), MessageModuleResource.layout.message_module_listitem_message, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given; otherwise it inflates the row layout.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(MessageModuleResource.layout.message_module_listitem_message, parent, false);
                T m = getItem(position);
                TextView title = (TextView) row.findViewById(MessageModuleResource.id.message_title_tv);
                title.setText(getTitle(m));
                // Unread messages are drawn bold. The typeface is set in both cases, because a
                // recycled row keeps the one from its previous message.
                title.setTypeface(null, isRead(m) ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
                ((TextView) row.findViewById(MessageModuleResource.id.message_time_tv))
                        .setText(TimeUtils.formatTime(getTime(m), "yyyy-MM-dd HH:mm:ss"));
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false asks for the next page rather than a refresh.
                load(false);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first load happens here, not in onCreateView. Because it runs on every resume,
        // coming back from a detail screen reloads the first page and picks up read states.
        load(true);
    }

    protected void load(final boolean first) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<T> list = null;
                int error = 0;
                try {
                    // A BusinessException leaves list null and records its code for show. Any
                    // other exception is not caught here.
                    list = first ? refresh() : loadMore();
                } catch (BusinessException e) {
                    error = e.errorCode;
                }
                // The result is copied on the worker thread, so the UI thread works on its own
                // list and not on the one the fetch returned.
                show(first, list == null ? null : new ArrayList<T>(list), error);
            }
        });
    }

    private void show(final boolean first, final List<T> list, final int error) {
        // The fragment may be detached by the time the fetch returns, and without an activity
        // there is no UI thread to post to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the fragment can be removed between
                // posting and running.
                if (!isAdded()) {
                    return;
                }
                // On success, everything is replaced and More stays visible, since a full page
                // gives no sign of whether another page exists.
                if (list != null) {
                    messages.clear();
                    messages.addAll(list);
                    moreView.setVisibility(View.VISIBLE);
                } else if (error == ErrorMessageUtils.NO_DATA) {
                    if (first) {
                        messages.clear();
                    }
                    moreView.setVisibility(View.GONE);
                } else {
                    // Any other error only shows a toast; the list and More stay as they were.
                    showToastMessage(ErrorMessageUtils.getErrorMessage(error, getActivity()));
                }
                // The empty view follows the list after every outcome, including errors.
                emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
