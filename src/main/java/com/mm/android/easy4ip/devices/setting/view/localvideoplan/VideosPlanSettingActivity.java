/*
 * Edits the recording or protection plan for one weekday of a week-long plan map received through
 * the intent, together with device serials, and returns the updated map when a save succeeds. The
 * user adds or changes the day's time slices in an editor activity opened with request code 206,
 * and the result replaces that day's entry in the map. The user can also pick other days to copy
 * the plan to. The presenter receives title, duplicate-row and add-button clicks, and this
 * activity implements the view-contract callbacks below. The flags slicesChanged, daysChanged,
 * noOriginalSlices and hasDuplicatePlan decide whether Save is enabled, whether saving is refused
 * and whether back asks to save. On save, the day's slices are checked pairwise for overlap,
 * copied to every day read back from the summary text, and handed to the presenter.
 */
package com.mm.android.easy4ip.devices.setting.view.localvideoplan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.utils.CommonUtils;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.SelectedDayPlanAdapter;
import com.mm.android.easy4ip.devices.setting.adapter.WeekdayAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.VideoPlanPresenter;
import com.mm.android.easy4ip.devices.setting.view.SaveConfirmDialog;
import com.mm.android.easy4ip.devices.setting.view.contract.VideosPlanView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.mobilecommon.entity.TimeSlice;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Edits the plan of one weekday, taken from a map keyed by AppConstant.WEEKDAY_KEYS names, and can
 * copy it to other chosen days before saving everything through the presenter.
 */
public class VideosPlanSettingActivity extends BaseTitleActivity implements SelectedDayPlanAdapter.PeriodClickListener, VideosPlanView {

    /**
     * Index into both AppConstant.WEEKDAY_KEYS and AppConstant.WEEKDAY_NAME_IDS. When the intent
     * lacks it, it becomes -1 and initialization stops.
     */
    private int selectedWeekdayPosition;//当前选中的位置
    private SelectedDayPlanAdapter videosPlanAdapter;
    private WeekdayAdapter duplicateDaysAdapter;
    private RelativeLayout duplicateLayout;
    private ListView duplicateDaysListView;
    @BindView(R.id.video_plan_setting_lv)
    private ListView planListView;
    /**
     * Whole week plan keyed by weekday key, shared with both adapters and the presenter. It is
     * changed in place by handleVideosPlanModified and submitPlan and is sent back to the caller
     * on success.
     */
    private HashMap<String, ArrayList<TimeSlice>> videosPlanData;
    /**
     * Filled once in refreshView with the selected day plus days found to have the same periods.
     * It is the baseline that areDaysDifferent compares against the adapter's selection.
     */
    private ArrayList<String> originalDays;//当前选中天初始的选中天（如当天存在计划的话）
    private ArrayList<TimeSlice> originalSlices;//当前选中天原始的时间段
    /**
     * Stays empty until the editor returns. When non-empty it takes priority over originalSlices,
     * and after the first edit the same list object is the map's entry for the selected day.
     */
    private ArrayList<TimeSlice> editedSlices;//当前选中天编辑修改后的时间段
    /**
     * Set from the editor's overlap extra on each result. While true, Save is refused.
     */
    private boolean hasDuplicatePlan;//true：有重复计划
    private boolean slicesChanged;//true: 当前天（plans）有变化
    private boolean daysChanged;//true：当前选中天有变化
    /**
     * True when the day started with no slices. In that case leaving duplicate mode always enables
     * Save.
     */
    private boolean noOriginalSlices = true;//当前选中天是否有原始的计划
    @BindView(R.id.video_plan_setting_add)
    private TextView addButton;//添加按钮
    private int titleResId;
    @BindView(R.id.videos_plan_setting_title)
    private CommonTitle title;
    private TextView duplicateDaysText;  //当前选中选择日期显示
    private String devSn;
    private String apSn;
    public VideoPlanPresenter presenter;
    private boolean isAp;
    /**
     * The code treats WEEKDAY_KEYS indices 0 to 4 as workdays and indices 5 and 6 as the weekend.
     */
    private static final int WORKDAY_COUNT = 5;
    private static final int WEEKEND_COUNT = 2;
    private static final int WEEK_DAY_COUNT = 7;

    /**
     * Stops at the first slice that CommonUtils.isOverlap reports as overlapping the given one. An
     * empty list gives false.
     */
    private boolean hasOverlap(ArrayList<TimeSlice> timeSlices, TimeSlice timeSlice) {
        boolean isOverlap = false;
        for (TimeSlice TimeSlice:timeSlices) {
            isOverlap = CommonUtils.isOverlap(TimeSlice.getBeginTime(), TimeSlice.getEndTime(), timeSlice.getBeginTime(), timeSlice.getEndTime());
            if (isOverlap) {
                break;
            }
        }

        return isOverlap;

    }

    /**
     * Equal sizes plus a union no larger than days1 means every day in days2 is already in days1.
     * For example, [Mon,Tue] vs [Tue,Mon] gives a union of 2, so false, while [Mon,Tue] vs
     * [Mon,Wed] gives a union of 3, so true.
     */
    private boolean areDaysDifferent(ArrayList<String> days1, ArrayList<String> days2) {
        if (days1.size() != days2.size()) {
            return true;
        } else {
            Set<String> daysCompare = new HashSet<>();
            daysCompare.addAll(days1);
            daysCompare.addAll(days2);

            if (daysCompare.size() == days1.size()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 把星期按顺序拼成字符串
     */
    private String joinWeekdayNames(ArrayList<String> checkedDays) {
        StringBuffer durationSb = new StringBuffer();
        //按星期顺序进行排序
        int[] daysOfWeekInt = new int[checkedDays.size()];
        for (int i = 0; i < checkedDays.size(); i++) {
            int targetIndex = CommonUtils.indexOf(AppConstant.WEEKDAY_KEYS, checkedDays.get(i));
            if (targetIndex != -1) {
                daysOfWeekInt[i] = targetIndex;
            }

        }
        Arrays.sort(daysOfWeekInt);
        for (int i = 0; i < daysOfWeekInt.length; i++) {
            durationSb.append(getString(AppConstant.WEEKDAY_NAME_IDS[daysOfWeekInt[i]]));
            durationSb.append(" ");//添加空格
        }
        return durationSb.toString();
    }

    /**
     * 获取相同计划的天列表
     */
    private ArrayList<String> findDuplicateDays(ArrayList<TimeSlice> timeSlices) {
        // Starts with the selected day. Each other day with the same slice count has its period
        // strings unioned with the given ones. If the union is no larger than the count, the two
        // days hold the same periods and that day is added once. For example, two slices against a
        // day with the same two periods give a union of 2, so the day is added; one differing
        // period gives 3, so it is skipped.
        int size = timeSlices.size();
        ArrayList<String> duplicateDays = new ArrayList<>();
        duplicateDays.add(AppConstant.WEEKDAY_KEYS[selectedWeekdayPosition]);
        Set<String> timeScopesInOneDay = new HashSet<>();
        Iterator iterator = videosPlanData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ArrayList<TimeSlice> timeSlicesOfOneDay = (ArrayList<TimeSlice>) entry.getValue();
            if (timeSlicesOfOneDay == null || timeSlicesOfOneDay.size() != size) {
                continue;
            }
            timeScopesInOneDay.clear();
            for (TimeSlice TimeSlice:timeSlices) {
                timeScopesInOneDay.add(TimeSlice.getTimePeriod());
            }
            for (TimeSlice TimeSlice:timeSlicesOfOneDay) {
                timeScopesInOneDay.add(TimeSlice.getTimePeriod());
            }
            // With an empty input list, only empty days pass the size test, and the size > 0 check
            // rejects them. The result is then just the selected day.
            if (timeScopesInOneDay.size() == size && timeSlicesOfOneDay.size() > 0 && !duplicateDays.contains(timeSlicesOfOneDay.get(0).getPeriod())) {
                duplicateDays.add(timeSlicesOfOneDay.get(0).getPeriod());
            }
        }

        return duplicateDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos_plan_setting);
        // Views must be bound first, because initFromIntent and the methods it calls use every
        // view assigned in bindViews.
        bindViews();
        initFromIntent();
    }

    /**
     * findViewById
     */
    private void bindViews() {
        title = (CommonTitle) findViewById(R.id.videos_plan_setting_title);
        planListView = (ListView) findViewById(R.id.video_plan_setting_lv);
        addButton = (TextView) findViewById(R.id.video_plan_setting_add);
        duplicateLayout = (RelativeLayout) findViewById(R.id.plan_setting_duplicate_rl);
        duplicateDaysText = (TextView) findViewById(R.id.plan_setting_duplicate_days);
        duplicateDaysListView = (ListView) findViewById(R.id.duplicate_days_listview);
    }

    private void initFromIntent() {
        // Any missing extra, an empty AP serial when isAp is set, index -1, a null map or an empty
        // device serial returns early. The presenter, lists and adapters are then left unset.
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null) {
            //videos plan data from the previous activity
            videosPlanData = (HashMap<String, ArrayList<TimeSlice>>) dataBundle.getSerializable("videosPlanData");
            selectedWeekdayPosition = dataBundle.getInt("videosPlanSelectedWeekdayPosition", -1);
            devSn = dataBundle.getString("devSN");
            isAp = dataBundle.getBoolean("isAp", false);
            if (isAp) {
                apSn = dataBundle.getString("apSN");
                if (TextUtils.isEmpty(apSn)) {
                    return;
                }
            }
            if (selectedWeekdayPosition == -1 || videosPlanData == null || TextUtils.isEmpty(devSn)) {
                return;
            }

            originalDays = new ArrayList<>();
            originalSlices = new ArrayList<>();
            editedSlices = new ArrayList<>();

            // The AP variant of the presenter also receives the AP serial.
            if (isAp) {
                presenter = new VideoPlanPresenter(this, this, devSn, apSn, isAp);
            } else {
                presenter = new VideoPlanPresenter(this, this, devSn, isAp);
            }
            title.setLeftListener(presenter);
            title.setRightListener(presenter);
            title.setRightText(getString(R.string.common_save));
            title.setRightTextColor(getResources().getColor(R.color.common_theme_color));

            String selectedWeekday = AppConstant.WEEKDAY_KEYS[selectedWeekdayPosition];
            if (videosPlanData.get(selectedWeekday) != null) {
                // The slices are copied into a separate list, so replacing the map entry later
                // leaves this baseline intact for checkSlicesChanged.
                originalSlices.addAll(videosPlanData.get(selectedWeekday));
            }

            // A day with slices shows Save disabled until something changes and offers the
            // duplicate row. An empty day hides both until the editor returns slices.
            if (originalSlices.size() > 0) {
                duplicateLayout.setVisibility(View.VISIBLE);
                title.setRightVisibility(true);
                title.setRightEnable(false);
                noOriginalSlices = false;

            } else {
                duplicateLayout.setVisibility(View.GONE);
                title.setRightVisibility(false);
                noOriginalSlices = true;
            }

            duplicateLayout.setOnClickListener(presenter);
            addButton.setOnClickListener(presenter);
            initVideosPlanAdapter();
            // refreshView must precede initDuplicateDaysAdapter, because it fills originalDays,
            // which the adapter receives as its initially checked days.
            refreshView();
            initDuplicateDaysAdapter();
        }
    }

    /**
     * 绑上视频计划
     */
    private void initVideosPlanAdapter() {
        videosPlanAdapter = new SelectedDayPlanAdapter(this);
        videosPlanAdapter.setListener(this);
        planListView.setAdapter(videosPlanAdapter);
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // Also returned through getTitleResId.
        titleResId = AppConstant.WEEKDAY_NAME_IDS[selectedWeekdayPosition];
        title.setTitleText(getString(titleResId));
        String selectedWeekday = AppConstant.WEEKDAY_KEYS[selectedWeekdayPosition];
        boolean hasPlan = (videosPlanData.get(selectedWeekday) != null && videosPlanData.get(selectedWeekday).size() > 0);
        planListView.setVisibility(hasPlan ? View.VISIBLE : View.GONE);
        videosPlanAdapter.setDay(selectedWeekdayPosition, videosPlanData);
        videosPlanAdapter.notifyDataSetChanged();
        //获取相同计划的天列表
        originalDays.addAll(findDuplicateDays(originalSlices));

        String summary = buildDaysSummary(originalDays);
        duplicateDaysText.setText(summary);
    }

    /**
     * 初始化复制到选择的天数列表
     */
    private void initDuplicateDaysAdapter() {
        duplicateDaysAdapter = new WeekdayAdapter(this);
        duplicateDaysAdapter.setProtection(isAp);
        duplicateDaysListView.setAdapter(duplicateDaysAdapter);
        duplicateDaysAdapter.addCheckedDays(originalDays);
        duplicateDaysAdapter.putTimeSlices(videosPlanData);
        duplicateDaysAdapter.setSelectedPosition(selectedWeekdayPosition);
    }

    /**
     * 向服务器提交视频计划
     */
    private void submitPlan() {
        // Each slice is checked against a copy of the list with that slice removed. For example,
        // three slices mean three checks against the other two. Any overlap shows a toast and
        // aborts before anything is copied or sent.
        String selectedWeekday = AppConstant.WEEKDAY_KEYS[selectedWeekdayPosition];
        ArrayList<TimeSlice> timeSlices = videosPlanData.get(selectedWeekday);
        for (int i = 0; i < timeSlices.size(); i++) {
            TimeSlice slice = timeSlices.get(i);
            ArrayList<TimeSlice> otherSlices = new ArrayList<>();
            otherSlices.addAll(timeSlices);
            otherSlices.remove(slice);
            boolean isOverlap = hasOverlap(otherSlices, slice);
            if (isOverlap) {
                Toast.makeText(this, isAp?getString(R.string.protection_plan_setting_has_duplicate_plan):getString(R.string.video_plan_setting_has_duplicate_plan), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The target days are parsed back from the summary text written by handleBack or
        // refreshView, not read from the adapter.
        ArrayList<String> selectedDays = getSelectedDuplicateDays();
        Log.i("32752", "submitVideosPlan2Server->" + selectedDays.toString());
        for (String day : selectedDays) {
            ArrayList<TimeSlice> daySlices = new ArrayList<>();
            for (TimeSlice timeSlice : timeSlices) {
                // Each target day gets new TimeSlice objects carrying its own key, so no two days
                // share slice instances. The map entry of every selected day is replaced.
                TimeSlice copy = new TimeSlice(day, timeSlice.getBeginTime(), timeSlice.getEndTime());
                daySlices.add(copy);
            }
            videosPlanData.put(day, daySlices);
        }
        // The whole map is sent, and the outcome arrives in onSaveResult.
        presenter.addPlans(videosPlanData);
        presenter.save();
    }

    /**
     * 获取选择的天数
     */
    private ArrayList<String> getSelectedDuplicateDays() {

        ArrayList<String> checkedDays = new ArrayList<>();
        //先把选择的星期从视图上提取出来
        String selectedDays = duplicateDaysText.getText().toString();
        // Reverses buildDaysSummary: the three fixed summaries map to all seven keys, to indices 5
        // and 6, or to indices 0 to 4. Any other text includes each day whose localized name
        // appears in it.
        if (getString(R.string.videos_plan_duplicate_week).equals(selectedDays)) {
            checkedDays.addAll(Arrays.asList(AppConstant.WEEKDAY_KEYS));

        } else if (getString(R.string.videos_plan_duplicate_weekend).equals(selectedDays)) {
            checkedDays.add(AppConstant.WEEKDAY_KEYS[WORKDAY_COUNT]);
            checkedDays.add(AppConstant.WEEKDAY_KEYS[WORKDAY_COUNT + 1]);

        } else if (getString(R.string.videos_plan_duplicate_workday).equals(selectedDays)) {
            for (int i = 0; i < WORKDAY_COUNT; i++) {
                checkedDays.add(AppConstant.WEEKDAY_KEYS[i]);
            }
        } else {
            for (int i = 0; i < WEEK_DAY_COUNT; i++) {
                if (selectedDays.contains(getString(AppConstant.WEEKDAY_NAME_IDS[i]))) {
                    checkedDays.add(AppConstant.WEEKDAY_KEYS[i]);
                }
            }
        }
        return checkedDays;
    }

    /**
     * 按BACK是弹出的对话框
     */
    private void showSaveConfirmDialog() {
        SaveConfirmDialog saveConfirmDialog = new SaveConfirmDialog();
        Bundle bundle = new Bundle();
        // The dialog receives a flag naming this save and the prompt text as arguments.
        bundle.putString("Flag", "saveVideosPlan");
        bundle.putString("Tip", getString(R.string.whether_save_current_modification));
        saveConfirmDialog.setArguments(bundle);
        saveConfirmDialog.show(getFragmentManager(), "");
    }

    /**
     * 检查视频计划是否有变化
     */
    private boolean checkSlicesChanged() {
        // Different counts mean changed. Otherwise the original periods go into a set, and the
        // edited periods may add new entries only if one differs. For example, {08-10, 12-14} vs
        // {08-10, 13-14} grows the set from 2 to 3, so true.
        if (originalSlices.size() == editedSlices.size()) {
            HashSet<String> slicesCompare = new HashSet<>();
            for (TimeSlice TimeSlice:originalSlices) {
                slicesCompare.add(TimeSlice.getTimePeriod());
            }
            int originalSlicesCompareinitialSize = slicesCompare.size();

            for (TimeSlice TimeSlice:editedSlices) {
                slicesCompare.add(TimeSlice.getTimePeriod());
            }

            if (originalSlicesCompareinitialSize == slicesCompare.size()) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 获得概要信息
     * <br>1、全部天数；2、周末；3、工作日；4、其他
     */
    public String buildDaysSummary(ArrayList<String> days) {
        StringBuilder summaryStrBuilder = new StringBuilder();
        // The weekend and workday checks match the literal keys "Saturday" and "Sunday". For
        // example, five keys without either give the workday summary, and any other set falls
        // through to the joined names.
        if (days.size() == WEEK_DAY_COUNT) {
            summaryStrBuilder.append(getString(R.string.videos_plan_duplicate_week));

        } else if (days.size() == WEEKEND_COUNT && days.contains("Saturday") && days.contains("Sunday")) {
            summaryStrBuilder.append(getString(R.string.videos_plan_duplicate_weekend));

        } else if (days.size() == WORKDAY_COUNT && !days.contains("Saturday") && !days.contains("Sunday")) {
            summaryStrBuilder.append(getString(R.string.videos_plan_duplicate_workday));

        } else {
            summaryStrBuilder.append(joinWeekdayNames(days));
        }
        return summaryStrBuilder.toString();
    }

    @Override
    public void onPeriodClick(int position) {
        // The adapter's row position becomes the editing position. openSliceEditor treats -1 as
        // adding a new slice.
        openSliceEditor(position);
    }

    @Override
    public void onSaveResult(int reslt, HashMap<String, ArrayList<TimeSlice>> menuNomals) {
        // Only result code 20000 counts as success. The map, including copied days, is then
        // returned with RESULT_OK and the activity closes.
        if (reslt==20000) {
            showToast(R.string.device_settings_wifi_config_save_succeed);
            Intent intent = new Intent();
            Bundle dataBundle = new Bundle();
            dataBundle.putSerializable("videosPlanData", videosPlanData);
            intent.putExtras(dataBundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToast(R.string.device_settings_wifi_config_save_failed);
        }
    }

    @Override
    public void onDuplicateModeChanged(boolean isDuplicateMode) {
        // Duplicate mode shows the day checklist, replaces the title and hides Save, so saving is
        // impossible while days are being chosen.
        duplicateDaysListView.setVisibility(isDuplicateMode ? View.VISIBLE : View.GONE);
        String titleText = getString(AppConstant.WEEKDAY_NAME_IDS[selectedWeekdayPosition]);
        title.setTitleText(isDuplicateMode ? getString(R.string.videos_plan_setting_duplicate) : titleText);
        title.setRightVisibility(!isDuplicateMode);
    }

    @Override
    public void openSliceEditor(int editingPosition) {
        //点击时计划是否已经有6段
        if (editingPosition == -1 && (editedSlices.size() > 0 ? editedSlices : originalSlices).size() >= 6) {
            Toast.makeText(this, isAp?getString(R.string.protection_plan_setting_max_six_pieces):getString(R.string.videos_plan_setting_max_six_pieces), Toast.LENGTH_SHORT).show();

        } else {
            Intent intent = new Intent(VideosPlanSettingActivity.this, AddModifyVideosPlanActivity.class);
            Bundle bundle = new Bundle();
            Log.i("32752", "start AddModifyVideosPlanActivity 传值->" + (editedSlices.size() > 0));
            // The edited slices are sent when present. onActivityResult matches request code 206.
            bundle.putSerializable("videosPlanSelectedWeekdaySlices", (editedSlices.size() > 0 ? editedSlices : originalSlices));//编辑过的计划优先
            bundle.putInt("videosPlanSelectedWeekdayPosition", selectedWeekdayPosition);
            bundle.putInt("videosPlanSelectedWeekdayClickPosition", editingPosition);
            intent.putExtras(bundle);
            startActivityForResult(intent, 206);
        }
    }

    @Override
    public int getTitleResId() {
        return titleResId;
    }

    @Override
    public void handleBack() {
        //按BACK退出
        if (duplicateDaysListView.getVisibility() == View.VISIBLE) {
            onDuplicateModeChanged(false);
            ArrayList<String> selectedDays = duplicateDaysAdapter.getSelectedDays();
            String summary = buildDaysSummary(selectedDays);
            duplicateDaysText.setText(summary);
            //选中的天有变化
            daysChanged = areDaysDifferent(originalDays, selectedDays);
            title.setRightEnable(noOriginalSlices || slicesChanged || daysChanged);

        } else {
            // Outside duplicate mode, back leaves directly only when neither slices nor days
            // changed. Otherwise it asks whether to save.
            if (!slicesChanged && !daysChanged) {
                finish();

            } else {
                showSaveConfirmDialog();
            }
        }
    }

    @Override
    public void onSaveClicked() {
        //时间段是否重复
        if (hasDuplicatePlan) {
            Toast.makeText(this, isAp?getString(R.string.protection_plan_setting_has_duplicate_plan):getString(R.string.video_plan_setting_has_duplicate_plan), Toast.LENGTH_SHORT).show();
            return;
        } else {
            submitPlan();
        }
    }

    @Override
    public void showProgress() {
        super.showProgressDialog("", false);
    }

    @Override
    public void hideProgress() {
        super.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 206 with RESULT_OK and data are handled. hasDuplicatePlan is
        // overwritten each time.
        if (requestCode == 206 && resultCode == RESULT_OK && data != null) {
            ArrayList<TimeSlice> modifiedVideosPlanSelectedWeekdaySlices = (ArrayList<TimeSlice>) data.getSerializableExtra("videosPlanAddModifyWeekdaySlices");
            hasDuplicatePlan = data.getBooleanExtra("videosPlanSettingIsOverlap", false);
            handleVideosPlanModified(modifiedVideosPlanSelectedWeekdaySlices);
        }
    }

    /**
     * 处理编辑后的时间段
     */
    private void handleVideosPlanModified(ArrayList<TimeSlice> modifiedVideosPlanSelectedWeekdaySlices) {
        // clear plus addAll keeps the same list object, so after the first edit the map entry
        // updates along with it.
        editedSlices.clear();
        editedSlices.addAll(modifiedVideosPlanSelectedWeekdaySlices);
        String selectedWeekday = AppConstant.WEEKDAY_KEYS[selectedWeekdayPosition];
        //更新对应天的计划
        videosPlanData.put(selectedWeekday, editedSlices);
        videosPlanAdapter.setDay(selectedWeekdayPosition, videosPlanData);
        videosPlanAdapter.notifyDataSetChanged();
        planListView.setVisibility(editedSlices.size() > 0 ? View.VISIBLE : View.GONE);
        // The comparison is against originalSlices, so reverting to the starting periods makes
        // slicesChanged false again.
        slicesChanged = checkSlicesChanged();
        if (slicesChanged) {
            title.setRightVisibility(true);
            duplicateLayout.setVisibility(View.VISIBLE);
        } else {
            // When nothing changed, Save and the duplicate row follow whether the day still has
            // slices.
            title.setRightVisibility(editedSlices.size() > 0);
            duplicateLayout.setVisibility(editedSlices.size() > 0 ? View.VISIBLE : View.GONE);
        }
        title.setRightEnable(slicesChanged || daysChanged);

        // An empty result also clears the baseline. A later empty result then compares two empty
        // lists and reports no change.
        if (modifiedVideosPlanSelectedWeekdaySlices.size() == 0) {
            originalSlices.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through handleBack, so duplicate mode closes first and unsaved
        // changes trigger the save prompt.
        handleBack();
    }
}
