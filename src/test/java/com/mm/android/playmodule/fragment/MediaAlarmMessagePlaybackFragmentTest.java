package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.fragment.CloudRecordFragment;
import com.mm.android.playmodule.alarmrecord.fragment.RecordQueryFragmentTest;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.downloadmanager.ui.DownloadManagerFragment;
import com.mm.android.playmodule.downloadmanager.ui.DownloadManagerFragmentTest;
import com.mm.android.playmodule.utils.DayNightHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm message's cloud video, its key and its download (PLAY-01, PLAY-03, PLAY-05) and leaving it for other screens (PLAY-08), opened with the extras AlarmPlaybackFragment.playVideo puts. */
@RunWith(RobolectricTestRunner.class)
public class MediaAlarmMessagePlaybackFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    private MediaAlarmMessagePlaybackFragment fragment;
    private Activity launcher;

    /** Signs in on the data and opens the player on a message of the camera at that time, with that record id (0: none). */
    private FragmentActivity open(File data, String time, long recordId) throws Exception {
        launcher = StandIns.signIn(data);
        AppEnvironment.getDownloadManager().stopAll();
        AppEnvironment.getDownloadRecordDao().deleteAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UniAlarmMessageInfo info = new UniAlarmMessageInfo();
        info.setId(501);
        info.setDeviceId(SN);
        info.setChildId("0");
        info.setName("Living room");
        info.setTime(TimeUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss"));
        info.setRecordId(recordId);
        ArrayList<UniAlarmMessageInfo> list = new ArrayList<>();
        list.add(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("MESSAGE_INFO", info).putExtra("ALARM_MESSAGE_LIST", list).putExtra("IS_MESSAGE_PLAY_BACK", true);
        FragmentActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        fragment = (MediaAlarmMessagePlaybackFragment) player.getSupportFragmentManager()
                .findFragmentByTag(MediaAlarmMessagePlaybackFragment.class.getSimpleName());
        return player;
    }

    @Test
    public void alarmMessageCloudVideoPlaysAndDownloadsIntoItsFile() throws Exception {
        FragmentActivity player = playWithKey("2024-05-20 09:10:00", 1001, "admin123");
        assertEquals(1001L, fragment.recordInfo.getId());
        assertEquals(RecordInfo.RecordType.PublicCloud, fragment.recordInfo.getType());
        player.findViewById(R.id.rl_center_state).performClick();
        DownloadManagerFragmentTest.waitStored(1001, 1);
        assertTrue(new File(AppEnvironment.getDownloadRecordDao().findById(1001).getFilePath()).isFile());
    }

    /** PLAY-03: the key dialog of an encrypted alarm video shows a wrong key's error, and the right key plays it. */
    @Test
    public void encryptedAlarmVideoRefusesAWrongKeyAndPlaysWithTheRightOne() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 15:10:00", 1003);
        tapPlay(player);
        enterKey(player, "wrong1");
        final TextView error = (TextView) DayNightHelper.findPasswordDialog(player).getView().findViewById(R.id.tv_error_tip);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(player.getString(R.string.play_module_common_password_error_short), error.getText().toString());
        LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        assertTrue(video.getPlayState(video.getSelectedWinID()) != PlayState.PLAYING);
        enterKey(player, "Key123");
        waitPlaying(player);
    }

    /** PLAY-05, DL-01: a download refused for its key and tried again with the right key is written and listed as done. */
    @Test
    public void downloadRetriedWithTheRightKeyCompletesAndIsListed() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 15:10:00", 1003);
        waitRecord();
        player.findViewById(R.id.rl_center_state).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = AppEnvironment.getDownloadRecordDao().findById(1003);
                return r != null && r.getDownloadStatus() == 3 && r.getErrorCode() == 11;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        player.findViewById(R.id.rl_center_state).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        enterKey(player, "Key123");
        DownloadManagerFragmentTest.waitStored(1003, 1);
        final DownloadManagerFragment list = DownloadManagerFragmentTest.openList(launcher);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                CloudRecord r = DownloadManagerFragmentTest.listed(list, 1003);
                return r != null && r.getDownloadStatus() == 1;
            }
        });
        assertTrue(new File(DownloadManagerFragmentTest.listed(list, 1003).getFilePath()).isFile());
    }

    /** REC-02, DL-02: with the key the alarm player was given, the encrypted record picked in the day's list downloads. */
    @Test
    public void pickedEncryptedRecordDownloadsWithTheGivenKey() throws Exception {
        playWithKey("2024-05-20 15:10:00", 1003, "Key123");
        CloudRecordFragment records = new CloudRecordFragment();
        GridView grid = RecordQueryFragmentTest.open(records);
        RecordQueryFragmentTest.waitForCount(grid, 3);
        assertEquals(1003L, ((RecordInfo) grid.getAdapter().getItem(0)).getId());
        RecordQueryFragmentTest.tap(records.getView().findViewById(R.id.title_right));
        grid.performItemClick(null, 0, 0);
        RecordQueryFragmentTest.tap(records.getView().findViewById(R.id.ll_video_record_down_load));
        DownloadManagerFragmentTest.waitStored(1003, 1);
    }

    /** Opens the player on the camera's message of that time and record, taps play and gives the key; returns once it plays. */
    private FragmentActivity playWithKey(String time, long recordId, String key) throws Exception {
        FragmentActivity player = open(StandIns.DATA, time, recordId);
        tapPlay(player);
        enterKey(player, key);
        waitPlaying(player);
        return player;
    }

    private void waitRecord() throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.recordInfo != null;
            }
        });
    }

    /** Taps play once the message's record is found. */
    private void tapPlay(FragmentActivity player) throws Exception {
        waitRecord();
        player.findViewById(R.id.portrait_seek_bar).findViewById(R.id.play).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types the key into the key dialog shown over the player and confirms it. */
    private static void enterKey(FragmentActivity player, String key) {
        PasswordDialog dialog = DayNightHelper.findPasswordDialog(player);
        ((TextView) dialog.getView().findViewById(R.id.et_input_psw)).setText(key);
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
    }

    private static void waitPlaying(FragmentActivity player) throws Exception {
        final LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getPlayState(video.getSelectedWinID()) == PlayState.PLAYING;
            }
        });
    }

    @Test
    public void liveOnTheCoverOpensTheChannelsLiveView() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 09:10:00", 1001);
        findText(player.findViewById(R.id.video_view), player.getString(R.string.play_module_video_live)).performClick();
        Intent live = shadowOf(player).getNextStartedActivity();
        assertEquals("com.mm.android.easy4ip.devices.play.PlayActivity", live.getComponent().getClassName());
    }

    /** A camera without SD card nor cloud storage offers to open the storage when a message has no video. */
    @Test
    public void messageWithoutVideoOffersCloudStorage() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(StandIns.DATA.toPath()), "UTF-8"));
        JSONObject channel = data.getJSONArray("devices").getJSONObject(0).getJSONArray("channels").getJSONObject(0);
        channel.put("sdcard", false).put("cloudStorage", false);
        File file = File.createTempFile("no-storage", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        FragmentActivity player = open(file, "2024-05-20 20:00:00", 0);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult storage = shadowOf(player).getNextStartedActivityForResult();
        assertEquals("com.mm.android.easy4ip.devices.setting.view.CloudStorageActivity", storage.intent.getComponent().getClassName());
        assertEquals(SN, storage.intent.getStringExtra("devSN"));
        assertEquals(10086, storage.requestCode);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
