/*
 * Edits a device's time zone and daylight-saving window and sends the result to the device through
 * TimeZonePresenter. onCreate sets the layout, then initData wires every clickable view to the
 * presenter and asks it to load the device. The presenter then calls onDeviceLoaded, which fills
 * the views and takes a snapshot of the original values. Picking a zone or a summer-time range
 * goes out through onNavigate and comes back in onActivityResult, which updates the shared device
 * object and the begin/end strings. Leaving ends in checkChangedAndExit, which compares against
 * the snapshot; saving ends in saveSettings, which builds the JSON to send.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.common.utils.Analytics;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.TimeZonePresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.TimeZoneView;
import com.mm.android.easy4ip.share.helper.CityHelper;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.qcw1000.R;

import org.json.JSONException;

import java.util.List;

public class TimeZoneConfigActivity extends BaseActivity implements TimeZoneView {
    @BindView(id = R.id.device_settings_timezone__title)
    private CommonTitle title;
    @BindView(id = R.id.device_settings_time_zone)
    private LinearLayout timeZoneLayout;
    // 时区UTC描述
    @BindView(id = R.id.device_settings_timezone_utc)
    private TextView timeZoneUtcText;
    // 夏令时开关
    @BindView(id = R.id.summer_time_switch)
    private ImageView summerTimeSwitch;
    // 夏令时选择时间表布局
    @BindView(id = R.id.summer_time_select)
    private LinearLayout summerTimeSelectLayout;
    // 开始时间
    @BindView(id = R.id.date_time_from)
    private TextView beginTimeText;
    // 结束时间
    @BindView(id = R.id.date_time_to)
    private TextView endTimeText;

    /**
     * Holds the device being edited. showDevice replaces it, the zone picker result writes its
     * area index, and saveSettings reads it.
     */
    private Device device = new Device();
    private String devSN;
    /**
     * Summer-time window in display form "MM-dd HH:mm", e.g. "03-01 00:00". It is passed to the
     * summer-time picker and converted by toDeviceTime when saving.
     */
    private String beginSumTime;
    private String endSumTime;
    /**
     * These four values are a snapshot taken in onDeviceLoaded, so checkChangedAndExit can tell
     * whether anything was edited.
     */
    private int originalAreaIndex;
    private boolean originalSummerTimeOn;
    private String originalBeginTime;
    private String originalEndTime;
    /**
     * Once checkChangedAndExit sets this to true, nothing in this class sets it back, so a later
     * check shows the save dialog even if the user reverted the values.
     */
    private boolean changed = false;
    private TimeZonePresenter presenter;

    /**
     * 格式化时间条目时间
     */
    private String formatTime(String time) {
        // Device time strings are dash-separated fields and only the first four are used:
        // "03-11-02-00-00" becomes "03-11 02:00", dropping the trailing seconds field.
        String[] realTime = time.split("-");
        return realTime[0] + "-" + realTime[1] + " " + realTime[2] + ":" + realTime[3];
    }

    /**
     * 显示设备信息
     */
    private void showDevice(Device dev) {
        title.setRightEnable(true);
        device = dev;
        // 显示时区
        List<CityHelper.City> cities = CityHelper.getHelper().getCityList(this);
        // The area index doubles as a position in the city list, so it must be a valid index;
        // onDeviceLoaded sends -1 to resetArea instead of here.
        CityHelper.City city = cities.get(dev.getAreaIndex()); // 按区域索引号获取对应的地区
        String utc = NetSdkUtils.concat("(", city.getTimeZone(), ")", city.getName());
        timeZoneUtcText.setText(utc);

        // 显示夏令时
        if ("".equals(dev.getBeginSunTime())) {
            // 不显示夏令时
            setSummerTimeEnabled(false);
        } else {
            setSummerTimeEnabled(true);
        }
    }


    /**
     * 将时间格式转换为设备格式（如 "03-11 02:00"，转换为设备格式 "03-11-02-00-00"）
     */
    private String toDeviceTime(String oldTime) {
        // Splits the date from the time at the space, then the hour from the minute, and appends
        // "-00" for seconds: "03-11 02:00" gives "03-11-02-00-00".
        String[] tmp = oldTime.split(" ");
        String[] t = tmp[1].split(":");
        return tmp[0] + "-" + t[0] + "-" + t[1] + "-00";
    }

    /**
     * 初始化数据
     */
    private void initData() {
        devSN = this.getIntent().getStringExtra("devSN");
        title.setRightIcon(R.drawable.common_save_selector);

        // The presenter is the click listener for the title buttons, the zone row, the switch and
        // the range row, and it reports back through the TimeZoneView callbacks below.
        presenter = new TimeZonePresenter(this, this, devSN);
        title.setRightListener(presenter);
        timeZoneLayout.setOnClickListener(presenter);
        title.setLeftListener(presenter);
        summerTimeSwitch.setOnClickListener(presenter);
        summerTimeSelectLayout.setOnClickListener(presenter);
        // The original values are captured in onDeviceLoaded, not here, so they reflect what the
        // device reported.
        presenter.loadDevice(devSN);
    }

    private void resetArea() {
        // Runs when the device has no area (index -1). Save stays disabled until a zone is chosen,
        // because saveSettings indexes the city list with this value.
        timeZoneUtcText.setText(getResources().getString(R.string.common_please_choose));
        title.setRightEnable(false);
        device.setAreaIndex(-1);
    }

    @Override
    public void onNavigate(Context context, int nextRequestCode) {
        // Request codes 150 and 151 pair with the same cases in onActivityResult. 150 opens the
        // zone list with the current area preselected; 151 opens the summer-time picker with the
        // current window.
        switch (nextRequestCode) {
            case 150:
                startActivityForResult(new Intent(this, SelectTimeZoneActivity.class)
                        .putExtra("AreaIndex", device.getAreaIndex()), 150);
                break;
            case 151:
                CommonHelper.gotoSummerTime(this, beginSumTime, endSumTime, 151);
                break;
        }
    }

    @Override
    public void onDeviceLoaded(Device device) {
        if (device.getAreaIndex() == -1) {
            resetArea();
        } else {
            showDevice(device);
        }
        // Reads the field and the views rather than the parameter, so the snapshot matches exactly
        // what is displayed, including the empty texts when summer time is off.
        originalAreaIndex = this.device.getAreaIndex();
        originalSummerTimeOn = summerTimeSwitch.isSelected();
        originalBeginTime = beginTimeText.getText().toString();
        originalEndTime = endTimeText.getText().toString();
    }

    /**
     * 设置夏令时状态
     */
    @Override
    public void setSummerTimeEnabled(boolean summerTimeOn) {
        summerTimeSwitch.setSelected(summerTimeOn);

        // 显示开始时间和结束时间
        if (summerTimeOn) {
            summerTimeSelectLayout.setVisibility(View.VISIBLE);
            String begin = device.getBeginSunTime();
            String end = device.getEndSumTime();
            if ("".equals(begin) || begin == null) {
                beginSumTime = "03-01 00:00";
                endSumTime = "11-01 00:00";
                beginTimeText.setText(beginSumTime);
                endTimeText.setText(endSumTime);
            } else {
                begin = formatTime(begin);
                end = formatTime(end);
                beginSumTime = begin;
                endSumTime = end;
                beginTimeText.setText(beginSumTime);
                endTimeText.setText(endSumTime);
            }

            // 统计
            Analytics.onEvent(this, "devSettingOpenDaylightSaveTime");
        } else {
            // Clearing the texts keeps the change check consistent, because an off switch always
            // compares as empty begin and end strings.
            summerTimeSelectLayout.setVisibility(View.GONE);
            beginTimeText.setText("");
            endTimeText.setText("");
        }
    }

    @Override
    public void onDateSetFrom(int start, int end) {
        showToast(start, end);
    }

    @Override
    public void onDateSetTo(String time, boolean changed) {
        showProgressDialog(time, changed);
    }

    @Override
    public boolean isSummerTimeOn() {
        return summerTimeSwitch.isSelected();
    }

    @Override
    public void onSaveClick() {
        dismissProgressDialog();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void resetDefaultTimes() {
        // Matches the default window that setSummerTimeEnabled shows when the device has none.
        originalBeginTime = "03-01 00:00";
        originalEndTime = "11-01 00:00";
    }

    /**
     * 检查是否改变，如改变则询问是保存还是退出，若无需保存，直接退出
     */
    @Override
    public void checkChangedAndExit() {
        // Any one of the four differences marks the screen as changed. Because the displayed texts
        // are compared, picking a range equal to the original counts as unchanged.
        if (originalAreaIndex != device.getAreaIndex()
                || originalSummerTimeOn != summerTimeSwitch.isSelected()
                || !originalBeginTime.equals(beginTimeText.getText().toString())
                || !originalEndTime.equals(endTimeText.getText().toString())) {
            changed = true;
        }
        if (changed) { // 判断设备参数是否已发生变更
            // 若变更询问用户是否要保存，Yes保存，No退出
            SaveConfirmDialog dialog = new SaveConfirmDialog();
            Bundle bundle = new Bundle();
            // The "TimeZone" flag tells SaveConfirmDialog which settings screen it is confirming
            // for.
            bundle.putString("Flag", "TimeZone");
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "");
        } else { // 未发生变更直接退出当前界面
            finish();
        }
    }

    @Override
    public void saveSettings() {
        // 时区
        List<CityHelper.City> cities = CityHelper.getHelper().getCityList(this);
        CityHelper.City city = cities.get(device.getAreaIndex());
        // Drops the first three characters of the zone label and picks the first zone whose name
        // contains the rest. If none matches, the device keeps its previous time-zone id.
        String cityName = city.getTimeZone().substring(3);
        List<CityHelper.Zone> list = CityHelper.getHelper().getZoneList(this);
        for (CityHelper.Zone item : list) {
            if (item.getName().contains(cityName)) {
                Log.i("info", "zone=" + item.getId());
                device.setTimeZone(item.getId());
                break;
            }
        }

        // 夏令时
        String deviceBeginTime = "";
        String deviceEndTime = "";
        if (this.isSummerTimeOn()) {
            deviceBeginTime = toDeviceTime(beginSumTime);
            deviceEndTime = toDeviceTime(endSumTime);
        } else {
            beginSumTime = "03-01 00:00";
            endSumTime = "11-01 00:00";
        }
        // 夏令时时间点验证
        long begin = TimeUtil.toMillis(beginSumTime);
        long end = TimeUtil.toMillis(endSumTime);
        // The two points must be more than one hour (3,600,000 ms) apart; otherwise a rule toast
        // is shown and nothing is saved.
        if (Math.abs(end - begin) <= 1 * 60 * 60 * 1000) {
            Toast.makeText(this, R.string.device_settings_summertime_rule, Toast.LENGTH_SHORT).show();
        } else {
            device.setBeginSunTime(deviceBeginTime);
            device.setEndSumTime(deviceEndTime);

            try {
                // A JSONException is only printed, which leaves the screen open with nothing sent.
                String json = DeviceJsonUtil.toJson(device);
                presenter.saveDevice(devSN, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; for any other result code, data is used without a null
        // check.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 150: // 选择时区返回
                    // The returned city's id becomes the new area index, and save is re-enabled
                    // because resetArea may have disabled it.
                    CityHelper.City city = (CityHelper.City) data.getSerializableExtra("city");
                    // 保存区域索引
                    device.setAreaIndex(city.getId());
                    // 显示时区描述
                    String utc = NetSdkUtils.concat("(", city.getTimeZone(), ")", city.getName());
                    timeZoneUtcText.setText(utc);
                    title.setRightEnable(true);
                    break;
                case 151:
                    beginSumTime = data.getStringExtra("beginSumTime");
                    endSumTime = data.getStringExtra("endSumTime");
                    beginTimeText.setText(beginSumTime);
                    endTimeText.setText(endSumTime);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        checkChangedAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_time_zone);
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and handled with the change check; other keys work as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        checkChangedAndExit();
        return true;
    }

}
