/*
 * Lists records for one channel and day that are stored in the cloud, using
 * BaseRecordQueryFragment for querying, selection and paging. Its title bar has two roles: the
 * left button means back or select all, and the right button means edit or done, depending on
 * select mode. onTitleClick, onClick and onBackPressed switch select mode through setEditMode, and
 * onSelectModeChanged and onAllSelectedChanged then redraw the title bar and bottom bar to match.
 * The cloudStorageNotOpen flag decides whether an empty result shows a buy-cloud prompt. When a
 * CloudOpenedEvent arrives and the channel has changed from not open to open, the list is queried
 * again.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.eventbus.event.CloudOpenedEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 云存储录像查询
 */
public class CloudRecordFragment extends BaseRecordQueryFragment implements CommonTitle.TitleClickListener {

    private LinearLayout emptyCloudLayout;//云存储为空布局
    private RelativeLayout buyCloudButton;//购买云存储按钮


    private static final int STATE_DEFAULT = 0x01;

    /************************** title bar *************************************/
    private CommonTitle titleBar; // 标题栏

    /**
     * Gives position 0 (left, back) and position 2 (right, edit) to onTitleClick. It must run
     * before setTitleResource, setIconResource or setLoadMoreEnabled, because all of them
     * dereference titleBar.
     */
    private void initTitleBar(View rootView){
        titleBar = (CommonTitle) rootView.findViewById(R.id.common_title);
        titleBar.initView(R.drawable.play_module_common_title_back,
                R.drawable.play_module_common_title_edit_selector, R.string.play_module_record_query_human_detect);
        titleBar.setTextColorLeft(R.color.mobile_common_title_color_right);
        titleBar.setTextColorRight(R.color.mobile_common_title_color_right);
        titleBar.setOnTitleClickListener(this);
        titleBar.setVisibleBottom(View.GONE);

    }
    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.play_module_fragment_human_record_query, container, false);
        initTitleBar(root);

        //云存储状态
        initCloudViews(root);
        return root;
    }

    /**
     * The buy-cloud widgets start in whatever state the layout gives them; showEmptyView is what
     * shows and hides them later.
     */
    private void initCloudViews(View rootView) {
        emptyCloudLayout = (LinearLayout) rootView.findViewById(R.id.ll_cloud_null);
        buyCloudButton = (RelativeLayout) rootView.findViewById(R.id.btn_buy_cloud);

        buyCloudButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMoreRecords();
            }
        });
    }

    /**
     * 跳转到购买云存储界面
     */
    private void loadMoreRecords() {
        // Despite its name, this method loads no records. It packs the channel UUID, device serial
        // and numeric channel index into a Bundle and hands it to the cloud provider's purchase
        // flow.
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_UUID", channelUuid);
        bundle.putString("DEVICE_SNCODE", deviceSncode);
        try{
            // A channel index of "3" is sent as 3. A non-numeric or null value makes
            // Integer.valueOf throw NumberFormatException, so index 0 is sent and the error is
            // logged, and the purchase flow still opens.
            bundle.putInt("CHANNEL_INDEX", Integer.valueOf(channelIndex));
        }catch (NumberFormatException e){
            bundle.putInt("CHANNEL_INDEX", 0);
            LogUtils.e("channelIndexerror","channel_Index_error");
        }
        AppEnvironment.getCloudProvider().goBuyCloud(getActivity(), bundle);
    }

    // dir: 2 = right, 0 = left
    protected void setTitleResource(int titleId, int dir) {
        // Only 2 (right) and 0 (left) are acted on; any other dir is silently ignored.
        // setIconResource below is the same method under another name.
        if (dir == 2) {
            titleBar.setTitleRight(titleId);
        } else if (dir == 0) {
            titleBar.setTitleLeft(titleId);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        // Becoming visible while still in select mode drops select mode and re-enables the edit
        // button. isVisibleToUser is always true here.
        if(isVisibleToUser && isSelectMode()){
            setEditMode(!isVisibleToUser);
            setLoadMoreEnabled(isVisibleToUser);
        }
    }

    @Override
    protected void setupViews() {/*标题title单独处理*/}

    @Override
    public void onTitleClick(int position) {
        // On the left button, select mode takes priority: it toggles select all instead of
        // navigating back.
        if (position == 0) {
            if (null != adapter && isSelectMode()) {
                // Passes true only when isAdapterEmpty reports the adapter as not empty, so an
                // empty list is never marked as all selected.
                adapter.setAllSelected(!isAdapterEmpty(adapter));
            } else {
                // Pops only when the back stack has an entry; with an empty stack the click does
                // nothing.
                if (0 < getFragmentManager().getBackStackEntryCount()) {
                    getFragmentManager().popBackStack();
                }
            }
        } else if (position == 2) {
            boolean isSelectMode = isSelectMode();
            // Entering edit mode is blocked only when the adapter exists and is empty. Leaving
            // select mode, or toggling while there is no adapter yet, is always allowed.
            if (null == adapter || isSelectMode || !adapter.isEmpty()) {//非空才进入编辑模式
                setEditMode(!isSelectMode);
            }
        }
    }

    // dir: 2 = right, 0 = left
    protected void setIconResource(int iconId, int dir) {
        if (dir == 2) {
            titleBar.setTitleRight(iconId);
        } else if (dir == 0) {
            titleBar.setTitleLeft(iconId);
        }
    }

    @Override
    public void onSelectModeChanged(boolean isSelectMode) {
        // The share, download and delete actions are disabled on every mode change, so they start
        // disabled each time select mode is entered.
        ViewUtils.setViewsEnabled(false, shareLayout, downloadLayout, deleteLayout);
        if (isSelectMode) {
            // Pull-to-refresh is turned off while selecting so the list cannot reload under the
            // current selection. It is turned back on in both directions when select mode ends.
            refreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
            bottomBar.setVisibility(View.VISIBLE);
            dateSelectTitle.setVisibility(View.GONE);
            // The icon style uses drawable IDs and the other style uses string IDs, both passed
            // through the same title setters.
            if (AppEnvironment.getAppProvider().isIconStyle()) {
                setTitleResource(R.drawable.play_module_common_icon_deleteall, 2);
                setTitleResource(R.drawable.play_module_nav_icon_cancelall, 0);
            } else {
                setTitleResource(R.string.play_module_common_done, 2);
                setTitleResource(R.string.play_module_common_title_select_all, 0);
            }
        } else {
            refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
            bottomBar.setVisibility(View.GONE);
            dateSelectTitle.setVisibility(View.VISIBLE);
            setIconResource(R.drawable.play_module_common_title_edit_selector, 2);
            setIconResource(R.drawable.play_module_common_title_back, 0);
        }
    }

    @Override
    public void onAllSelectedChanged(boolean hasSelectAll) {
        // Keeps the left button's label or icon in step with whether every item is selected.
        if (AppEnvironment.getAppProvider().isIconStyle()) {
            setTitleResource(hasSelectAll ?
                    R.drawable.play_module_nav_icon_selectall : R.drawable.play_module_nav_icon_cancelall, 0);
        } else {
            setTitleResource(hasSelectAll ?
                    R.string.play_module_common_title_cancel_select_all : R.string.play_module_common_title_select_all, 0);
        }
    }

    @Override
    protected void setLoadMoreEnabled(boolean enable) {
        // Despite its name, this method toggles the right (edit) title button. For a shared device
        // without cloud-record manage authority it is always disabled, whatever enable is.
        if(isShareFrom && !hasCloudRecordManageAuthority) {
            titleBar.setTitleEnabled(false, 2);
        }else {
            titleBar.setTitleEnabled(enable, 2);
        }
    }

    @Override
    public void showEmptyView(boolean bEmpty) {
        // The buy prompt replaces the base empty view only when all three hold: cloud storage is
        // not open, the device is not shared, and the result is empty.
        if (cloudStorageNotOpen && !isShareFrom && bEmpty) {
            emptyCloudLayout.setVisibility(View.VISIBLE);
            buyCloudButton.setVisibility(View.VISIBLE);
            // The loading spinner is hidden here because this branch skips super.showEmptyView.
            loadingProgress.setVisibility(View.GONE);
        } else {
            emptyCloudLayout.setVisibility(View.GONE);
            buyCloudButton.setVisibility(View.GONE);
            super.showEmptyView(bEmpty);
        }
    }


    @Override
    public boolean onBackPressed() {
        boolean isConsume = false;

        // A visible live-preview fragment gets the back press first. The cast requires that the
        // fragment under that tag is a BaseFragment, or a ClassCastException follows.
        Fragment visibleFrag = getActivity().getSupportFragmentManager().findFragmentByTag(MediaLivePreviewFragment.class.getSimpleName());
        if (visibleFrag != null && visibleFrag.isAdded() && visibleFrag.isVisible()) {//云存储，录像重复返回
            isConsume = true;
            LogUtils.debug("RecordManagerActivity", "onKeyDown = " + visibleFrag.getClass().getSimpleName());
            BaseFragment baseFragment = (BaseFragment)visibleFrag;
            baseFragment.onBackPressed();
        } else if (isSelectMode()) {
            isConsume = true;
            setEditMode(false);
        } else {
            // Only when neither case applies does the fragment pop the stack, and it then returns
            // whatever the base class decides.
            if (0 < getFragmentManager().getBackStackEntryCount()) {
                getFragmentManager().popBackStack();
            }
            isConsume = super.onBackPressed();
        }
        return isConsume;
    }

    @Override
    public RecordAdapter createAdapter() {
        return new RecordAdapter(getActivity(), deviceSncode);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The arguments must contain a "calendar" Calendar, or the cast and clone throw.
            // Cloning keeps later day-by-day changes away from the Calendar stored in the
            // arguments.
            calendar = (Calendar) ((Calendar) bundle.getSerializable("calendar")).clone();
            // These are fixed after the base reads its arguments, so the fragment always queries
            // cloud records of this event type.
            eventType = RecordInfo.RecordEventType.CloudHeaderDetect;
            recordType = RecordInfo.RecordType.PublicCloud;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_video_record_social_share) {//分享
            shareRecord();
        } else if (id == R.id.ll_video_record_down_load) {//下载
            checkNetworkAndDownload();
        } else if (id == R.id.ll_video_record_delete) {//删除
            deleteOrConfirm();
        } else if (id == R.id.rll_date_select_title) {
            // no action
        } else if (id == R.id.tv_choose_date) {
            showCalendarDialog();
            // Any change of date ends select mode, because the selection belongs to the old day's
            // list.
            if (isSelectMode()) {
                setEditMode(false);
            }
        } else if (id == R.id.tv_last_day) {
            // Calendar rolls over month and year boundaries, so stepping back from the first of a
            // month lands on the last day of the previous month.
            getCalendar().add(Calendar.DAY_OF_MONTH, -1);
            setSelectedDate(getCalendar());
            if (isSelectMode()) {
                setEditMode(false);
            }
        } else if (id == R.id.tv_next_day) {
            getCalendar().add(Calendar.DAY_OF_MONTH, 1);
            setSelectedDate(getCalendar());
            if (isSelectMode()) {
                setEditMode(false);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudOpenedEvent(CloudOpenedEvent event) {
        // The old value is kept so that a refresh happens only on the change from not open to
        // open.
        boolean oldCloudStorageNotOpen = cloudStorageNotOpen;//记录开通云存储前是否已经开通
        try {
			// Both NoneOpen and Fail count as not open. Other states, or a BusinessException while
			// reading the channel, count as open.
			UniChannelInfo cameraInfo = (UniChannelInfo)AppEnvironment.getDeviceProvider().getChannel(channelUuid);
			//状态为：nonOpen或者Fail均是未开通
			cloudStorageNotOpen = (cameraInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.NoneOpen) ||
					(cameraInfo.getCloudStorageState() == UniChannelInfo.CloudStorageState.Fail);
		} catch (BusinessException e) {
			cloudStorageNotOpen = false;
		}

        // An event that arrives while the flag is already false, or that leaves it true, does
        // nothing.
        if (!cloudStorageNotOpen && oldCloudStorageNotOpen) {//云存储开通后刷新云存储记录
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Writes the new flag back into the arguments so they agree with the field after
                // the refresh.
                bundle.putSerializable("cloud_storage_not_open", cloudStorageNotOpen);
            }
            refreshRecords(true);

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // On each resume the adapter refreshes its own data before the list is redrawn.
        if(null != adapter) {
            adapter.refresh();
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The query button is hidden after the base setup has run, so it stays hidden when the
		// view is created.
		super.onViewCreated(view, savedInstanceState);
		//隐藏查询界面中顶部查询图标
		queryButton.setVisibility(View.GONE);
	}

}
