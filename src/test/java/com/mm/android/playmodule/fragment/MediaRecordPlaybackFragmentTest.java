/*
 * Robolectric tests of the record player reached from the live view: a record is picked from a day
 * list, played in a second MediaPlayActivity, then downloaded, shared, deleted or shown in
 * landscape. signIn clears downloads, mounts external storage, reports a connected Wi-Fi network
 * and registers storage space, so download checks find a usable device. Each test runs
 * openDayList, then play with a list fragment class and a position; waitPlaying and played inspect
 * the player that play returns. played reads the fragment's recordInfo field directly, by tag and
 * class name.
 */
package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.SettingsTestSetup;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.fragment.CloudRecordFragment;
import com.mm.android.playmodule.alarmrecord.fragment.DeviceRecordFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A record of the live view's day lists (REC-01/02) played, downloaded, shared and deleted (PLAY-05/06, BASE-01). */
@RunWith(RobolectricTestRunner.class)
public class MediaRecordPlaybackFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void signIn() throws Exception {
        // Before each test, all downloads are stopped and every saved download row is deleted, so
        // a row found later by id can only come from the current test.
        StandIns.signIn();
        AppEnvironment.getDownloadManager().stopAll();
        AppEnvironment.getDownloadRecordDao().deleteAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected Wi-Fi network as the active one, so the player sees a connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Gives the external storage directory 100000 blocks in each of the three counts, so
        // storage space checks find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live view of the camera on 20 May 2024 with the day list of the kind (a record tab) opened over it. */
    private FragmentActivity openDayList(int kindTab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("CHANNEL_UUID", SN + "$4$0").putExtra("IS_VIDEO_ONLINE", true);
        FragmentActivity live = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        // DatePickerDialog months count from zero, so month 4 is the fifth month.
        live.findViewById(R.id.tv_choose_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 20);
        // Idles so the date dialog is fully shown before its positive button is read and clicked.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // kindTab is the view id of the record tab, either tv_device_records or tv_cloud_records,
        // and tv_record_query then opens that tab's list.
        live.findViewById(kindTab).performClick();
        live.findViewById(R.id.tv_record_query).performClick();
        // Idling runs the posted fragment transaction, so the list fragment is attached before
        // play() looks it up by tag.
        idle();
        return live;
    }

    /** Taps the list's record at pos and opens the player screen it starts. */
    private Activity play(FragmentActivity live, Class<?> kind, int pos) throws Exception {
        // The list fragment is tagged with its class's simple name, such as "CloudRecordFragment",
        // and its GridView is found anywhere inside the fragment's view tree.
        final GridView grid = grid(live.getSupportFragmentManager().findFragmentByTag(kind.getSimpleName()).getView());
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // The view argument is null and the id is the position, so only the adapter position
        // decides which record starts.
        grid.performItemClick(null, pos, pos);
        // The tap starts the player through an Intent that Robolectric records, and that Intent
        // then builds a second MediaPlayActivity.
        Intent play = shadowOf(live).getNextStartedActivity();
        return Robolectric.buildActivity(MediaPlayActivity.class, play).setup().get();
    }

    /**
     * Depth-first search: it returns v itself if v is a GridView, otherwise it searches the
     * children in index order and the first match wins. It returns null for a leaf or an empty
     * group, because the loop condition fails when v is no ViewGroup.
     */
    private static GridView grid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    private static void waitPlaying(Activity player) throws Exception {
        final LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks the selected window, the one that playback uses.
                return video.getPlayState(video.getSelectedWinID()) == PlayState.PLAYING;
            }
        });
    }

    private static RecordInfo played(Activity player) {
        // The field is read directly, which works because this test shares the fragment's package.
        return ((MediaRecordPlaybackFragment) ((FragmentActivity) player).getSupportFragmentManager()
                .findFragmentByTag(MediaRecordPlaybackFragment.class.getSimpleName())).recordInfo;
    }

    @Test
    public void tappedDeviceRecordPlays() throws Exception {
        Activity player = play(openDayList(R.id.tv_device_records), DeviceRecordFragment.class, 0);
        waitPlaying(player);
        // Position 0 of the device list must play as a DeviceLocal record, while position 2 of the
        // cloud list must play as PublicCloud.
        assertEquals(RecordInfo.RecordType.DeviceLocal, played(player).getType());
    }

    @Test
    public void tappedCloudRecordPlays() throws Exception {
        Activity player = play(openDayList(R.id.tv_cloud_records), CloudRecordFragment.class, 2);
        waitPlaying(player);
        assertEquals(RecordInfo.RecordType.PublicCloud, played(player).getType());
    }

    @Test
    public void playingCloudRecordDownloadsIntoItsFileAndThenShares() throws Exception {
        final Activity player = play(openDayList(R.id.tv_cloud_records), CloudRecordFragment.class, 2);
        final long id = played(player).getId();
        // Tapping the centre state area starts a download of the record being played.
        player.findViewById(R.id.rl_center_state).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the row saved under the played record's id has download
                // status 1; the file at that row's path must then exist.
                CloudRecord r = AppEnvironment.getDownloadRecordDao().findById(id);
                return r != null && r.getDownloadStatus() == 1;
            }
        });
        assertTrue(new File(AppEnvironment.getDownloadRecordDao().findById(id).getFilePath()).isFile());
        player.findViewById(R.id.iv_third_icon).performClick();
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("video/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void deletedCloudRecordLeavesTheCloudAndClosesThePlayer() throws Exception {
        final Activity player = play(openDayList(R.id.tv_cloud_records), CloudRecordFragment.class, 2);
        long id = played(player).getId();
        // The title's right button asks for a delete confirmation, which is accepted two lines on.
        player.findViewById(com.mm.android.qcw1000.R.id.title_right).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Idling inside the condition runs work posted between checks, so finish() called
                // from a callback is seen.
                idle();
                return player.isFinishing();
            }
        });
        // The player reports RESULT_OK to whichever screen started it.
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // The query covers beginTime 0 to Long.MAX_VALUE and up to 100 records, and none of the
        // records it returns may carry the deleted id.
        JSONArray left = CloudApi.call("record.QueryCloudRecords", 5000, "deviceId", SN, "channelId", 0,
                "beginTime", 0L, "endTime", Long.MAX_VALUE, "count", 100).getJSONArray("records");
        for (int i = 0; i < left.length(); i++) {
            assertFalse(left.getJSONObject(i).getLong("recordId") == id);
        }
    }

    @Test
    public void backFromTheDayListReturnsToTheLiveView() throws Exception {
        FragmentActivity live = openDayList(R.id.tv_device_records);
        // Back from the day list must pop the list and not finish the activity, leaving the live
        // fragment visible.
        live.onBackPressed();
        idle();
        assertFalse(live.isFinishing());
        assertTrue(live.getSupportFragmentManager().findFragmentByTag(MediaLivePreviewFragment.class.getSimpleName()).isVisible());
    }

    @Test
    public void landscapeHidesTheTitleAndShowsTheOverlayTimeBar() throws Exception {
        Activity player = play(openDayList(R.id.tv_cloud_records), CloudRecordFragment.class, 2);
        // Copies the current configuration and changes only its orientation.
        Configuration land = new Configuration(player.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ((FragmentActivity) player).getSupportFragmentManager().findFragmentByTag(MediaRecordPlaybackFragment.class.getSimpleName()).onConfigurationChanged(land);
        assertEquals(View.GONE, player.findViewById(R.id.title).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.landscape_seek_bar).getVisibility());
    }
}
