/*
 * Builds its layout in code and leaves data loading to subclasses through abstract hooks.
 * onCreateView stacks a title above a body that holds the list and an empty view. It then calls
 * initTitle and loadData. Each load result must come back through onDataLoaded, which creates the
 * adapter once and then only updates it.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * A titled pull-to-refresh list screen. Subclasses load their data and hand it over in
 * onDataLoaded (msg.obj); the first load creates the adapter, later ones update it; the empty
 * layout shows while the adapter is empty.
 */
public abstract class BaseRefreshListFragment extends BaseFragment {
    protected CommonTitle commonTitle;
    protected PullToRefreshBase<ListView> pullToRefreshView;
    private View emptyView;
    private BaseAdapter listAdapter;

    protected abstract BaseAdapter createAdapter(Message msg);

    protected abstract void updateAdapter(Message msg, boolean fromPullUp);

    protected abstract int getEmptyLayoutId();

    protected abstract void loadData();

    protected abstract PullToRefreshBase.Mode getRefreshMode();

    protected abstract void initTitle(CommonTitle title);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The title takes its own height, and the
        // body gets height 0 with weight 1 so it fills the rest.
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        CommonTitle title = new CommonTitle(getActivity());
        root.addView(title, new LinearLayout.LayoutParams(-1, -2));
        FrameLayout body = new FrameLayout(getActivity());
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1f));
        pullToRefreshView = new PullToRefreshListView(getActivity(), null);
        pullToRefreshView.setMode(getRefreshMode());
        body.addView(pullToRefreshView, new FrameLayout.LayoutParams(-1, -1));
        // The empty layout is added after the list inside a FrameLayout, so when visible it is
        // drawn on top of the list. It starts hidden until the first load decides.
        emptyView = inflater.inflate(getEmptyLayoutId(), body, false);
        emptyView.setVisibility(View.GONE);
        body.addView(emptyView);
        // loadData is called last, after every view exists, because onDataLoaded dereferences
        // pullToRefreshView and emptyView.
        initTitle(title);
        loadData();
        return root;
    }

    /** Takes a loaded list (msg.obj; arg1 1 when it came from a pull up). */
    protected void onDataLoaded(Message msg) {
        // A result arriving after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        pullToRefreshView.f();
        // The adapter is created and attached only on the first result. Later results go to
        // updateAdapter, so createAdapter runs at most once per fragment instance.
        if (listAdapter == null) {
            listAdapter = createAdapter(msg);
            pullToRefreshView.getRefreshableView().setAdapter(listAdapter);
        } else {
            updateAdapter(msg, msg.arg1 == 1);
        }
        // Visibility is decided after the create or update, so it reflects the data just handed
        // over.
        emptyView.setVisibility(listAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
