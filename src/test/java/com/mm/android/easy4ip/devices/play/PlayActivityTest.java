package com.mm.android.easy4ip.devices.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.DeviceStore;
import com.facebook.share.widget.ShareDialog;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.hubdevice.HubDetailActivity;
import com.mm.android.easy4ip.devices.play.playdevice.PlayCloudFragment;
import com.mm.android.easy4ip.devices.setting.view.DeviceInfoActivity;
import com.mm.android.easy4ip.devices.setting.view.SettingActivity;
import com.mm.android.easy4ip.devices.play.playdevice.PlayDeviceFragment;
import com.mm.android.easy4ip.devices.play.playdevice.PlayPasswordDialog;
import com.mm.android.easy4ip.share.views.popwindow.PtzPop;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import static com.mm.android.easy4ip.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play screen (PLAY-01..14), opened by a tap on a device of the launcher's list. */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private static final String CAM = "4K0A1B2C3D4E5F6";
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
    private ActivityController<PlayActivity> controller;
    private PlayActivity play;
    private PlayWindow window;

    /** The sample data with its records moved from 2024-05-20 to the given day. */
    private static File dataOn(String day) throws Exception {
        File f = File.createTempFile("cloud-data", ".json");
        String text = new String(Files.readAllBytes(StandIns.DATA.toPath()), StandardCharsets.UTF_8);
        Files.write(f.toPath(), text.replace("2024-05-20", day).getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Signs in, taps the device's cover and starts the screen with the tap's intent (a hub's: its first camera's). */
    private void open(File data, String name) throws Exception {
        Activity main = StandIns.signIn(data);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.home_device_list);
        list.measure(1080, 20000);
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup pager = (ViewGroup) list.getChildAt(i).findViewById(R.id.cover_pager);
            for (int k = 0; name.equals(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString()) && k < pager.getChildCount(); k++) {
                if (pager.getChildAt(k).getLeft() == pager.getScrollX()) { // the page shown: the whole device
                    pager.getChildAt(k).findViewById(R.id.cover).performClick();
                    break;
                }
            }
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next.getComponent().getClassName().equals(HubDetailActivity.class.getName())) {
            Activity hub = Robolectric.buildActivity(HubDetailActivity.class, next).setup().get();
            ListView channels = (ListView) hub.findViewById(R.id.hub_channel_list);
            channels.performItemClick(null, 0, 0);
            next = shadowOf(hub).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(PlayActivity.class, next).setup();
        play = controller.get();
        window = (PlayWindow) play.findViewById(R.id.play_playwindow);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getCurrentFragment() != null && play.getCurrentFragment().isResumed();
            }
        });
    }

    private void openLivingRoom(File data) throws Exception {
        open(data, "Living room");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getWindowState(0) == 0;
            }
        });
    }

    /** Opens the camera with its records moved to yesterday, shows the list of this class and steps the date tab back to yesterday. */
    private void openYesterday(final Class<?> listClass) throws Exception {
        openYesterday(listClass, dataOn(YESTERDAY));
    }

    private void openYesterday(final Class<?> listClass, File data) throws Exception {
        openLivingRoom(data);
        if (!listClass.isInstance(play.getCurrentFragment())) {
            click(R.id.playback_mode_btn);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listClass.isInstance(play.getCurrentFragment()) && play.getCurrentFragment().isResumed();
            }
        });
        ((ViewGroup) play.findViewById(R.id.play_cloud_date)).getChildAt(0).performClick();
        assertEquals(YESTERDAY, play.getCurrentDate());
    }

    private void click(int id) {
        play.findViewById(id).performClick();
    }

    private void waitPlaying(final Class<?> source) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getWindowState(0) == 0 && source.isInstance(window.getWindowInfo(0));
            }
        });
    }

    /** The latest popup's row with this text. */
    private View choice(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop == null ? null : find((ViewGroup) pop.getContentView(), text);
    }

    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
            if (v instanceof ViewGroup && find((ViewGroup) v, text) != null) return find((ViewGroup) v, text);
        }
        return null;
    }

    private RecyclerView cloudList() {
        RecyclerView list = (RecyclerView) play.getCurrentFragment().getView().findViewById(R.id.play_cloud_list);
        list.measure(1080, 4000);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The SD-card list, once its day is on the timeline. */
    private PlayDeviceFragment sdList() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getCurrentFragment() instanceof PlayDeviceFragment && play.getCurrentFragment().isResumed()
                        && ((PlayDeviceFragment) play.getCurrentFragment()).isSeekBarVisible()
                        && play.getDeviceCache(play.getCurrentDate()) != null; // the day's records kept (message 700), which a seek reads
            }
        });
        return (PlayDeviceFragment) play.getCurrentFragment();
    }

    /** PLAY-01: an online camera opens on its live video in window 0, with the SD-card list below (no cloud video this month). */
    @Test
    public void onlineCameraStartsItsLiveView() throws Exception {
        openLivingRoom(StandIns.DATA);
        assertTrue(window.getWindowInfo(0) instanceof PlayInfo);
        assertEquals(0, play.getPresenter().getMode());
        assertTrue(play.getCurrentFragment() instanceof PlayDeviceFragment);
        assertEquals(View.GONE, play.findViewById(R.id.preview_mode_btn).getVisibility());
    }

    /** PLAY-02: split to four windows with the page shown, sound on, and the other stream playing. */
    @Test
    public void splitPageStreamAndSound() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.play_split_btn);
        assertEquals(4, window.getSplitNumber());
        assertEquals("1/4", ((TextView) play.findViewById(R.id.channelpage_info)).getText().toString());
        click(R.id.play_sound_btn);
        assertTrue(window.isAudioOn(0));
        assertTrue(play.findViewById(R.id.play_sound_btn).isSelected());
        int stream = window.getWindowInfo(0).getStreamType();
        click(R.id.play_stream_btn);
        waitPlaying(PlayInfo.class);
        assertEquals(stream == 0 ? 1 : 0, window.getWindowInfo(0).getStreamType());
    }

    /** PLAY-02, LV-01, LV-06: an NVR's next page (a swipe) plays its second channel; split to four windows, each of its four channels. */
    @Test
    public void splitPlaysEachChannelOfThePage() throws Exception {
        open(StandIns.DATA, "Shop recorder");
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 100, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getWindowState(1) == 0 && window.getWindowInfo(1).getChannelNum() == 1;
            }
        });
        assertEquals("2/16", ((TextView) play.findViewById(R.id.channelpage_info)).getText().toString());
        click(R.id.play_split_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 4; i++) {
                    if (window.getWindowState(i) != 0 || window.getWindowInfo(i).getChannelNum() != i) return false;
                }
                return true;
            }
        });
    }

    /** PLAY-02: the channel list under the page number plays the picked channel in the window. */
    @Test
    public void channelListPlaysThePickedChannel() throws Exception {
        open(StandIns.DATA, "Shop recorder");
        click(R.id.channelpage_container);
        choice("Store room").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getWindowState(0) == 0 && window.getWindowInfo(0).getChannelNum() == 2;
            }
        });
    }

    /** PLAY-03: talk starts and stops with the talk button. */
    @Test
    public void talkStartsAndStops() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.play_talk_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.findViewById(R.id.play_talk_btn).isSelected();
            }
        });
        assertTrue(play.getPlayManager().getPreviewManager().isTalkOn());
        click(R.id.play_talk_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !play.findViewById(R.id.play_talk_btn).isSelected();
            }
        });
    }

    /** PLAY-04: the PTZ pad pushed up sends the camera the "up" command. */
    @Test
    public void ptzPadTurnsTheCamera() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.play_ptz_btn);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop instanceof PtzPop);
        View rudder = pop.getContentView();
        rudder.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rudder.layout(0, 0, 300, 300);
        rudder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        rudder.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 40, 0));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !DeviceStore.getPtzCommands(CAM).isEmpty();
            }
        });
        assertTrue(DeviceStore.getPtzCommands(CAM).get(0), DeviceStore.getPtzCommands(CAM).get(0).startsWith("0:0:"));
    }

    /** PLAY-05: a snapshot and a recording of the live video land in the local files. */
    @Test
    public void snapshotAndRecordingAreWritten() throws Exception {
        openLivingRoom(StandIns.DATA);
        final File dir = new File(StorageUtils.getLocalFileDir());
        click(R.id.play_snapshot_btn);
        click(R.id.play_record_btn);
        assertTrue(window.isRecording(0));
        click(R.id.play_record_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String[] names = dir.list();
                String all = names == null ? "" : java.util.Arrays.toString(names);
                return all.contains(".jpg") && all.contains(".mp4");
            }
        });
        assertFalse(window.isRecording(0));
    }

    /** PLAY-06: the full-screen button turns the screen, landscape shows the landscape controls, back turns it again. */
    @Test
    public void fullScreenTurnsTheScreen() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.play_max_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, play.findViewById(R.id.play_land_control).getVisibility());
        assertEquals(View.GONE, play.findViewById(R.id.play_control).getVisibility());
        play.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
        assertFalse(play.isFinishing());
    }

    /** PLAY-07: the list button swaps the cloud and SD-card lists under the live video; the preview button ends a playback. */
    @Test
    public void switchesListsAndBackToPreview() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.playback_mode_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getCurrentFragment() instanceof PlayCloudFragment;
            }
        });
        assertEquals(0, window.getWindowState(0));
        openYesterday(PlayDeviceFragment.class);
        PlayDeviceFragment sd = sdList();
        assertEquals(0, window.getWindowState(0));
        sd.getPresenter().onSeekEnd(null, day("10:05:00"), 0);
        waitPlaying(PlaybackInfo.class);
        assertEquals(2, play.getPresenter().getMode());
        assertEquals(View.VISIBLE, play.findViewById(R.id.preview_mode_btn).getVisibility());
        click(R.id.preview_mode_btn);
        waitPlaying(PlayInfo.class);
        assertEquals(0, play.getPresenter().getMode());
    }

    private static long day(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(YESTERDAY + " " + time).getTime() / 1000;
    }

    /**
     * Opens the camera with its records moved to the 15th three months back, shows the list of this
     * class, steps the calendar back to that month and picks the day once it is marked.
     */
    private String pickMonthsBack(final Class<?> listClass) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -3);
        c.set(Calendar.DAY_OF_MONTH, 15);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        openLivingRoom(dataOn(day));
        if (!listClass.isInstance(play.getCurrentFragment())) {
            click(R.id.playback_mode_btn);
        }
        ((ViewGroup) play.findViewById(R.id.play_cloud_date)).getChildAt(1).performClick();
        final ViewGroup calendar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(calendar, "15").isActivated();
            }
        });
        find(calendar, "15").performClick();
        assertEquals(day, play.getCurrentDate());
        return day;
    }

    /** PLAY-08, PLAY-09: the calendar, stepped back to a month with video, marks and picks the day, and the cloud list shows its videos. */
    @Test
    public void calendarPicksTheDay() throws Exception {
        String day = pickMonthsBack(PlayCloudFragment.class);
        waitCloudList(3);
        assertEquals(day, ((TextView) ((ViewGroup) play.findViewById(R.id.play_cloud_date)).getChildAt(1)).getText().toString());
    }

    /**
     * PLAY-11, PB-01..04: the SD timeline of a day picked months back in the calendar plays and seeks
     * its records, the timeline's speed button doubles the speed, and the list button shows the
     * day's cloud videos.
     */
    @Test
    public void sdSpeedButtonChangesThePlayersSpeed() throws Exception {
        final long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(pickMonthsBack(PlayDeviceFragment.class) + " 10:05:00").getTime() / 1000;
        PlayDeviceFragment sd = sdList();
        DateSeekBar bar = (DateSeekBar) sd.getView().findViewById(R.id.dateSeekBar);
        sd.getPresenter().onSeekEnd(bar, at, 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.getWindowState(0) == 0 && window.getWindowInfo(0) instanceof PlaybackInfo && window.getWindowTime(0) == at;
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 100);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 990, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 990, 10, 0));
        assertEquals(2f, window.getSpeed(0), 0f);
        click(R.id.playback_mode_btn);
        waitCloudList(3);
    }

    private RecyclerView waitCloudList(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return play.getCurrentFragment() instanceof PlayCloudFragment && play.getCurrentFragment().getView() != null && cloudList().getAdapter() != null
                        && cloudList().getAdapter().getItemCount() == count;
            }
        });
        return cloudList();
    }

    /** PLAY-09: a day with cloud video lists the day's videos with their type and time. */
    @Test
    public void listsTheDaysCloudVideos() throws Exception {
        openYesterday(PlayCloudFragment.class);
        RecyclerView list = waitCloudList(3);
        assertEquals("09:10:00", ((TextView) list.getChildAt(0).findViewById(R.id.cloud_item_time)).getText().toString());
    }

    /** PLAY-10: an encrypted cloud video asks for its password and plays once it is given (a wrong one: wrongCloudPasswordAsksAgainOnTheNextTap). */
    @Test
    public void encryptedCloudVideoPlaysAfterItsPassword() throws Exception {
        openYesterday(PlayCloudFragment.class);
        confirm(waitCloudList(3), "Key123");
        waitPlaying(PlaybackInfo.class);
        assertEquals(1, play.getPresenter().getMode());
    }

    /** PLAY-10: a cloud video encrypted with the camera's serial (its default key) plays on a tap, without asking. */
    @Test
    public void cloudVideoOfTheSerialKeyPlaysWithoutAsking() throws Exception {
        File data = dataOn(YESTERDAY);
        String text = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
        Files.write(data.toPath(), text.replace("Key123", CAM).getBytes(StandardCharsets.UTF_8));
        openYesterday(PlayCloudFragment.class, data);
        waitCloudList(3).getChildAt(2).performClick();
        waitPlaying(PlaybackInfo.class);
        assertNull(dialog());
    }

    /** Taps the third (encrypted) video and gives the password in the dialog that asks. */
    private void confirm(RecyclerView list, String password) throws Exception {
        final PlayPasswordDialog last = dialog();
        list.getChildAt(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() != null && dialog() != last && dialog().getView() != null;
            }
        });
        ((EditText) dialog().getView().findViewById(R.id.pwd_edit)).setText(password);
        dialog().getView().findViewById(R.id.pwd_confirm_btn).performClick();
    }

    private PlayPasswordDialog dialog() {
        for (android.support.v4.app.Fragment f : play.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof PlayPasswordDialog) return (PlayPasswordDialog) f;
        }
        return null;
    }

    /** PLAY-11: the SD-card timeline of a chosen day plays from the moment where it is let go (not the record's start), and a seek moves it, back too. */
    @Test
    public void sdTimelinePlaysAndSeeks() throws Exception {
        openYesterday(PlayDeviceFragment.class);
        PlayDeviceFragment sd = sdList();
        sd.getPresenter().onSeekEnd(null, day("10:05:00"), 0);
        // The day starts at its first record, then the seek moves it to the moment.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.getWindowState(0) == 0 && window.getWindowInfo(0) instanceof PlaybackInfo && window.getWindowTime(0) == day("10:05:00");
            }
        });
        final DateSeekBar bar = (DateSeekBar) sd.getView().findViewById(R.id.dateSeekBar);
        sd.getPresenter().onSeekEnd(bar, day("12:10:00"), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.getWindowState(0) == 0 && window.getWindowTime(0) == day("12:10:00");
            }
        });
        sd.getPresenter().onSeekEnd(bar, day("08:10:00"), 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return window.getWindowState(0) == 0 && window.getWindowTime(0) == day("08:10:00");
            }
        });
    }

    /** PLAY-12: the live button shares the live video for an hour and the link goes to Facebook. */
    @Test
    public void liveShareGoesToFacebook() throws Exception {
        openLivingRoom(StandIns.DATA);
        ShareDialog.lastShared = null;
        click(R.id.play_live_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return choice("1 hour") != null;
            }
        });
        choice("1 hour").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return choice("Facebook") != null;
            }
        });
        choice("Facebook").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShareDialog.lastShared != null;
            }
        });
        String page = AppEnvironment.getLiveService().getPublicLiveInfo(CAM, "0", 5000).getPage();
        assertTrue(page.contains("/live/"));
        assertEquals(page, String.valueOf(ShareDialog.lastShared.getContentUrl()));
    }

    /** PLAY-13: the title's settings button opens the device's settings. */
    @Test
    public void settingsButtonOpensTheSettings() throws Exception {
        openLivingRoom(StandIns.DATA);
        click(R.id.title_right);
        Intent next = shadowOf(play).getNextStartedActivity();
        assertEquals("com.mm.android.easy4ip.devices.setting.view.SettingActivity", next.getComponent().getClassName());
        assertEquals(CAM, next.getStringExtra("devSN"));
    }

    /** INF-02: a hub camera's settings button opens its channel's page, whose info shows its battery. */
    @Test
    public void hubCameraSettingsOpenItsChannel() throws Exception {
        open(StandIns.DATA, "Home alarm");
        click(R.id.title_right);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(play).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.device_settings_alarm_message).getVisibility());
        settings.findViewById(R.id.device_settings_cover_name).performClick();
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        final TextView battery = (TextView) info.findViewById(R.id.device_settings_info_battery_level);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return battery.getText().length() > 0;
            }
        });
        assertEquals("76%", battery.getText().toString());
    }

    /** PLAY-14: leaving the screen stops the live video, coming back plays it again. */
    @Test
    public void pauseStopsAndResumePlaysAgain() throws Exception {
        openLivingRoom(StandIns.DATA);
        controller.pause();
        assertEquals(1, window.getWindowState(0));
        controller.resume();
        waitPlaying(PlayInfo.class);
    }

    /** PLAY-10/15: on a day picked months back, after a wrong password the video is not playing, and a later tap asks again. */
    @Test
    public void wrongCloudPasswordAsksAgainOnTheNextTap() throws Exception {
        pickMonthsBack(PlayCloudFragment.class);
        RecyclerView list = waitCloudList(3);
        confirm(list, "wrong");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog() == null || !dialog().isAdded();
            }
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.playback_pwd_error_try_again), ShadowToast.getTextOfLatestToast());
        android.os.SystemClock.sleep(1000); // past the list's fast-click guard
        confirm(cloudList(), "Key123");
        waitPlaying(PlaybackInfo.class);
    }
}
