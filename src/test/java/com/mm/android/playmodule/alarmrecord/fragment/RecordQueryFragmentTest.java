/*
 * Robolectric tests for the day's record lists of one channel, one list filled from the device and
 * one from the cloud. Each test hosts a fresh fragment through open and waits with waitForCount
 * for the adapter to hold the expected records. It then drives the list with item clicks and with
 * taps on its buttons. Results are checked in the adapter, in the cloud's record query, in the
 * download DAO's rows and in the intents the host started. signIn runs before every test and
 * clears download state first, so one test's downloads cannot satisfy another's waits.
 */
package com.mm.android.playmodule.alarmrecord.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.SettingsTestSetup;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel's records of one day (REC-01..03) from the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RecordQueryFragmentTest {
    /**
     * Device serial shared by every test here; open also builds the channel's uuid from it.
     */
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void signIn() throws Exception {
        StandIns.signIn();
        // Stopping running downloads and deleting the DAO's rows means a findById in the download
        // test can only match rows written during that test.
        AppEnvironment.getDownloadManager().stopAll();
        AppEnvironment.getDownloadRecordDao().deleteAll();
    }

    /** The list of 20 May 2024 of the channel, shown in a host screen. */
    public static GridView open(BaseRecordQueryFragment fragment) throws Exception {
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", SN);
        args.putString("CHANNEL_INDEX", "0");
        // The uuid joins serial and channel index, here "4K0A1B2C3D4E5F6$0", matching
        // CHANNEL_INDEX "0".
        args.putString("CHANNEL_UUID", SN + "$0");
        Calendar day = Calendar.getInstance();
        // Noon falls inside the day; set leaves the current milliseconds in place, and the day
        // itself is what picks the records.
        day.set(2024, Calendar.MAY, 20, 12, 0, 0);
        args.putSerializable("calendar", day);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view exists and gridView is
        // set before it is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.gridView;
    }

    public static void waitForCount(final GridView grid, final int count) throws Exception {
        // The check is exact equality, so the wait ends only when the adapter holds exactly count
        // items, not more.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void deviceRecordsOfTheDayAreListedAndATapOpensThePlayer() throws Exception {
        DeviceRecordFragment fragment = new DeviceRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        RecordInfo first = (RecordInfo) grid.getAdapter().getItem(0);
        assertEquals(RecordInfo.RecordType.DeviceLocal, first.getType());
        // Item clicks pass a null view with position and id equal, enough for the grid's click
        // listener.
        grid.performItemClick(null, 0, 0);
        // Pops the intent the host started from the shadow's queue of started activities.
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("IS_RECORD_PLAY_BACK", false));
        // The played record is matched to the clicked one by its start time.
        assertEquals(first.getStartTime(), ((RecordInfo) play.getSerializableExtra("MediaPlayBackRecordItem")).getStartTime());
    }

    /** A finger's tap: unlike performClick, it does nothing on a disabled view. */
    public static void tap(View v) {
        // Down then up at (0,0); a disabled view ignores both events, so no click follows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the main looper's queued tasks, since the view posts its click on ACTION_UP rather
        // than running it inside the touch event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ids of the channel's records the cloud stand-in holds. */
    private static List<Long> cloudIds() throws Exception {
        // The time range 0 to Long.MAX_VALUE takes in every record of channel 0, up to 100 of
        // them.
        JSONArray a = CloudApi.call("record.QueryCloudRecords", 5000, "deviceId", SN, "channelId", 0,
                "beginTime", 0L, "endTime", Long.MAX_VALUE, "count", 100).getJSONArray("records");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            ids.add(a.getJSONObject(i).getLong("recordId"));
        }
        return ids;
    }

    @Test
    public void deletingTwoSelectedCloudRecordsRemovesThemFromTheCloudAndTheList() throws Exception {
        CloudRecordFragment fragment = new CloudRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        // Item 2 is never selected below, so it is the only record that should survive.
        long kept = ((RecordInfo) grid.getAdapter().getItem(2)).getId();
        // Tapped before the item clicks, so those clicks select records instead of opening the
        // player as in the first test.
        tap(fragment.getView().findViewById(R.id.title_right));
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        tap(fragment.getView().findViewById(R.id.ll_video_record_delete));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously; the list must fall from 3 to exactly 1.
        waitForCount(grid, 1);
        assertEquals(kept, ((RecordInfo) grid.getAdapter().getItem(0)).getId());
        // The cloud must also hold only the kept id, not just the list.
        assertEquals(Arrays.asList(kept), cloudIds());
        // With the selection emptied by the delete, the delete button is disabled.
        assertFalse(fragment.getView().findViewById(R.id.ll_video_record_delete).isEnabled());
        grid.performItemClick(null, 0, 0);
        // A single selected record makes the share button visible.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.ll_video_record_social_share).getVisibility());
    }

    @Test
    public void downloadingTwoSelectedCloudRecordsWritesTheirFilesAndOneSharesAlone() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active for the download.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so that StatFs reads on it
        // return them.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CloudRecordFragment fragment = new CloudRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        // Items 1 and 2 are downloaded; item 0 stays unselected.
        final long first = ((RecordInfo) grid.getAdapter().getItem(1)).getId();
        final long second = ((RecordInfo) grid.getAdapter().getItem(2)).getId();
        tap(fragment.getView().findViewById(R.id.title_right));
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 2, 2);
        tap(fragment.getView().findViewById(R.id.ll_video_record_down_load));
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord a = AppEnvironment.getDownloadRecordDao().findById(first);
                CloudRecord b = AppEnvironment.getDownloadRecordDao().findById(second);
                // Polled until both rows exist and both have status 1; either row may be written
                // first.
                return a != null && a.getDownloadStatus() == 1 && b != null && b.getDownloadStatus() == 1;
            }
        });
        assertTrue(new File(AppEnvironment.getDownloadRecordDao().findById(first).getFilePath()).isFile());
        assertTrue(new File(AppEnvironment.getDownloadRecordDao().findById(second).getFilePath()).isFile());

        // Selection is entered again and a single downloaded record is picked, so share acts on
        // that one file alone.
        tap(fragment.getView().findViewById(R.id.title_right));
        grid.performItemClick(null, 1, 1);
        tap(fragment.getView().findViewById(R.id.ll_video_record_social_share));
        Intent share = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("video/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void recordDeletedInThePlayerLeavesTheList() throws Exception {
        CloudRecordFragment fragment = new CloudRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        long deleted = ((RecordInfo) grid.getAdapter().getItem(0)).getId();
        // Without selection mode, a click opens the player; the started intent is then used to
        // build it.
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
        final Activity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        // In the player, title_right leads to the confirmation dialog confirmed on the next line.
        tap(player.findViewById(R.id.title_right));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isFinishing();
            }
        });
        // The player was built apart from the host, so its result code and intent are handed back
        // to the host by hand.
        shadowOf(fragment.getActivity()).receiveResult(play, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The list drops from 3 to 2 once the result is processed.
        waitForCount(grid, 2);
        // Neither of the two remaining records may carry the deleted id.
        for (int i = 0; i < 2; i++) {
            assertTrue(((RecordInfo) grid.getAdapter().getItem(i)).getId() != deleted);
        }
    }
}
