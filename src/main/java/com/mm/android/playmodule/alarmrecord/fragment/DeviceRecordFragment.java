/*
 * Lists records stored on the device itself for one channel and day, using the same base query
 * fragment and layout as the cloud list, but without select mode or buy-cloud prompts. The title
 * bar has only a back button, setLoadMoreEnabled does nothing, and clicks only change the queried
 * day.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.adapter.RecordAdapter;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;

import java.util.Calendar;

/**
 * 设备录像
 */
public class DeviceRecordFragment extends BaseRecordQueryFragment implements CommonTitle.TitleClickListener {

    private CommonTitle titleBar; // 标题栏

    @Override
    public View createRootView(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.play_module_fragment_human_record_query, container, false);
        titleBar = (CommonTitle) root.findViewById(R.id.common_title);
        // Passing 0 as the right resource gives no edit button, so onTitleClick handles only the
        // left position.
        titleBar.initView(R.drawable.play_module_common_title_back,
                0, R.string.play_module_record_query_human_detect);
        titleBar.setOnTitleClickListener(this);
        titleBar.setVisibleBottom(View.GONE);
        return root;
    }

    @Override
    protected void setupViews() {/*标题title单独处理*/}

    @Override
    public void onTitleClick(int position) {
        // 0 = left
        if (position == 0) {
            // With an empty back stack the left click does nothing.
            if (0 < getFragmentManager().getBackStackEntryCount())
                getFragmentManager().popBackStack();
        }
    }

    /**
     * Left empty because there is no right title button for it to enable.
     */
    @Override
    protected void setLoadMoreEnabled(boolean enable) {}

    @Override
    public boolean onBackPressed() {
        boolean isConsume = false;

        // A visible live-preview fragment takes the back press first. Otherwise the stack is
        // popped and the base class decides whether the press is consumed.
        Fragment visibleFrag = getActivity().getSupportFragmentManager().findFragmentByTag(MediaLivePreviewFragment.class.getSimpleName());
        if (visibleFrag != null && visibleFrag.isAdded() && visibleFrag.isVisible()) {//回访录像重复返回
            isConsume = true;
            LogUtils.debug("RecordManagerActivity", "onKeyDown = " + visibleFrag.getClass().getSimpleName());
            BaseFragment baseFragment = (BaseFragment)visibleFrag;
            baseFragment.onBackPressed();
        } else {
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
            // The arguments must contain a "calendar" Calendar. The clone keeps day navigation
            // from changing the argument's own Calendar, and the event and record types are then
            // fixed for a device-local query.
            calendar = (Calendar) ((Calendar) bundle.getSerializable("calendar")).clone();
            eventType = RecordInfo.RecordEventType.DeviceAll;
            recordType = RecordInfo.RecordType.DeviceLocal;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the three date controls react here. Day steps roll over month and year boundaries
        // through Calendar.add.
        if (id == R.id.tv_choose_date) {
            showCalendarDialog();
        } else if (id == R.id.tv_last_day) {
            getCalendar().add(Calendar.DAY_OF_MONTH, -1);
            setSelectedDate(getCalendar());
        } else if (id == R.id.tv_next_day) {
            getCalendar().add(Calendar.DAY_OF_MONTH, 1);
            setSelectedDate(getCalendar());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike the cloud list, the adapter only redraws here, without refreshing its data first.
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The query button is hidden after the base setup has run.
        super.onViewCreated(view, savedInstanceState);
        queryButton.setVisibility(View.GONE);
    }
}
