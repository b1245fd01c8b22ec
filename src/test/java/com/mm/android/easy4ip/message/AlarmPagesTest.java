/*
 * Runs the alarm message screens end to end on a per-test copy of StandIns.DATA whose two sample
 * days are moved to yesterday and today, so the day pages line up with the current date. setUp
 * writes that copy; openAlarmList signs in with it and walks the launcher's Messages menu into
 * AlarmListActivity. openDevicePages taps a message row to build AlarmViewPagerActivity, and
 * dayList finds its visible day page. The tests then drive deletion, edit mode and back, playback
 * with and without a key, accessory linkage, a failing refresh, thumbnail loading on scroll stops
 * and presenter unsubscription. Most waits poll a condition through StandIns.waitFor, since the
 * loads end on other threads.
 */
package com.mm.android.easy4ip.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayerSource;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.play.PlayActivity;
import com.mm.android.easy4ip.message.adapter.BaseAlarmListAdapter;
import com.mm.android.easy4ip.message.presenter.AlarmListPresenter;
import com.mm.android.easy4ip.message.view.AlarmListView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.db.UserDbManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.qcw1000.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device alarm screens, reached from the launcher's Messages menu, on the sample alarms moved to yesterday and today. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPagesTest {
    /**
     * Serial of the camera named "Living room" in the data; the second account's alarms and the
     * accessory's linked camera both belong to it.
     */
    private static final String LIVING_ROOM = "4K0A1B2C3D4E5F6";

    /**
     * Per-test data file made in setUp; every sign-in uses it, and one test rewrites it before
     * signing in.
     */
    private File dataFile;

    @Before
    public void setUp() throws Exception {
        // Locale.US keeps the formatted date in ASCII digits whatever the default locale is.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The sample's first day becomes yesterday (now minus 24 hours) and its second day today;
        // matching the date with its trailing space limits the change to date-time values.
        String data = new String(Files.readAllBytes(StandIns.DATA.toPath()), StandardCharsets.UTF_8)
                .replace("2024-05-20 ", day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)) + " ")
                .replace("2024-05-21 ", day.format(new Date()) + " ");
        // A temp file per test keeps one test's rewrite from reaching the next; deleteOnExit
        // removes it when the JVM ends.
        File file = File.createTempFile("alarms", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
        dataFile = file;
    }

    /** Signs in on the launcher and opens the alarm list from its Messages menu. */
    private AlarmListActivity openAlarmList() throws Exception {
        // The first account's list holds five alarms in this data.
        return openAlarmList(StandIns.signIn(dataFile), 5);
    }

    /** Opens the alarm list from the launcher's Messages menu and waits for its rows. */
    private static AlarmListActivity openAlarmList(Activity main, int rows) throws Exception {
        main.findViewById(R.id.home_messages).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        AlarmListActivity list = Robolectric.buildActivity(AlarmListActivity.class, next).setup().get();
        // Waits for exactly that many rows, so a wrong count ends in a timeout rather than an
        // assertion.
        waitForRows((ListView) list.findViewById(R.id.alarm_list), rows);
        return list;
    }

    /** After signing out, the friend's account lists only the alarms of the camera shared with it. */
    @Test
    public void anotherAccountSeesOnlyItsOwnAlarms() throws Exception {
        Activity main = StandIns.signIn(dataFile);
        openAlarmList(main, 5);
        // Logging out brings back the login fields in the same launcher activity, so the second
        // account signs in there.
        main.findViewById(R.id.home_logout).performClick();
        ((TextView) main.findViewById(R.id.login_account)).setText("friend@example.com");
        ((TextView) main.findViewById(R.id.login_password)).setText("Friend1234");
        main.findViewById(R.id.login_button).performClick();
        // The home layout turns visible again once the second sign-in completes.
        final View home = main.findViewById(R.id.home_layout);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.getVisibility() == View.VISIBLE;
            }
        });
        // The second account sees three alarms, each of which must come from the shared camera.
        ListView rows = (ListView) openAlarmList(main, 3).findViewById(R.id.alarm_list);
        for (int i = 0; i < 3; i++) {
            assertEquals(LIVING_ROOM, ((BaseAlarmMessage) rows.getAdapter().getItem(i)).getAlarmDeviceId());
        }
    }

    private static void waitForRows(final ListView list, final int count) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** Taps the alarm list's row of message id and opens the daily pages it starts. */
    private AlarmViewPagerActivity openDevicePages(AlarmListActivity list, String messageId) {
        ListView rows = (ListView) list.findViewById(R.id.alarm_list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Rows are matched by message id, not position, so the helper does not depend on list
            // order; the first started intent is the one used.
            if (((BaseAlarmMessage) rows.getAdapter().getItem(i)).getAlarmMessageId().equals(messageId)) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.message_list_item_parent).performClick();
            }
        }
        Intent next = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmViewPagerActivity.class, next).setup().get();
    }

    /** The list of the pager's current day page. */
    private static ListView dayList(AlarmViewPagerActivity pages) {
        for (android.support.v4.app.Fragment f : pages.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring day pages alive, so the current one is the fragment
            // marked visible to the user; fragments without a view yet are skipped.
            if (f instanceof AlarmDetailFragment && f.getUserVisibleHint() && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.alarm_detail_list);
            }
        }
        throw new AssertionError("no current page");
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((BaseAlarmMessage) list.getAdapter().getItem(i)).getAlarmMessageId());
        }
        return ids;
    }

    private static void pickYesterday(final AlarmViewPagerActivity pages) throws Exception {
        ((android.view.ViewGroup) pages.findViewById(R.id.message_alarm_viewpager_dateview)).getChildAt(5).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dayList(pages).getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void aDaysPageShowsThatDaysAlarmsOnly() throws Exception {
        final AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "505");
        // The page for alarm 505 opens on today, which holds that one alarm.
        waitForRows(dayList(pages), 1);
        assertEquals("505", ids(dayList(pages)).get(0));
        pickYesterday(pages);
        // Yesterday's page lists 504 and then 501.
        assertEquals("[504, 501]", ids(dayList(pages)).toString());
    }

    @Test
    public void deletingAlarmsRemovesThemFromTheCloud() throws Exception {
        final AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "501");
        pickYesterday(pages);
        // The title's right button switches the day page into edit mode.
        pages.findViewById(R.id.title_right).performClick();
        ListView list = dayList(pages);
        // In edit mode a row click selects the row instead of opening it; row 1 is alarm 501.
        list.getAdapter().getView(1, null, list).findViewById(R.id.message_list_item_parent).performClick();
        ((View) list.getParent().getParent()).findViewById(R.id.alarm_detail_delete).performClick();
        waitForRows(list, 1);
        assertEquals("[504]", ids(list).toString());
        List<String> left = new ArrayList<>();
        // Reads the camera's alarms back from the message service, so the deletion is checked in
        // the cloud and not only on screen.
        for (UniAlarmMessageInfo m : AppEnvironment.getMessageService().getAlarmMessages(LIVING_ROOM, "", 0, 0, 20, 5000)) {
            left.add(String.valueOf(m.getId()));
        }
        assertFalse(left.contains("501"));
    }

    @Test
    public void backLeavesEditModeFirstThenThePage() throws Exception {
        AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "505");
        waitForRows(dayList(pages), 1);
        pages.findViewById(R.id.title_right).performClick();
        // The first back only leaves edit mode; the second closes the page.
        pressBack(pages);
        assertFalse(pages.isFinishing());
        pressBack(pages);
        assertTrue(pages.isFinishing());
    }

    /** Waits for the playback panel over the page to show the status text. */
    private static void waitForStatus(final Activity activity, final int text) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView status = (TextView) activity.findViewById(R.id.message_playback_status);
                // The status view may not exist until the playback panel is inflated, hence the
                // null check.
                return status != null && activity.getString(text).equals(status.getText().toString());
            }
        });
    }

    /** The player started from a day's page switches among that day's alarms of the camera (PLAY-02). */
    @Test
    public void anAlarmVideoPlaysWithTheDaysAlarmsToSwitchTo() throws Exception {
        final AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "501");
        pickYesterday(pages);
        ListView list = dayList(pages);
        // Row 1 of yesterday's page is alarm 501.
        list.getAdapter().getView(1, null, list).findViewById(R.id.message_list_item_parent).performClick();
        Intent player = waitForStartedActivity(pages);
        // The player intent carries the switch flag, the tapped alarm and all of that day's alarms
        // in page order, so the player can move between them.
        assertTrue(player.getBooleanExtra("is_message_switch_support", false));
        assertEquals(501L, ((UniAlarmMessageInfo) player.getSerializableExtra("MESSAGE_INFO")).getId());
        List<String> ids = new ArrayList<>();
        for (UniAlarmMessageInfo m : (List<UniAlarmMessageInfo>) player.getSerializableExtra("ALARM_MESSAGE_LIST")) {
            ids.add(String.valueOf(m.getId()));
        }
        assertEquals("[504, 501]", ids.toString());
    }

    /** An encrypted alarm video asks for its key and opens the player on its record with the key typed. */
    @Test
    public void anEncryptedAlarmVideoAsksItsKeyAndPlaysWithIt() throws Exception {
        // The encrypted record at the time of alarm 505, where the player looks for the alarm's record.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        // Gives the first device's third cloud record the time of the fifth alarm (505), so the
        // player's search for that alarm's record finds it; the file is rewritten before
        // openAlarmList signs in and reads it.
        JSONObject record = data.getJSONArray("devices").getJSONObject(0).getJSONArray("cloudRecords").getJSONObject(2);
        String time = data.getJSONObject("messages").getJSONArray("alarm").getJSONObject(4).getString("time");
        record.put("startTime", time).put("endTime", time);
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        final AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "505");
        ListView list = dayList(pages);
        waitForRows(list, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.message_list_item_parent).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The key dialog appears only after the encrypted record has been found, so it is
                // polled for.
                return DayNightHelper.findPasswordDialog(pages) != null;
            }
        });
        PasswordDialog dialog = DayNightHelper.findPasswordDialog(pages);
        ((TextView) dialog.getView().findViewById(R.id.et_input_psw)).setText(record.getString("encryptKey"));
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
        // Builds the player from the intent the pages started after the key was confirmed.
        FragmentActivity player = Robolectric.buildActivity(MediaPlayActivity.class, waitForStartedActivity(pages)).setup().get();
        final LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        final String key = record.getString("encryptKey");
        // Ready once the selected window plays a cloud source holding the typed key.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PlayerSource source = video.getPlayerSource(video.getSelectedWinID());
                return source instanceof CloudPlayerSource && key.equals(((CloudPlayerSource) source).getPassword());
            }
        });
        // The playing record is 1003, the one moved to the alarm's time above.
        assertEquals(1003L, ((CloudPlayerSource) video.getPlayerSource(video.getSelectedWinID())).recordId);
    }

    /**
     * peek leaves the intent queued, so getNextStartedActivity afterwards returns that same
     * intent.
     */
    private static Intent waitForStartedActivity(final Activity activity) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void anEncryptedAlarmVideosPicturesPageOneByOne() throws Exception {
        AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "505");
        ListView list = dayList(pages);
        waitForRows(list, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.message_list_item_parent).performClick();
        // Without a key the panel asks for the password, yet the alarm's pictures can still be
        // opened.
        waitForStatus(pages, R.string.message_playback_password_required);
        pages.findViewById(R.id.message_playback_image).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ViewPager pictures = (ViewPager) pages.findViewById(R.id.message_image_viewpager);
        // Three pictures: two clicks on the right button reach index 2, the last, where the right
        // button hides and the left one stays visible.
        assertEquals(3, pictures.getAdapter().getCount());
        View next = pages.findViewById(R.id.message_image_right_btn);
        next.performClick();
        next.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, pages.findViewById(R.id.message_image_left_btn).getVisibility());
    }

    @Test
    public void anAccessoryAlarmListsItsLinkedCamerasWhichOpenPlayback() throws Exception {
        final AlarmViewPagerActivity pages = openDevicePages(openAlarmList(), "503");
        // The page title shows the accessory's name, not a camera's.
        assertEquals("Back door contact", ((TextView) pages.findViewById(R.id.title_center)).getText().toString());
        ((android.view.ViewGroup) pages.findViewById(R.id.message_alarm_viewpager_dateview)).getChildAt(5).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dayList(pages).getAdapter().getCount() == 1;
            }
        });
        ListView day = dayList(pages);
        day.getAdapter().getView(0, null, day).findViewById(R.id.message_list_item_parent).performClick();
        // Tapping an accessory alarm starts the linkage list, passing the alarm as the
        // "apAlarmMessage" extra.
        Intent next = shadowOf(pages).getNextStartedActivity();
        assertEquals("503", ((ApAlarmMessage) next.getSerializableExtra("apAlarmMessage")).getAlarmMessageId());
        AlarmLinkageListActivity linkage = Robolectric.buildActivity(AlarmLinkageListActivity.class, next).setup().get();
        ListView cameras = (ListView) linkage.findViewById(R.id.linkage_camera_list);
        waitForRows(cameras, 1);
        GeneralAlarmMessage camera = (GeneralAlarmMessage) cameras.getAdapter().getItem(0);
        assertEquals(LIVING_ROOM, camera.getAlarmDeviceId());
        assertEquals("Living room", camera.getAlarmDeviceName());
        // Clicking a linked camera opens the playback fragment inside the linkage screen, which
        // shows the video status.
        cameras.performItemClick(null, 0, 0);
        waitForStatus(linkage, R.string.message_playback_video);
        assertTrue(linkage.getSupportFragmentManager().findFragmentById(R.id.ap_message_linkage_playback) instanceof AlarmPlaybackFragment);
        // the player opens (with the day's alarms fetched) on the camera alarm's record, which the cloud component found for it
        final ShadowActivity started = shadowOf(linkage);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return started.peekNextStartedActivity() != null;
            }
        });
        // The player then starts on record 1002, the cloud record found for that camera alarm.
        assertEquals(1002, ((UniAlarmMessageInfo) started.getNextStartedActivity().getSerializableExtra("MESSAGE_INFO")).getRecordId());
    }

    @Test
    public void aFailedRefreshKeepsTheListAndSaysSo() throws Exception {
        AlarmListActivity list = openAlarmList();
        // Logging out before refreshing makes the fetch fail.
        com.mm.android.usermodule.provider.AccountManagerImpl.getInstance().logout();
        ((android.support.v4.widget.SwipeRefreshLayout) list.findViewById(R.id.alarm_list_refresh)).setRefreshing(true);
        // A second presenter on the same activity, which serves as both context and view.
        new com.mm.android.easy4ip.message.presenter.AlarmListPresenter(list, list).onRefresh();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // A failed refresh shows the data-error toast and keeps all five rows.
        assertEquals(list.getString(R.string.message_data_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((ListView) list.findViewById(R.id.alarm_list)).getAdapter().getCount());
    }

    /** A scroll stop skipped for coming within 500 ms of the last one still loads its rows' thumbnails at the next stop there. */
    @Test
    public void aStopSkippedForComingTooSoonLoadsAtTheNextStopThere() throws Exception {
        Activity main = StandIns.signIn(dataFile);
        // Rows without a cloud thumbnail show the camera's saved snapshot, so the live view must
        // save it first.
        watchLivingRoom(main);
        AlarmListActivity list = openAlarmList(main, 5);
        final ListView rows = (ListView) list.findViewById(R.id.alarm_list);
        // a screen two rows high
        View refresh = list.findViewById(R.id.alarm_list_refresh);
        // With the list only two rows high, stopping at row 3 shows rows 3 and 4 and leaves the
        // others off screen.
        refresh.getLayoutParams().height = rows.getChildAt(0).getHeight() * 2;
        refresh.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        BaseAlarmListAdapter adapter = (BaseAlarmListAdapter) rows.getAdapter();
        // The first stop is never too soon, so row 1's thumbnail loads.
        stopAt(rows, 1);
        waitForThumbnail(rows, 1);
        // This stop comes within 500 ms of the last, so it is skipped and row 4's thumbnail does
        // not load yet.
        stopAt(rows, 3);
        // Sleeping 600 ms puts the next stop past the 500 ms window.
        Thread.sleep(600);
        adapter.onScrollState(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Row 4 is alarm 501, visible since the list stopped at row 3.
        assertEquals("501", ((BaseAlarmMessage) adapter.getItem(4)).getAlarmMessageId());
        waitForThumbnail(rows, 4);
    }

    /** Taps the camera's cover on the launcher and keeps its live view open until it has saved the snapshot that rows without a cloud thumbnail show. */
    private static void watchLivingRoom(Activity main) throws Exception {
        RecyclerView devices = (RecyclerView) main.findViewById(R.id.home_device_list);
        // A very tall layout makes the RecyclerView bind every device as a child, so the loop
        // below can find the camera by name.
        devices.measure(1080, 20000);
        devices.layout(0, 0, 1080, 20000);
        for (int i = 0; i < devices.getChildCount(); i++) {
            if ("Living room".equals(((TextView) devices.getChildAt(i).findViewById(R.id.device_name)).getText().toString())) {
                devices.getChildAt(i).findViewById(R.id.cover).performClick();
            }
        }
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The saved snapshot is named after the serial with "_0.jpg" in the cover folder.
        final File cover = new File(StorageUtils.getCoverDir(), LIVING_ROOM + "_0.jpg");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cover.exists();
            }
        });
        // Taking the play activity down through pause, stop and destroy ends its live view before
        // the alarm list opens.
        play.pause().stop().destroy();
    }

    /** Scrolls the list to the row and stops there. */
    private static void stopAt(ListView rows, int row) {
        rows.setSelection(row);
        // Idling lets the list lay out at the new row before the adapter is told that scrolling
        // stopped, as a real list would report it.
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseAlarmListAdapter) rows.getAdapter()).onScrollState(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void waitForThumbnail(final ListView rows, final int row) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ListView children are only the visible rows, so the child index is the row minus
                // the first visible position.
                ImageView picture = (ImageView) rows.getChildAt(row - rows.getFirstVisiblePosition()).findViewById(R.id.message_list_item_img);
                // The thumbnail counts as loaded once the image no longer shows the no-picture
                // placeholder resource.
                return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.playback_body_list_nopicture_bg;
            }
        });
    }

    /** A refresh whose result comes after the list let go of its presenter (as on leaving the screen) no longer reaches the screen. */
    @Test
    public void aRefreshEndingAfterUnsubscribeReachesNothing() throws Exception {
        AlarmListActivity list = openAlarmList();
        final List<String> calls = new ArrayList<>();
        // A recording view: each callback adds its own name, so any call that reaches the screen
        // shows up in calls.
        AlarmListPresenter presenter = new AlarmListPresenter(list, new AlarmListView() {
            public void showAlarms(List<BaseAlarmMessage> alarms) {
                calls.add("showAlarms");
            }

            public void stopRefreshing() {
                calls.add("stopRefreshing");
            }

            public void showToast(String text) {
                calls.add("showToast");
            }

            public void showErrorToast(String text, int code) {
                calls.add("showErrorToast");
            }

            public void openAlarm(BaseAlarmMessage alarm) {
                calls.add("openAlarm");
            }
        });
        // Keeps the alarm list object from before the refresh, so the loop below notices when the
        // fetch stores a new one.
        List<BaseAlarmMessage> before = UserDbManager.getInstance().getAlarms();
        presenter.onRefresh();
        // the fetch ends on its own thread (it keeps the new alarms); its result then waits for the main thread
        long end = System.currentTimeMillis() + 30000;
        // A reference comparison: it ends once the stored list is a different object, meaning the
        // fetch has saved its alarms.
        while (UserDbManager.getInstance().getAlarms() == before) {
            // Fails after 30 seconds without a new list.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Unsubscribes after the fetch has ended but before the main looper has run its result.
        presenter.unsubscribe();
        Thread.sleep(200); // time to hand the result over
        // Running the main looper now delivers anything posted; calls staying empty shows none of
        // it reached the view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", calls.toString());
    }

    private static void pressBack(Activity activity) {
        // A down and an up event together make one full back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
