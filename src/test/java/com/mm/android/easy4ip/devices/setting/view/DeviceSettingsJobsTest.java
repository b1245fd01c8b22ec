package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devices.setting.view.localvideoplan.AddModifyVideosPlanActivity;
import com.mm.android.easy4ip.devices.setting.view.localvideoplan.LocalVideosPlanActivity;
import com.mm.android.easy4ip.devices.setting.view.localvideoplan.VideosPlanSettingActivity;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8's setting jobs, each opened with the intent its opener puts, saved to the stand-ins and read back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    /** Signs in through the launcher so the account's devices are stored, as the settings page needs. */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ((TextView) main.findViewById(R.id.login_account)).setText("demo@example.com");
        ((TextView) main.findViewById(R.id.login_password)).setText("Demo1234");
        main.findViewById(R.id.login_button).performClick();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
    }

    private static Intent withSn(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("devSN", SN);
    }

    private static void waitFinished(final Activity activity) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** A presenter click, half a second after the last (the presenters ignore faster repeats). */
    private static void click(View view) {
        SystemClock.sleep(600);
        view.performClick();
    }

    @Test
    public void savedSensitivityIsReadBack() throws Exception {
        Activity screen = Robolectric.buildActivity(DetectionStallActivity.class, withSn(DetectionStallActivity.class).putExtra("channelNum", 0)).setup().get();
        final View area = screen.findViewById(R.id.sensitivity_setting_area);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return area.getVisibility() == View.VISIBLE;
            }
        });
        screen.findViewById(R.id.sensitivity_setting_4).performClick();
        screen.findViewById(R.id.title_right).performClick();
        waitFinished(screen);
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("DetectionStall", 0));
        assertEquals(4, ((Number) DeviceApiImpl.getSetting(SN, 0, "detectionStall")).intValue());
    }

    @Test
    public void savedBrightnessIsShownOnTheWhiteLightPage() throws Exception {
        Activity white = Robolectric.buildActivity(WhiteLightSettingActivity.class, withSn(WhiteLightSettingActivity.class)).setup().get();
        white.findViewById(R.id.light_brightness_setting).performClick();
        Intent opened = shadowOf(white).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(LightBrightnessSettingActivity.class, opened).setup().get();
        final View area = screen.findViewById(R.id.light_brightness_setting_area);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return area.getVisibility() == View.VISIBLE;
            }
        });
        screen.findViewById(R.id.white_light_setting_3).performClick();
        screen.findViewById(R.id.title_right).performClick();
        waitFinished(screen);
        assertEquals(75, ((Number) DeviceApiImpl.getSetting(SN, 0, "lightBrightness")).intValue());
        Activity again = Robolectric.buildActivity(WhiteLightSettingActivity.class, withSn(WhiteLightSettingActivity.class)).setup().get();
        final TextView value = (TextView) again.findViewById(R.id.light_brightness_setting_value);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return value.getText().toString().endsWith("3");
            }
        });
    }

    @Test
    public void pickedTimeZoneIsSavedAndReadBack() throws Exception {
        Activity screen = Robolectric.buildActivity(TimeZoneConfigActivity.class, withSn(TimeZoneConfigActivity.class)).setup().get();
        final TextView utc = (TextView) screen.findViewById(R.id.device_settings_timezone_utc);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return utc.getText().length() > 0;
            }
        });
        screen.findViewById(R.id.device_settings_time_zone).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectTimeZoneActivity.class, pick).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.time_zone_list);
        cities.performItemClick(null, 11, 11);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("(UTC+08:00)Beijing", utc.getText().toString());
        screen.findViewById(R.id.title_right).performClick();
        waitFinished(screen);
        JSONObject saved = new JSONObject(DeviceApiImpl.getSetting(SN, 0, "timeZone").toString());
        assertEquals(11, saved.getInt("areaIndex"));
        assertEquals(21, saved.getInt("timeZone"));
        Activity again = Robolectric.buildActivity(TimeZoneConfigActivity.class, withSn(TimeZoneConfigActivity.class)).setup().get();
        final TextView shown = (TextView) again.findViewById(R.id.device_settings_timezone_utc);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getText().toString().equals("(UTC+08:00)Beijing");
            }
        });
    }

    /** Opens Monday's plan from the weekly plan page and adds a slice ending at endHour through the slice editor. */
    private VideosPlanSettingActivity mondayWithSlice(int startHour, int endHour, VideosPlanSettingActivity day) throws Exception {
        if (day == null) {
            LocalVideosPlanActivity week = Robolectric.buildActivity(LocalVideosPlanActivity.class, withSn(LocalVideosPlanActivity.class)).setup().get();
            ListView days = (ListView) week.findViewById(R.id.local_videos_plan_lv);
            View monday = days.getAdapter().getView(0, null, days);
            monday.findViewById(R.id.local_videos_plan_item_rl).performClick();
            day = Robolectric.buildActivity(VideosPlanSettingActivity.class, shadowOf(week).getNextStartedActivityForResult().intent).setup().get();
        }
        click(day.findViewById(R.id.video_plan_setting_add));
        Intent edit = shadowOf(day).getNextStartedActivityForResult().intent;
        // Android hands the screen a copy of the slices, as a parcel would.
        edit.putExtra("videosPlanSelectedWeekdaySlices",
                new java.util.ArrayList<Object>((java.util.ArrayList<?>) edit.getSerializableExtra("videosPlanSelectedWeekdaySlices")));
        AddModifyVideosPlanActivity editor = Robolectric.buildActivity(AddModifyVideosPlanActivity.class, edit).setup().get();
        TimePicker from = (TimePicker) editor.findViewById(R.id.from_time_picker);
        from.setCurrentHour(startHour);
        from.setCurrentMinute(0);
        TimePicker to = (TimePicker) editor.findViewById(R.id.to_time_picker);
        to.setCurrentHour(endHour);
        to.setCurrentMinute(0);
        editor.onBackPressed();
        shadowOf(day).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return day;
    }

    @Test
    public void planSliceCopiedToAnotherDayIsSaved() throws Exception {
        VideosPlanSettingActivity day = mondayWithSlice(8, 12, null);
        click(day.findViewById(R.id.plan_setting_duplicate_rl));
        ListView weekdays = (ListView) day.findViewById(R.id.duplicate_days_listview);
        View tuesday = weekdays.getAdapter().getView(1, null, weekdays);
        tuesday.findViewById(R.id.weekday_rl).performClick();
        day.onBackPressed();
        click(day.findViewById(R.id.title_right));
        waitFinished(day);
        JSONArray rules = new JSONArray(DeviceApiImpl.getSetting(SN, 0, "localRecordPlan").toString());
        assertEquals(2, rules.length());
        String saved = rules.toString();
        assertTrue(saved, saved.contains("\"period\":\"Monday\"") && saved.contains("\"period\":\"Tuesday\""));
        assertTrue(saved, saved.contains("T080000") && saved.contains("T120000"));
    }
}
