/*
 * Robolectric tests of the downloads list, driven end to end. Before each test the account is
 * signed in, queued downloads are stopped, the download store is cleared, external storage is
 * mounted with free space, and a connected Wi-Fi network is reported. Each test fetches a cloud
 * record through the record service, queues it with the download manager, and polls the store
 * until the record reaches the expected status. It then opens the list by clicking through the
 * launcher and the local-files screen, and polls the adapter rows. waitStored, openList(Activity)
 * and listed are public static, so other test classes reuse them.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.me.localfile.LocalFileActivity;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQueryRequest;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.qcw1000.R;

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
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download list (DL-01) over the download queue (DL-02), with the cloud stand-in's records. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerFragmentTest {
    /**
     * Device serial used both in the record query and as the second and third arguments of
     * createDownloadTasks; the refused-key test replaces only the third argument.
     */
    private static final String SN = "4K0A1B2C3D4E5F6";

    /**
     * Activity returned by signIn, from which openList starts its chain of clicks.
     */
    private Activity launcher;

    @Before
    public void signIn() throws Exception {
        launcher = StandIns.signIn();
        // Stopping tasks and deleting stored rows keeps one test's downloads from changing what
        // the next test finds in the store or the list.
        AppEnvironment.getDownloadManager().stopAll();
        AppEnvironment.getDownloadRecordDao().deleteAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Registers external storage with total, free and available blocks all equal to 100000, so
        // every block reads as free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** The day's cloud records as the record list queries them, the one with this id. */
    private ArrayList<RecordInfo> cloudRecord(long id) throws Exception {
        // The query answers through a callback, so results are collected into this list and polled
        // instead of being returned directly.
        final List<List<RecordInfo>> result = new ArrayList<>();
        RecordQueryRequest req = new RecordQueryRequest();
        req.setDeviceSn(SN);
        req.setChannelIndex(0);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 20, 0, 0, 0);
        req.setStartTime(day.getTimeInMillis());
        // 86399000 ms is 24 × 3600 × 1000 − 1000, so the range ends one second before the next
        // midnight and covers exactly that day.
        req.setEndTime(day.getTimeInMillis() + 86399000L);
        AppEnvironment.getRecordService().queryPublicCloudRecords(req, new ImageTaskHolder() {
            @Override
            public void handleBusiness(Message msg) {
                // Only the first delivered message is read below, at result.get(0).
                result.add((List<RecordInfo>) msg.obj);
            }
        });
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !result.isEmpty();
            }
        });
        ArrayList<RecordInfo> one = new ArrayList<>();
        // Filters the day's records down to the requested id; if no record matches, the returned
        // list is empty.
        for (RecordInfo r : result.get(0)) {
            if (r.getId() == id) {
                one.add(r);
            }
        }
        return one;
    }

    /** Waits until the download list's store holds the record in this state. */
    public static void waitStored(final long id, final int status) throws Exception {
        // Polls the store itself rather than the UI, so a test can wait for a download to settle
        // before any screen is opened.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = AppEnvironment.getDownloadRecordDao().findById(id);
                return r != null && r.getDownloadStatus() == status;
            }
        });
    }

    /** The list as the user opens it: local files on the launcher, then its downloads button. */
    private DownloadManagerFragment openList() {
        return openList(launcher);
    }

    /** As openList(), from this launcher. */
    public static DownloadManagerFragment openList(Activity launcher) {
        // Each step clicks a button and then builds the activity from the intent the previous
        // activity started, because Robolectric records the intent but does not launch the
        // activity.
        launcher.findViewById(R.id.home_local_files).performClick();
        Activity files = Robolectric.buildActivity(LocalFileActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        files.findViewById(R.id.settings_localfile_downloads).performClick();
        FragmentActivity host = Robolectric.buildActivity(DownloadManagerActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
        // The fragment is looked up by its container id in the host's support fragment manager.
        return (DownloadManagerFragment) host.getSupportFragmentManager().findFragmentById(R.id.root_layout);
    }

    /** The row of the list with this record id, or null. */
    public static CloudRecord listed(Fragment f, long id) {
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        // The adapter is checked on every pass, so a list with no adapter yet returns null instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            CloudRecord r = (CloudRecord) list.getAdapter().getItem(i);
            if (r.getRecordId() == id) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void queuedCloudRecordDownloadsIntoItsFileAndListsAsDone() throws Exception {
        ArrayList<RecordInfo> record = cloudRecord(1001);
        AppEnvironment.getDownloadManager().createDownloadTasks(record, SN, SN);
        // The store must hold the record as status 1 before the list is opened, so the list shows
        // an existing row rather than a live update.
        waitStored(1001, 1);
        final DownloadManagerFragment list = openList();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = listed(list, 1001);
                return r != null && r.getDownloadStatus() == 1;
            }
        });
        CloudRecord done = listed(list, 1001);
        File file = new File(done.getFilePath());
        assertTrue(file.getPath(), file.isFile());
        // The finished file must be exactly as long as the size the cloud record reports, and the
        // temporary path must be gone.
        assertEquals(record.get(0).getSize(), file.length());
        assertFalse(new File(done.getTempPath()).exists());
        // Queued again with its row gone, the file on disk is kept as done and stored again.
        AppEnvironment.getDownloadRecordDao().deleteAll();
        // After the rows are deleted, createDownloadTasks still returns one task for the re-queued
        // record, and the store gets status 1 again.
        assertEquals(1, AppEnvironment.getDownloadManager().createDownloadTasks(cloudRecord(1001), SN, SN).size());
        waitStored(1001, 1);
    }

    @Test
    public void aDownloadStartedWhileTheListIsOpenAppearsInIt() throws Exception {
        final DownloadManagerFragment list = openList();
        // Idling, sleeping 300 ms, then idling again lets the list's first load finish before the
        // task is created, so the row can only appear through an update while the list is open.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AppEnvironment.getDownloadManager().createDownloadTasks(cloudRecord(1001), SN, SN);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return listed(list, 1001) != null;
            }
        });
    }

    @Test
    public void refusedKeyLeavesNoFileAndTheRowAsksForTheKey() throws Exception {
        AppEnvironment.getDownloadManager().createDownloadTasks(cloudRecord(1003), SN, "wrong-key");
        // Waits until the store holds the record at status 3; the list row is then also checked
        // for error code 11.
        waitStored(1003, 3);
        final DownloadManagerFragment list = openList();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = listed(list, 1003);
                return r != null && r.getDownloadStatus() == 3 && r.getErrorCode() == 11;
            }
        });
        CloudRecord refused = listed(list, 1003);
        assertFalse(new File(refused.getFilePath()).exists());
        ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
        // A ListView creates no child rows until it is measured and laid out, so this is needed
        // before getChildAt(0) can return the only row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened by the click is expected to be the last fragment added to the fragment
        // manager.
        assertTrue(list.getFragmentManager().getFragments().get(list.getFragmentManager().getFragments().size() - 1) instanceof PasswordDialog);
    }

    @Test
    public void finishedRowPlaysTheFileInThePlayerWhoseTitleDeletesIt() throws Exception {
        AppEnvironment.getDownloadManager().createDownloadTasks(cloudRecord(1002), SN, SN);
        waitStored(1002, 1);
        final DownloadManagerFragment list = openList();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = listed(list, 1002);
                return r != null && r.getDownloadStatus() == 1;
            }
        });
        String path = listed(list, 1002).getFilePath();
        ListView rows = (ListView) list.getView().findViewById(android.R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
        final List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in a list and polling stops there.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    started.add(next);
                }
                return !started.isEmpty();
            }
        });
        Intent play = started.get(0);
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(path, play.getStringExtra("file_path"));

        // The player is built from the captured intent so its title's right button can be clicked
        // to delete the file.
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonTitle title = (CommonTitle) player.findViewById(R.id.title);
        title.findViewById(R.id.title_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the deletion is confirmed, the file, the player and the store row must all be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertTrue(player.isFinishing());
        assertEquals(null, AppEnvironment.getDownloadRecordDao().findById(1002));
    }
}
