/*
 * An editor for one weekday's recording time slices, used both to add a new slice and to edit or
 * delete an existing one. The launching intent supplies the weekday's slice list, the weekday
 * index and the clicked index, where -1 means adding. Two 24-hour pickers keep startDate/endDate
 * and the HH:mm labels in step. The presenter is set as the click listener for the back arrow, the
 * delete button and both time rows, and the view-contract methods below act on those clicks.
 * Saving writes the labels into the slice, inserts it or keeps it in place, checks for overlap and
 * returns the list; deleting removes the slice and returns the list.
 */
package com.mm.android.easy4ip.devices.setting.view.localvideoplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.utils.TimeUtils;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.AddModifyVideosPlanPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.AddModifyVideosPlanView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class AddModifyVideosPlanActivity extends BaseTitleActivity implements AddModifyVideosPlanView {

    private RelativeLayout startTimeLayout, endTimeLayout;
    private ArrayList<TimeSlice> sliceList;
    /**
     * weekdayPosition indexes AppConstant.WEEKDAY_KEYS and WEEKDAY_NAME_IDS; clickPosition is -1
     * when adding, otherwise the index of the edited slice in sliceList.
     */
    private int weekdayPosition, clickPosition;
    /**
     * Result of the last overlap check in save(), sent back to the caller as
     * "videosPlanSettingIsOverlap".
     */
    private boolean overlap;
    private CommonTitle titleBar;
    private TextView startTimeText, endTimeText, deleteView;
    private TimePicker startPicker, endPicker;
    private AddModifyVideosPlanPresenter presenter;
    /**
     * Only the hour and minute of these dates matter; save() compares them to validate the range.
     */
    private Date startDate, endDate;
    private String startTime = "", endTime = "";
    //记录当前修改或新增的时间段
    private TimeSlice currentSlice = null;

    /**
     * 判断时间段是否重叠
     */
    private boolean isOverlapping(ArrayList<TimeSlice> sliceList, TimeSlice slice) {
        // Returns true at the first slice in the list that TimeUtils reports as overlapping, and
        // false for an empty list. The list must not contain the slice being checked, or it would
        // match itself.
        boolean overlap = false;
        for (TimeSlice ts : sliceList) {
            overlap = TimeUtils.isTimeOverlap(ts.getBeginTime(), ts.getEndTime(), slice.getBeginTime(),
                    slice.getEndTime());
            if (overlap) {
                break;
            }
        }
        return overlap;
    }

    private void bindViews() {
        titleBar = (CommonTitle) findViewById(R.id.add_modify_plan_title);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);

        startTimeText = ((TextView) findViewById(R.id.start_time_from_date));
        endTimeText = ((TextView) findViewById(R.id.end_time_to_date));
        startPicker = ((TimePicker) findViewById(R.id.from_time_picker));
        endPicker = ((TimePicker) findViewById(R.id.to_time_picker));

        deleteView = ((TextView) findViewById(R.id.plan_setting_delete));
    }

    private void initData() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // This list object is changed in place by save() and delete() and is then returned
            // whole in the result intent.
            sliceList = ((ArrayList) bundle.getSerializable("videosPlanSelectedWeekdaySlices"));
            // The defaults -1 and -2 mark a missing extra. They cannot be confused with a real
            // clickPosition, where -1 legitimately means "add".
            weekdayPosition = getIntent().getExtras()
                    .getInt("videosPlanSelectedWeekdayPosition", -1);
            clickPosition = getIntent()
                    .getIntExtra("videosPlanSelectedWeekdayClickPosition", -2);

            // If any extra is missing, no presenter, listeners or pickers are set up, and the
            // screen only shows its layout.
            if (sliceList != null && weekdayPosition != -1 && clickPosition != -2) {

                Log.i("32752",
                        "AddModifyVideosPlanActivity->mVideosPlanSliceList: size->" + sliceList
                                .size() + " 2String->" + sliceList.toString());
                //添加时不显示删除按钮，编辑时显示
                boolean finalStep = clickPosition == -1;

                deleteView.setVisibility(finalStep ? View.GONE : View.VISIBLE);

                // weekdayPosition must be a valid index into the weekday key array, or this
                // throws.
                String weekString = AppConstant.WEEKDAY_KEYS[weekdayPosition];
                //添加，取缺省时间段
                if (finalStep) {
                    // A new slice defaults to the whole day, 00:00 to 23:59.
                    startTime = "00:00";
                    endTime = "23:59";
                    currentSlice = new TimeSlice(weekString, startTime, endTime);

                }
                //编辑，取当前时间段
                else {
                    // An out-of-range clickPosition leaves currentSlice null and both times empty,
                    // so initTimePickers skips the picker setup.
                    if (clickPosition < sliceList.size()) {
                        currentSlice = sliceList.get(clickPosition);
                        String timePeriod = currentSlice.getTimePeriod();
                        // The period text is expected as "begin - end". Each half is parsed and
                        // re-formatted through TimeUtils to get the text shown in the labels.
                        if (timePeriod.contains(" - ")) {
                            String[] timeSplit = timePeriod.split(" - ");
                            //解析并格式化时间
                            long beginDate = TimeUtils.parseTime(timeSplit[0]);
                            long endDate = TimeUtils.parseTime(timeSplit[1]);

                            startTime = TimeUtils.formatTime(beginDate);
                            endTime = TimeUtils.formatTime(endDate);
                        }
                    }
                }
                // Today's date is only a carrier. initTimePickers overwrites the hour and minute,
                // and those are the only fields save() reads.
                startDate = new Date();
                endDate = new Date();

                Log.i("32752", "current time : " + startTime + " - " + endTime);

                presenter = new AddModifyVideosPlanPresenter(this);
                titleBar.setTitleText(getString(AppConstant.WEEKDAY_NAME_IDS[weekdayPosition]));
                titleBar.setLeftListener(presenter);
                deleteView.setOnClickListener(presenter);
                startTimeLayout.setOnClickListener(presenter);
                endTimeLayout.setOnClickListener(presenter);

                initTimePickers();
            }
        }
    }

    private void initTimePickers() {
        startTimeText.setText(startTime);
        endTimeText.setText(endTime);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);

        //将18:55的时间转为整数18，55
        if (startTime.contains(":") && endTime.contains(":")) {
            String[] beginTimeArray = startTime.split(":");
            String[] endTimeArray = endTime.split(":");
            int sourceHour = Integer.parseInt(beginTimeArray[0]);
            int sourceMin = Integer.parseInt(beginTimeArray[1]);
            int targetHour = Integer.parseInt(endTimeArray[0]);
            int targetMin = Integer.parseInt(endTimeArray[1]);

            startPicker.setCurrentHour(sourceHour);
            startPicker.setCurrentMinute(sourceMin);

            startDate.setHours(sourceHour);
            startDate.setMinutes(sourceMin);
            endPicker.setCurrentHour(targetHour);
            endPicker.setCurrentMinute(targetMin);

            endDate.setHours(targetHour);
            endDate.setMinutes(targetMin);

            // Each change replaces startDate with a fresh date and rewrites the label. save()
            // compares the dates but stores the label text, so both must be updated together here.
            startPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    Date date = new Date();
                    date.setHours(hourOfDay);
                    date.setMinutes(minute);
                    date.setSeconds(0);

                    startDate = date;
                    String s = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);

                    startTimeText.setText(s);
                }
            });

            // Mirrors the start listener for the end of the range.
            endPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    Date date = new Date();
                    date.setHours(hourOfDay);
                    date.setMinutes(minute);
                    date.setSeconds(0);

                    endDate = date;
                    String s = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
                    endTimeText.setText(s);
                }
            });
        }
    }

    @Override public void save() {
        //判断是否结束时间大于开始时间
        if (!(endDate.getHours() * 60 + endDate.getMinutes()
                > startDate.getHours() * 60 + startDate.getMinutes())) {

            Toast.makeText(this,
                    getString(R.string.video_plan_setting_endTime_greater_startTime),
                    Toast.LENGTH_SHORT).show();

        } else {
            String startText = startTimeText.getText().toString();
            String endText = endTimeText.getText().toString();

            // Labels such as "08:30" are stored on the slice as "0830".
            String beginTime = startText.replace(":", "");
            String endTime = endText.replace(":", "");

            // When editing, currentSlice is the same object held in sliceList, so this changes the
            // list entry directly.
            currentSlice.setBeginTime(beginTime);
            currentSlice.setEndTime(endTime);

            if (clickPosition == -1) {
                // When adding, a slice whose period text matches an existing one is not added, and
                // the overlap flag keeps its previous value.
                boolean isExists = false;
                for (TimeSlice slice : sliceList) {
                    if (currentSlice.getTimePeriod().equals(slice.getTimePeriod())) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    // Overlap is checked before the add, so the new slice is only compared with
                    // the others.
                    overlap = isOverlapping(sliceList, currentSlice);
                    sliceList.add(currentSlice);
                }

            } else {

                if (sliceList.contains(currentSlice)) {
                    //先移除自身再判断重叠，然后放回原位置
                    sliceList.remove(clickPosition);
                    overlap = isOverlapping(sliceList, currentSlice);
                    sliceList.add(clickPosition, currentSlice);
                }
            }

            // The list is returned even when it overlaps; the caller gets the flag and decides
            // what to do.
            Intent intentSave = new Intent();
            intentSave.putExtra("videosPlanAddModifyWeekdaySlices", sliceList);
            intentSave.putExtra("videosPlanSettingIsOverlap", overlap);
            setResult(Activity.RESULT_OK, intentSave);
            finish();
        }

    }

    /**
     * The delete button is only visible when editing, so clickPosition here is the edited slice's
     * index.
     */
    @Override public void delete() {
        if (clickPosition < sliceList.size()) {
            sliceList.remove(clickPosition);
        }

        // Unlike save(), this result carries no overlap flag.
        Intent intentDelete = new Intent();
        intentDelete.putExtra("videosPlanAddModifyWeekdaySlices", sliceList);
        setResult(Activity.RESULT_OK, intentDelete);
        finish();
    }

    /**
     * Opening one picker closes the other, so at most one is shown at a time.
     */
    @Override public void toggleFromPicker() {
        boolean visible = startPicker.getVisibility() == View.VISIBLE;
        startPicker.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (!visible) {
            endPicker.setVisibility(View.GONE);
        }
    }

    @Override public void toggleToPicker() {
        boolean visible = endPicker.getVisibility() == View.VISIBLE;
        endPicker.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (!visible) {
            startPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Back press goes through save(). An invalid range therefore keeps the user on this screen
     * with a toast instead of leaving.
     */
    @Override public void onBackPressed() {
        save();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_modify_plan);

        // The views must be bound first, because initData sets their visibility, text and
        // listeners.
        bindViews();
        initData();
    }
}
