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
import com.mm.android.easy4ip.devices.setting.view.encryption.VideoEncryptionActivityTest;
import com.mm.android.easy4ip.devices.setting.view.StoreStatusActivity;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.fragment.CloudRecordFragment;
import com.mm.android.playmodule.alarmrecord.fragment.RecordQueryFragmentTest;
import com.mm.android.playmodule.downloadmanager.ui.DownloadManagerFragment;
import com.mm.android.playmodule.downloadmanager.ui.DownloadManagerFragmentTest;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.imagealarm.ImageAlarmFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An alarm message's cloud video, its key and its download (PLAY-01, PLAY-03, PLAY-05) and leaving it for other screens (PLAY-08), opened
 * with the extras AlarmPlaybackFragment.playVideo puts; a shared camera's rights, a picture-storing doorbell, a downloaded copy.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAlarmMessagePlaybackFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";
    private static final String NVR = "5B0NVR0000000A1";

    private MediaAlarmMessagePlaybackFragment fragment;
    private static Activity launcher;

    /** Signs in on the data and opens the player on a message of the camera at that time, with that record id (0: none). */
    private FragmentActivity open(File data, String time, long recordId) throws Exception {
        signIn(data);
        return open(SN, time, recordId);
    }

    /** Signs in on the data, with no downloads yet, storage mounted and Wi-Fi on. */
    private static void signIn(File data) throws Exception {
        launcher = StandIns.signIn(data);
        AppEnvironment.getDownloadManager().stopAll();
        AppEnvironment.getDownloadRecordDao().deleteAll();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the player on a message of the signed-in account's device sn. */
    private FragmentActivity open(String sn, String time, long recordId) throws Exception {
        return open(sn, "0", time, recordId);
    }

    /** Opens the player on a message of the channel of the signed-in account's device sn. */
    private FragmentActivity open(String sn, String channel, String time, long recordId) throws Exception {
        UniAlarmMessageInfo info = new UniAlarmMessageInfo();
        info.setId(501);
        info.setDeviceId(sn);
        info.setChildId(channel);
        info.setName(AppEnvironment.getDeviceService().getDevice(sn).getName());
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

    /** Waits for the key dialog's error and returns its text. */
    private static String waitKeyError(FragmentActivity player) throws Exception {
        final TextView error = (TextView) DayNightHelper.findPasswordDialog(player).getView().findViewById(R.id.tv_error_tip);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        return error.getText().toString();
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
    public void alarmMessageCloudVideoPlaysAndDownloadsIntoItsFile() throws Exception {
        FragmentActivity player = playWithKey("2024-05-20 09:10:00", 1001, "admin123");
        assertEquals(1001L, fragment.recordInfo.getId());
        assertEquals(RecordInfo.RecordType.PublicCloud, fragment.recordInfo.getType());
        player.findViewById(R.id.rl_center_state).performClick();
        DownloadManagerFragmentTest.waitStored(1001, 1);
        assertTrue(new File(AppEnvironment.getDownloadRecordDao().findById(1001).getFilePath()).isFile());
    }

    /** PLAY-03: the key dialog of an encrypted alarm video shows a wrong key's error; cancelled, play asks again and the right key plays it. */
    @Test
    public void encryptedAlarmVideoRefusesAWrongKeyAndPlaysWithTheRightOne() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 15:10:00", 1003);
        tapPlay(player);
        enterKey(player, "wrong1");
        assertEquals(player.getString(R.string.play_module_common_password_error_short), waitKeyError(player));
        LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        assertTrue(video.getPlayState(video.getSelectedWinID()) != PlayState.PLAYING);
        DayNightHelper.findPasswordDialog(player).getView().findViewById(R.id.tv_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapPlay(player);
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

    /** ENC-01: with video encryption on, an SD-card alarm record of the recorder's channel without cloud storage asks the key, refuses a wrong one and plays with the right one. */
    @Test
    public void encryptedDeviceRecordAsksTheKeyAndPlaysOnlyWithTheRightOne() throws Exception {
        signIn(StandIns.DATA);
        VideoEncryptionActivityTest.turnOn(VideoEncryptionActivityTest.open(NVR), "Nvr123");
        final FragmentActivity player = open(NVR, "1", "2024-05-20 10:05:00", 0);
        tapPlay(player);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DayNightHelper.findPasswordDialog(player) != null;
            }
        });
        enterKey(player, "wrong1");
        waitKeyError(player);
        enterKey(player, "Nvr123");
        waitPlaying(player);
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

    /** The sample data with the camera's channel without cloud storage, and without SD card unless sdcard. */
    private static File withoutCloudStorage(boolean sdcard) throws Exception {
        JSONObject data = sample();
        JSONObject channel = data.getJSONArray("devices").getJSONObject(0).getJSONArray("channels").getJSONObject(0);
        channel.put("sdcard", sdcard).put("cloudStorage", false);
        return file(data);
    }

    /** Live on the cover opens the channel's live view, whose record list offers cloud storage to a channel without it (REC-04). */
    @Test
    public void liveOnTheCoverLeadsToTheRecordListsOfferingCloudStorage() throws Exception {
        FragmentActivity player = open(withoutCloudStorage(true), "2024-05-20 09:10:00", 1001);
        findText(player.findViewById(R.id.video_view), player.getString(R.string.play_module_video_live)).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("IS_VIDEO_ONLINE", false));
        final FragmentActivity live = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        live.findViewById(R.id.tv_record_query).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View buy = live.findViewById(R.id.btn_buy_cloud);
                return buy != null && buy.isShown();
            }
        });
    }

    private static JSONObject sample() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(StandIns.DATA.toPath()), "UTF-8"));
    }

    private static File file(JSONObject data) throws Exception {
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        return file;
    }

    /** A camera without SD card nor cloud storage offers to open the storage when a message has no video. */
    @Test
    public void messageWithoutVideoOffersCloudStorage() throws Exception {
        FragmentActivity player = open(withoutCloudStorage(false), "2024-05-20 20:00:00", 0);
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

    /** A camera shared without rights to view or download its videos answers a message without video with "no authority". */
    @Test
    public void sharedCameraWithoutRightsSaysNoAuthority() throws Exception {
        JSONObject data = sample();
        JSONObject garden = data.getJSONArray("devices").getJSONObject(5);
        garden.getJSONArray("shares").getJSONObject(0).put("permissions", "");
        garden.getJSONArray("channels").getJSONObject(0).put("cloudStorage", true);
        signIn(file(data));
        final FragmentActivity player = open("8E0SH0000000D01", "2024-05-20 20:00:00", 0);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.getString(R.string.play_module_common_no_authority).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A doorbell storing pictures (its storage page read so from the cloud) shows a message's pictures, whose Download the player reports (IMG-02). */
    @Test
    public void pictureStoringDoorbellShowsTheAlarmPictures() throws Exception {
        JSONObject data = sample();
        data.getJSONArray("devices").getJSONObject(2).put("storageType", "picture").put("storageTime", 0);
        signIn(file(data));
        final Activity storage = Robolectric.buildActivity(StoreStatusActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoreStatusActivity.class).putExtra("devSN", "6C0DB000000B001")).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return storage.getString(com.mm.android.qcw1000.R.string.device_settings_image_storage).equals(((TextView) storage
                        .findViewById(com.mm.android.qcw1000.R.id.device_settings_device_record_plan_state)).getText().toString());
            }
        });
        final FragmentActivity player = open("6C0DB000000B001", "2024-05-20 12:10:00", 3002);
        final ImageAlarmFragment pictures = (ImageAlarmFragment) player.getSupportFragmentManager().findFragmentByTag(ImageAlarmFragment.class.getSimpleName());
        // IMG-02: Download saves the shown picture and the player says so
        final String saved = player.getString(R.string.play_module_message_big_pic_save);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (!saved.equals(ShadowToast.getTextOfLatestToast())) {
                    pictures.getView().findViewById(R.id.tv_download).performClick();
                }
                return saved.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A downloaded record plays from its copy, without asking for the record's key. */
    @Test
    public void downloadedRecordPlaysItsCopy() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 09:10:00", 1001);
        waitRecord();
        player.findViewById(R.id.rl_center_state).performClick();
        DownloadManagerFragmentTest.waitStored(1001, 1);
        player = open(SN, "2024-05-20 09:10:00", 1001);
        waitRecord();
        player.findViewById(R.id.portrait_seek_bar).findViewById(R.id.play).performClick();
        waitPlaying(player);
        assertEquals(null, DayNightHelper.findPasswordDialog(player));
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

    /** The key dialog opens in relaxed mode, and an error set before it shows is shown with it. */
    @Test
    public void theKeyDialogOpensRelaxedAndShowsAnErrorSetBeforeIt() throws Exception {
        FragmentActivity player = open(StandIns.DATA, "2024-05-20 15:10:00", 1003);
        DayNightHelper.showPasswordInputDialog(player, fragment, 0, true, R.string.play_module_dev_encryption_modify_content);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PasswordDialog relaxed = DayNightHelper.findPasswordDialog(player);
        assertTrue(relaxed != null);
        relaxed.dismiss();
        PasswordDialog dialog = new PasswordDialog(fragment, R.string.play_module_dev_encryption_modify_title,
                R.string.play_module_dev_encryption_modify_content, 0);
        dialog.setPendingError(R.string.play_module_common_password_error_short);
        dialog.show(player.getSupportFragmentManager(), DayNightHelper.PASSWORD_DIALOG_TAG);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView error = (TextView) dialog.getView().findViewById(R.id.tv_error_tip);
        assertEquals(player.getString(R.string.play_module_common_password_error_short), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
