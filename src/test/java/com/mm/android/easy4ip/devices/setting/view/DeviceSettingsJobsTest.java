/*
 * Runs setting screens end to end. Each test builds a screen with the extras its caller would put,
 * changes something through the views and saves. It then reads the result back through
 * DeviceApiImpl.getSetting, CloudApi or a freshly built screen. withSn and click keep intents and
 * click spacing uniform. mondayWithSlice drives the weekly plan, day plan and slice editor chain
 * that three tests share, handing results back with receiveResult. motionPush and push read the
 * cloud's alarm push lists, and recorderChannels opens the multi-channel alarm list. The camera,
 * the door station in BELL and the recorder in NVR are each set up for the tests that use them.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.share.views.motionareaview.MotionAreaRingView;
import com.mm.android.environment.CloudApi;
import com.mm.uc.PlayWindow;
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

/** Setting jobs, each opened with the intent its opener puts, saved to the stand-ins and read back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest {
    /**
     * The camera most tests here configure, on channel 0.
     */
    private static final String SN = "4K0A1B2C3D4E5F6";

    /** Signs in through the launcher so the account's devices are stored, as the settings page needs, with the camera's password. */
    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    private static Intent withSn(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("devSN", SN);
    }

    /** A presenter click, half a second after the last (the presenters ignore faster repeats). */
    private static void click(View view) {
        // Sleeps 600 ms, more than the half second, so each click counts as a new one rather than
        // a repeat to ignore.
        SystemClock.sleep(600);
        view.performClick();
    }

    @Test
    public void savedSensitivityIsReadBack() throws Exception {
        // The sensitivity screen is opened for channel 0, and the area with the level buttons is
        // only shown once the current value is loaded.
        Activity screen = Robolectric.buildActivity(DetectionStallActivity.class, withSn(DetectionStallActivity.class).putExtra("channelNum", 0)).setup().get();
        final View area = screen.findViewById(R.id.sensitivity_setting_area);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return area.getVisibility() == View.VISIBLE;
            }
        });
        screen.findViewById(R.id.sensitivity_setting_4).performClick();
        screen.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(screen);
        // Level 4 is handed back as the "DetectionStall" result extra and is also stored as
        // "detectionStall" on channel 0.
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("DetectionStall", 0));
        assertEquals(4, ((Number) DeviceApiImpl.getSetting(SN, 0, "detectionStall")).intValue());
    }

    @Test
    public void savedBrightnessIsShownOnTheWhiteLightPage() throws Exception {
        Activity white = Robolectric.buildActivity(WhiteLightSettingActivity.class, withSn(WhiteLightSettingActivity.class)).setup().get();
        // The brightness screen is built from the intent the white light page's row starts, so it
        // gets that page's extras.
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
        SettingsTestSetup.waitFinished(screen);
        // The third level button is stored as 75 under "lightBrightness", while the reopened white
        // light page shows a value ending in "3"; the stored number and the shown level differ.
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
        // Waits for the current zone's text to be filled before opening the picker.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return utc.getText().length() > 0;
            }
        });
        screen.findViewById(R.id.device_settings_time_zone).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(SelectTimeZoneActivity.class, pick).setup().get();
        ListView cities = (ListView) picker.findViewById(R.id.time_zone_list);
        // Row 11 of the picker is "(UTC+08:00)Beijing"; the picker's result is handed back by
        // hand, since Robolectric does not deliver it.
        cities.performItemClick(null, 11, 11);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("(UTC+08:00)Beijing", utc.getText().toString());
        screen.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(screen);
        JSONObject saved = new JSONObject(DeviceApiImpl.getSetting(SN, 0, "timeZone").toString());
        assertEquals(11, saved.getInt("areaIndex"));
        // Two numbers are saved: areaIndex keeps the picked row 11, and timeZone holds 21 for that
        // entry; the reopened screen must map them back to the same text.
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
        // A null day builds the weekly page and opens Monday from it; a day passed in is reused,
        // so nesting two calls puts two slices on the same Monday.
        if (day == null) {
            LocalVideosPlanActivity week = Robolectric.buildActivity(LocalVideosPlanActivity.class, withSn(LocalVideosPlanActivity.class)).setup().get();
            ListView days = (ListView) week.findViewById(R.id.local_videos_plan_lv);
            // getView builds row 0, Monday, straight from the adapter, without the list being laid
            // out.
            View monday = days.getAdapter().getView(0, null, days);
            monday.findViewById(R.id.local_videos_plan_item_rl).performClick();
            day = Robolectric.buildActivity(VideosPlanSettingActivity.class, shadowOf(week).getNextStartedActivityForResult().intent).setup().get();
        }
        click(day.findViewById(R.id.video_plan_setting_add));
        Intent edit = shadowOf(day).getNextStartedActivityForResult().intent;
        // Android hands the screen a copy of the slices, as a parcel would.
        edit.putExtra("videosPlanSelectedWeekdaySlices",
                new java.util.ArrayList<Object>((java.util.ArrayList<?>) edit.getSerializableExtra("videosPlanSelectedWeekdaySlices")));
        // The editor is built from the day's request, and both pickers are set to whole hours, so
        // a slice from 8 to 12 runs from 08:00 to 12:00.
        AddModifyVideosPlanActivity editor = Robolectric.buildActivity(AddModifyVideosPlanActivity.class, edit).setup().get();
        TimePicker from = (TimePicker) editor.findViewById(R.id.from_time_picker);
        from.setCurrentHour(startHour);
        from.setCurrentMinute(0);
        TimePicker to = (TimePicker) editor.findViewById(R.id.to_time_picker);
        to.setCurrentHour(endHour);
        to.setCurrentMinute(0);
        // Back in the editor returns the slice as its result, which is handed to the day page by
        // hand.
        editor.onBackPressed();
        shadowOf(day).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        return day;
    }

    @Test
    public void planSliceCopiedToAnotherDayIsSaved() throws Exception {
        VideosPlanSettingActivity day = mondayWithSlice(8, 12, null);
        click(day.findViewById(R.id.plan_setting_duplicate_rl));
        // The duplicate panel lists the weekdays; row 1 is Tuesday, and Back closes the panel
        // before the day is saved.
        ListView weekdays = (ListView) day.findViewById(R.id.duplicate_days_listview);
        View tuesday = weekdays.getAdapter().getView(1, null, weekdays);
        tuesday.findViewById(R.id.weekday_rl).performClick();
        day.onBackPressed();
        click(day.findViewById(R.id.title_right));
        SettingsTestSetup.waitFinished(day);
        JSONArray rules = new JSONArray(DeviceApiImpl.getSetting(SN, 0, "localRecordPlan").toString());
        // Saving gives two rules, one per day, each carrying T080000 and T120000 from the 8 to 12
        // slice.
        assertEquals(2, rules.length());
        String saved = rules.toString();
        assertTrue(saved, saved.contains("\"period\":\"Monday\"") && saved.contains("\"period\":\"Tuesday\""));
        assertTrue(saved, saved.contains("T080000") && saved.contains("T120000"));
    }

    /** The channels the cloud pushes the device's motion alarms for ("[]" when none). */
    private static String motionPush(String sn) throws Exception {
        return push(sn, "VideoMotion");
    }

    /** The channels (or alarm inputs) the cloud pushes the device's alarms of the type for ("[]" when none). */
    private static String push(String sn, String type) throws Exception {
        // optJSONArray gives null when the cloud has no list for the type; that is mapped to "[]",
        // so a missing list and an empty one read the same.
        JSONArray channels = CloudApi.call("device.GetAlarmPush", 10000, "deviceId", sn).getJSONObject("alarms").optJSONArray(type);
        return channels == null ? "[]" : channels.toString();
    }

    @Test
    public void motionPushToggledTwiceReachesTheCloudBothTimes() throws Exception {
        Activity screen = Robolectric.buildActivity(AlarmMessageSwitchActivity.class,
                withSn(AlarmMessageSwitchActivity.class).putExtra("multiChannel", false)).setup().get();
        final View motion = screen.findViewById(R.id.device_settings_alarm_message_motion_detecion);
        // The screen's waiting dialog stays up until the cloud's push config is read (and cached).
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return com.mm.android.logic.utility.AppUtils.getAlarmConfig(SN).length() > 0;
            }
        });
        // The motion switch starts off; the first click must add channel 0 to the cloud's list and
        // the second must empty it again.
        assertEquals(false, motion.isSelected());
        click(motion);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return motion.isSelected();
            }
        });
        assertEquals("[0]", motionPush(SN));
        click(motion);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !motion.isSelected();
            }
        });
        assertEquals("[]", motionPush(SN));
    }

    private static final String BELL = "6C0DB000000B001";

    @Test
    public void doorStationZonesAndRangeAreSavedAndReadBack() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VTOMotionActivity.class).putExtra("devSN", BELL);
        Activity screen = Robolectric.buildActivity(VTOMotionActivity.class, open).setup().get();
        // The range starts at 50, as the door station stores it, and the wait also shows that
        // loading is done.
        final SeekBar range = (SeekBar) screen.findViewById(R.id.motion_range);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return range.getProgress() == 50;
            }
        });
        MotionAreaRingView ring = (MotionAreaRingView) screen.findViewById(R.id.motion_view);
        // The ring has no size until laid out; 500 by 250 gives the tap at x 10, y 240 a place on
        // the ring.
        ring.layout(0, 0, 500, 250);
        // A tap on the left end of the half ring toggles region 0.
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 240, 0));
        range.setProgress(70);
        screen.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(screen);
        // Saved as five region flags and then the range: region 0 on, the other four off, and 70.
        assertEquals("[[true,false,false,false,false],70]", DeviceApiImpl.getSetting(BELL, 0, "motionRegions").toString());
        Activity again = Robolectric.buildActivity(VTOMotionActivity.class, open).setup().get();
        final SeekBar shown = (SeekBar) again.findViewById(R.id.motion_range);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getProgress() == 70;
            }
        });
        // The reopened screen must restore region 0 as on and region 4 as off.
        SparseArray<Boolean> states = ((MotionAreaRingView) again.findViewById(R.id.motion_view)).getStates();
        assertEquals(true, states.get(0));
        assertEquals(false, states.get(4));
    }

    @Test
    public void drawnMotionAreaIsSavedOnTheCameraAndReadBack() throws Exception {
        Activity screen = Robolectric.buildActivity(SectionConfigActivity.class, withSn(SectionConfigActivity.class)).setup().get();
        final PlayWindow preview = (PlayWindow) screen.findViewById(R.id.playwindow);
        final View grid = screen.findViewById(R.id.motion_areaView);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the preview stream and the 18 rows of the area grid, so the
                // drawing goes onto loaded areas.
                return preview.isStreamReady(0) && ((com.mm.android.easy4ip.share.views.motionareaview.MotionAreaView) grid).getAreas().length == 18;
            }
        });
        // The grid is laid out at 220 by 180 so the touch points map to cells; all points stay at
        // y 5, on the top row.
        grid.layout(0, 0, 220, 180);
        // A finger drawn along the top row from its first cell over three cells.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 15, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 25, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 25, 5, 0));
        // No save button is pressed: leaving with title_left is what stores the drawn area, and
        // the test waits for the finish.
        screen.findViewById(R.id.title_left).performClick();
        SettingsTestSetup.waitFinished(screen);
        Activity again = Robolectric.buildActivity(SectionConfigActivity.class, withSn(SectionConfigActivity.class)).setup().get();
        final com.mm.android.easy4ip.share.views.motionareaview.MotionAreaView shown =
                (com.mm.android.easy4ip.share.views.motionareaview.MotionAreaView) again.findViewById(R.id.motion_areaView);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown.getAreas().length == 18 && shown.getAreas()[0][0] == 1;
            }
        });
        // The stroke from x 5 to x 25 sets the first three cells of row 0, the fourth stays 0, and
        // row 1 is untouched.
        assertEquals("[1, 1, 1, 0]", java.util.Arrays.toString(java.util.Arrays.copyOf(shown.getAreas()[0], 4)));
        assertEquals(0, shown.getAreas()[1][0]);
    }

    @Test
    public void overlappingPlanSliceIsRefused() throws Exception {
        // The inner call adds 8 to 12 and the outer one adds 10 to 14 to the same Monday, so the
        // two overlap from 10 to 12.
        VideosPlanSettingActivity day = mondayWithSlice(10, 14, mondayWithSlice(8, 12, null));
        click(day.findViewById(R.id.title_right));
        assertEquals(day.getString(R.string.video_plan_setting_has_duplicate_plan), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, day.isFinishing());
        // A refused save stores nothing: the plan setting is still null and the day page stays
        // open with the duplicate plan toast.
        assertEquals(null, DeviceApiImpl.getSetting(SN, 0, "localRecordPlan"));
    }

    @Test
    public void aSliceStartingWhenItEndsIsRefusedAndTheEditorStays() throws Exception {
        LocalVideosPlanActivity week = Robolectric.buildActivity(LocalVideosPlanActivity.class, withSn(LocalVideosPlanActivity.class)).setup().get();
        ListView days = (ListView) week.findViewById(R.id.local_videos_plan_lv);
        days.getAdapter().getView(0, null, days).findViewById(R.id.local_videos_plan_item_rl).performClick();
        VideosPlanSettingActivity day = Robolectric.buildActivity(VideosPlanSettingActivity.class, shadowOf(week).getNextStartedActivityForResult().intent).setup().get();
        click(day.findViewById(R.id.video_plan_setting_add));
        AddModifyVideosPlanActivity editor = Robolectric.buildActivity(AddModifyVideosPlanActivity.class, shadowOf(day).getNextStartedActivityForResult().intent).setup().get();
        TimePicker from = (TimePicker) editor.findViewById(R.id.from_time_picker);
        // The start is set to 23:59 while the end picker is left as it opened; leaving the editor
        // is refused with the end-after-start toast.
        from.setCurrentHour(23);
        from.setCurrentMinute(59);
        editor.onBackPressed();
        assertEquals(editor.getString(R.string.video_plan_setting_endTime_greater_startTime), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, editor.isFinishing());
    }

    @Test
    public void flippedImageIsSavedOnTheCameraAndShownAsRotation() throws Exception {
        // One default CFG_VIDEO_IN_OPTIONS is passed as "options", giving the flip list a single
        // row, for channel 0.
        java.util.ArrayList<com.company.NetSDK.CFG_VIDEO_IN_OPTIONS> options = new java.util.ArrayList<>();
        options.add(new com.company.NetSDK.CFG_VIDEO_IN_OPTIONS());
        Activity screen = Robolectric.buildActivity(VideoFlipActivity.class, withSn(VideoFlipActivity.class).putExtra("options", options)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.device_settings_video_flip_list);
        // A tap on the row's icon saves at once, with no separate save step; the wait ends on the
        // first toast, which must be the success text.
        list.getAdapter().getView(0, null, list).findViewById(R.id.device_settings_video_flip_icon).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(screen.getString(R.string.common_msg_save_cfg_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The row is built again from the adapter, so its icon shows the state after the save
        // rather than the view tapped earlier.
        assertTrue(((ListView) screen.findViewById(R.id.device_settings_video_flip_list)).getAdapter().getView(0, null, list)
                .findViewById(R.id.device_settings_video_flip_icon).isSelected());
        // The motion area screen reads the same video options: a flipped image shows as 180 degrees.
        Activity area = Robolectric.buildActivity(SectionConfigActivity.class, withSn(SectionConfigActivity.class)).setup().get();
        final TextView degree = (TextView) area.findViewById(R.id.degree_show_textview);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return degree.getText().toString().equals("180°");
            }
        });
    }

    private static final String NVR = "5B0NVR0000000A1";

    /** The channel list as SettingPresenter.openAlarmMessage opens it for a multi-channel device. */
    private static Activity recorderChannels() {
        return Robolectric.buildActivity(AlarmMessageChannelsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AlarmMessageChannelsActivity.class).putExtra("devSN", NVR).putExtra("multiChannel", true)).setup().get();
    }

    @Test
    public void recorderChannelPushIsSetFromItsChannelList() throws Exception {
        Activity channels = recorderChannels();
        ListView list = (ListView) channels.findViewById(R.id.device_settings_alarm_message_list);
        // Row 2 of the channel list opens the switch screen for channel 2, so the cloud's motion
        // list becomes "[2]".
        list.performItemClick(null, 2, 2);
        Activity screen = Robolectric.buildActivity(AlarmMessageSwitchActivity.class, shadowOf(channels).getNextStartedActivity()).setup().get();
        final View motion = screen.findViewById(R.id.device_settings_alarm_message_motion_detecion);
        click(motion);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return motion.isSelected();
            }
        });
        assertEquals("[2]", motionPush(NVR));
    }

    /** The switch of the recorder's local alarm input as its list shows it now. */
    private static View inputSwitch(ListView inputs, int index) {
        // Builds a fresh row view on each call, so the switch shows the adapter's current state
        // rather than that of a view built earlier.
        return inputs.getAdapter().getView(index, null, inputs).findViewById(R.id.alarm_local_switch);
    }

    @Test
    public void recorderAlarmInputPushIsSetAndClearedOnItsChannelList() throws Exception {
        Activity channels = recorderChannels();
        final ListView inputs = (ListView) channels.findViewById(R.id.device_settings_alarm_messgae_alarmlocal_list);
        // The inputs show once the recorder's count is read, and the switches once the cloud's push config is.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs both conditions: the input list is visible and the recorder's
                // push config is cached.
                return inputs.getVisibility() == View.VISIBLE && com.mm.android.logic.utility.AppUtils.getAlarmConfig(NVR).length() > 0;
            }
        });
        // The recorder has two alarm inputs; the switch of input 1 adds it to "AlarmLocal" as
        // "[1]", and a second click clears the list back to "[]".
        assertEquals(2, inputs.getAdapter().getCount());
        inputSwitch(inputs, 1).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inputSwitch(inputs, 1).isSelected();
            }
        });
        assertEquals("[1]", push(NVR, "AlarmLocal"));
        inputSwitch(inputs, 1).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !inputSwitch(inputs, 1).isSelected();
            }
        });
        assertEquals("[]", push(NVR, "AlarmLocal"));
    }
}
