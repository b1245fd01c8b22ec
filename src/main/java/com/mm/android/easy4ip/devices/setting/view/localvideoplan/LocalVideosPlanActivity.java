/*
 * Shows a device's local recording plan: the recorded stream type and a weekly list of time
 * slices. The device serial comes from the "devSN" extra. The presenter loads the stream type and
 * the plans, and its results arrive through onStreamTypeLoaded and onPlansLoaded, where state
 * 20000 marks success. A result from request 207 that carries "videosPlanData" replaces the slices
 * shown by the adapter.
 */
package com.mm.android.easy4ip.devices.setting.view.localvideoplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.VideosPlanAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.LocalVideosPlanPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.LocalVideosPlanView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalVideosPlanActivity extends BaseTitleActivity implements LocalVideosPlanView {

    private RelativeLayout streamTypeLayout;
    private ListView listView;
    private VideosPlanAdapter adapter;
    /**
     * Holds the seven weekday keys, each mapped to null, after initWeekMap.
     */
    private Map<String, ArrayList<String>> weekSlices;
    private TextView streamTypeText;
    /**
     * Internal stream value ("main" or "extra1") as loaded or last saved; it stays null until one
     * arrives.
     */
    private String streamType;
    private String devSn;
    private LocalVideosPlanPresenter presenter;
    private CommonTitle titleBar;

    private void bindViews() {
        streamTypeText = ((TextView) findViewById(R.id.stream_type_tv));
        streamTypeLayout = ((RelativeLayout) findViewById(R.id.stream_type_rl));
        titleBar = (CommonTitle) findViewById(R.id.local_videos_plan_title);
        listView = ((ListView) findViewById(R.id.local_videos_plan_lv));
    }

    private void initData() {
        if (getIntent() != null) {
            devSn = getIntent().getStringExtra("devSN");
            // Without a serial, nothing is created or loaded, and the list stays empty.
            if (!TextUtils.isEmpty(devSn)) {
                initWeekMap();
                presenter = new LocalVideosPlanPresenter(this, devSn);
                presenter.attachView(this);
                streamTypeLayout.setOnClickListener(presenter);
                titleBar.setLeftListener(presenter);

                // The adapter is attached before loadPlans, so onPlansLoaded always has an adapter
                // to fill.
                adapter = new VideosPlanAdapter(this, devSn, false);
                listView.setAdapter(adapter);
                loadPlans();
            }
        }
    }

    private void loadPlans() {
        presenter.loadStreamType();
        presenter.loadPlans();
    }

    private void initWeekMap() {
        weekSlices = new HashMap();
        for (int i = 0; i < 7; i++) {
            weekSlices.put(AppConstant.WEEKDAY_KEYS[i], null);
        }
    }

    /**
     * The stream values are collected into a set, so a label appears only when every entry has the
     * same value. For example, {0:"main", 1:"main"} gives {"main"} and the main-stream label.
     * Differing values leave the text empty and streamType unchanged, and an unknown single value
     * is shown as it is.
     */
    @Override public void onStreamTypeLoaded(int state, Map<Integer, String> values) {
        if (state == 20000) {
            Set<String> set = new HashSet<>();
            Iterator it = values.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                set.add((String) entry.getValue());
            }
            String text = "";
            if (set.size() == 1) {
                text = set.iterator().next();
                if (text.equals("main")) {
                    streamType = "main";
                    text = getString(R.string.local_videos_plan_main_stream);
                } else if (text.equals("extra1")) {
                    streamType = "extra1";
                    text = getString(R.string.local_videos_plan_sub_stream);
                }
            }
            streamTypeText.setText(text);
        } else {
            showToast(R.string.common_network_exception);
        }
    }

    @Override
    public void onPlansLoaded(int state, Map<String, ArrayList<TimeSlice>> mapSource) {
        this.hideProgress();

        // On failure an empty map is passed to the adapter instead of the source map.
        Map<String, ArrayList<TimeSlice>> map = new HashMap<>();

        if (state == 20000) {
            map = mapSource;
        }

        adapter.putTimeSlices(map);
        adapter.notifyDataSetChanged();
    }

    @Override public void onStreamTypeSaved(String type) {
        // streamType is overwritten even with an empty type, which is how a failed save is
        // reported.
        streamType = type;
        if (TextUtils.isEmpty(type)) {
            showToast(R.string.common_network_exception);
        } else {
            showToast(R.string.common_setting_success);
            if ("main".equals(type)) {
                type = getString(R.string.local_videos_plan_main_stream);
            } else if ("extra1".equals(type)) {
                type = getString(R.string.local_videos_plan_sub_stream);
            }
            streamTypeText.setText(type);
        }
    }

    /**
     * Returns the last loaded or saved stream value, which may be null before the first load.
     */
    @Override public String getStreamType() {
        return streamType;
    }

    @Override public void showProgress() {
        super.showProgressDialog("", false);
    }

    @Override public void hideProgress() {
        super.dismissProgressDialog();
    }

    @Override public void finishPage() {
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 207 with RESULT_OK and a non-null "videosPlanData" map refreshes the list;
        // any other result is ignored.
        if (requestCode == 207
                && resultCode == Activity.RESULT_OK && data != null) {
            HashMap map = ((HashMap) data.getSerializableExtra("videosPlanData"));
            if (map != null) {
                adapter.putTimeSlices(map);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_videos_plan);

        bindViews();
        initData();
    }
}
