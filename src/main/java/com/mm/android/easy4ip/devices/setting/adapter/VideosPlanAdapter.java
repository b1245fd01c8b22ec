/*
 * Shows a week of recording plans: each row has a weekday key, the day's name, and a TimeBlockBar
 * filled with that day's slices. Slices are stored per day key in timeSlicesByDay, which starts
 * with null for every key and is filled through putTimeSlices. When the adapter is editable,
 * tapping a row opens VideosPlanSettingActivity for a result, passing the row's weekday position
 * and the whole map. When it is not editable, the bar is drawn gray and the tap is removed.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.common.customview.TimeBlock;
import com.mm.android.common.customview.TimeBlockBar;
import com.mm.android.common.utils.TimeUtils;
import com.mm.android.easy4ip.devices.setting.view.localvideoplan.VideosPlanSettingActivity;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosPlanAdapter extends BaseAdapter {

    private String apSn;
	private Activity activity;
    private boolean isAp;
    private String devSN;
	/**
	 * One entry per weekday key; the row count is this map's size, so keys outside WEEKDAY_KEYS
	 * would raise the count past dayKeys.
	 */
	private HashMap<String, ArrayList<TimeSlice>> timeSlicesByDay;
	/**
	 * Row order: position i shows the day keyed by WEEKDAY_KEYS[i].
	 */
	private List<String> dayKeys;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter.
	 */
	private Handler handler;
	private boolean editable;

	public VideosPlanAdapter(Activity activity, String devSN, boolean isAp) {
		this.handler = new Handler();
		this.editable = true;
		this.activity = activity;
		this.devSN = devSN;
		this.isAp = isAp;
		timeSlicesByDay = new HashMap<>();
		initDayKeys();
		initTimeSlices();
	}

	/**
	 * Must run after initDayKeys, whose list it reads; each day starts as null, which getView
	 * draws as an empty bar.
	 */
	private void initTimeSlices() {
		for (int i = 0; i < dayKeys.size(); i++) {
			timeSlicesByDay.put(dayKeys.get(i), null);
		}
	}

	private void initDayKeys() {
		dayKeys = new ArrayList<>();
		for (int i = 0; i < AppConstant.WEEKDAY_KEYS.length; i++) {
			dayKeys.add(AppConstant.WEEKDAY_KEYS[i]);
		}
	}

	/**
	 * When both times contain "T", the T is removed and the first four characters are kept, e.g.
	 * "T083000" becomes "0830"; if only one of them has it, both are parsed as given, and a string
	 * shorter than four characters after removal makes substring throw.
	 */
	public ArrayList<TimeBlock> convertToBlocks(ArrayList<TimeSlice> timeSlices) {
		ArrayList<TimeBlock> blockList = new ArrayList<>();
		for (TimeSlice timeSlice : timeSlices) {
			String startStr = timeSlice.getBeginTime();
			String stopStr = timeSlice.getEndTime();
			if (startStr.contains("T") && stopStr.contains("T")) {
				startStr = startStr.replace("T", "").substring(0, 4);
				stopStr = stopStr.replace("T", "").substring(0, 4);
			}
			long start = TimeUtils.parseTime(startStr);
			long stop = TimeUtils.parseTime(stopStr);
			blockList.add(new TimeBlock(start, stop));
		}
		return blockList;
	}

    public void setApSn(String apSn) {
        this.apSn = apSn;
    }

    /**
     * Merges into the seeded map without redrawing; callers notify the view afterwards.
     */
    public void putTimeSlices(Map<String, ArrayList<TimeSlice>> map) {
		timeSlicesByDay.putAll(map);
	}
	
	/**
	 * Takes effect on the next getView, for both the bar color and the row's tap handler.
	 */
	public void setEditable(boolean flag){
		this.editable = flag;
	}

	@Override
	public int getCount() {
		return timeSlicesByDay.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideosPlanHolder holder;
		if (convertView == null) {
			holder = new VideosPlanHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.local_videos_plan_item, null);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.local_videos_plan_item_rl);
			holder.dayView = (TextView) convertView
					.findViewById(R.id.week_day);
			holder.blockBar = (TimeBlockBar) convertView
					.findViewById(R.id.time_block_bar);
			convertView.setTag(holder);
		} else {
			holder = (VideosPlanHolder) convertView.getTag();
		}
		// position indexes WEEKDAY_NAME_IDS, so that array must be at least as long as the row
		// count.
		holder.dayView.setText(AppConstant.WEEKDAY_NAME_IDS[position]);
		ArrayList<TimeSlice> timeSlices = timeSlicesByDay.get(dayKeys
				.get(position));
		// A day with null slices draws an empty bar.
		if (timeSlices == null) {
			timeSlices = new ArrayList<>();
		}
		if (timeSlices != null) {
			ArrayList<TimeBlock> blocks = convertToBlocks(timeSlices);
			final ArrayList<TimeBlock> finalBlocks = blocks;
			// Fill color, blocks, scale and progress are set in a posted task that runs after
			// getView has returned, using editable as it is at that time.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(editable){
						holder.blockBar.setFillColor(activity.getResources().getColor(R.color.common_theme_color));
					}else{
						holder.blockBar.setFillColor(Color.GRAY);
					}

					holder.blockBar.setClipRects(finalBlocks);
					holder.blockBar.setScale(1f);
					holder.blockBar.setProgress(0);
				}
			});
		}
		holder.itemLayout.setOnClickListener(editable ? new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						VideosPlanSettingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("videosPlanSelectedWeekdayPosition",
						position);
				// The whole week's map goes into the bundle, so the settings screen receives every
				// day, not only the tapped one.
				bundle.putSerializable("videosPlanData", timeSlicesByDay);
				bundle.putString("devSN", devSN);
				bundle.putBoolean("isAp", isAp);
				// apSN is sent only for APs, and it is null unless setApSn was called first.
				if(isAp){
					bundle.putString("apSN",apSn);
				}
				intent.putExtras(bundle);
				// 207 is the request code the host activity has to match in onActivityResult.
				activity.startActivityForResult(intent, 207);
			}
		} : null);
		ViewUtils.setViewsEnabled(editable, new View[]{holder.dayView});
		return convertView;
	}

	class VideosPlanHolder {
		LinearLayout itemLayout;
		TextView dayView;
		TimeBlockBar blockBar;
	}

}
