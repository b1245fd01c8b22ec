/*
 * Adds load-more to a SwipeRefreshLayout wrapped around the ListView given to attachListView.
 * dispatchTouchEvent records the press y and the latest move or up y. Move events and list
 * scroll-state changes both call canLoadMore, which needs load enabled, an upward pull of at least
 * touchSlop, the last adapter position visible, and no load or refresh running. startLoadMore
 * calls setLoading(true) before the listener. The caller then calls setLoading(false) when loading
 * ends, which re-enables pull-to-refresh, hides the footer and clears the recorded y values.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mm.android.qcw1000.R;

public class SwipeRefreshView extends SwipeRefreshLayout {
    private OnLoadMoreListener loadMoreListener;

    private ListView listView;

    private float touchDownY; // 按下时y坐标
    private float touchUpY; // 抬起时y坐标

    private View footerView;

    private boolean loadEnable = true;
    private boolean refreshEnable = true;
    private boolean loading;

    private final int touchSlop; // system touch-event slop

    private OnScrollStateListener scrollStateListener;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.common_theme_color);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private boolean canLoadMore() {
        // touchUpY holds the latest move or up position of the current gesture, or 0 after
        // setLoading(false).
        boolean canScrollUp = touchDownY - touchUpY >= touchSlop; // 上拉距离达到系统最小滑动距离
        // The count comes from the list's own adapter, so the footer added by attachListView
        // counts as its last position.
        boolean onListViewBottom = listView != null && listView.getAdapter() != null && listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1);
        boolean notLoading = !loading && !isRefreshing();

        return loadEnable && canScrollUp && onListViewBottom && notLoading;
    }

    private void startLoadMore() {
        // Without a load listener nothing happens and loading stays false.
        if (loadMoreListener != null) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * 监听listView滚动状态，滚动到底部时加载更多
     */
    private void bindScrollListener() {
        // Replaces any scroll listener already on the list; other code observes scroll states
        // through setOnScrollStateListener instead.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollStateListener != null) {
                    scrollStateListener.onScrollState(view, scrollState);
                }
                if (canLoadMore()) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void attachListView(ListView listView, boolean enable) {
        if (null != listView) {
            this.listView = listView;
            if (enable) {
                // The footer is centred inside a RelativeLayout wrapper; when enable is false no
                // footer exists, setLoading returns early, and loading never becomes true.
                footerView = View.inflate(getContext(), R.layout.message_list_footer_layout, null);
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(footerView, layoutParams);
                this.listView.addFooterView(relativeLayout);
            }
            setLoadEnable(enable);

            setLoading(false);
            bindScrollListener();
        }

    }

    @Override
    public boolean canChildScrollUp() {
        // Reports that the list can still scroll toward its top, which keeps the refresh gesture
        // from starting; it reads listView directly, so attachListView must run first.
        return listView.getChildCount() > 0
                && (listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0)
                .getTop() < listView.getPaddingTop());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is not masked, so secondary-pointer actions match none of these cases; every
        // event is still passed on to the layout.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchUpY = ev.getY();
                if (canLoadMore()) {
                    startLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While refresh is disabled during a load, touches are consumed here without starting a
        // refresh.
        if (refreshEnable) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    public void setLoading(boolean loading) {
        if (listView == null || footerView == null) {
            return;
        }
        this.loading = loading;
        if (loading) {
            setRefreshEnable(false);
            footerView.setVisibility(View.VISIBLE);
            // Scrolls to the last row so the now-visible footer is on screen.
            listView.setSelection(listView.getCount() - 1);
        } else {
            setRefreshEnable(true);
            footerView.setVisibility(View.GONE);

            // Clearing both y values makes canScrollUp false until a new gesture, so a finished
            // load does not trigger another straight away.
            touchDownY = 0;
            touchUpY = 0;
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnScrollStateListener(OnScrollStateListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollStateListener {
        void onScrollState(AbsListView view, int scrollState);
    }
}
