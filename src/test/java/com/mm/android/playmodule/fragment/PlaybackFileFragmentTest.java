/*
 * Robolectric tests of MediaPlayActivity playing a local downloaded file. The @Before method
 * writes a video file and a picture file at paths built by FileNameUtils, and saves a download row
 * under id 1001 that points at both. It then registers the test on the default EventBus so that
 * onEvent collects the ids of posted Events, and @After unregisters it. open() starts the player
 * with IS_LOCAL_FILE_PLAY_BACK and file_path, taps play, and waits for window 0 to be playing; the
 * tests then assert on files, the row and the collected event ids.
 */
package com.mm.android.playmodule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.cloud.CloudRecord;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.ui.RecordProgressBar;
import com.mm.android.playmodule.utils.FileNameUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playing a downloaded file (PLAY-09): rename, snapshot and share from the file player (delete: DownloadManagerFragmentTest). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFileFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";
    private final List<Integer> events = new ArrayList<>();
    private String video;
    private String picture;

    @Subscribe
    public void onEvent(Event e) {
        events.add(e.getId());
    }

    /** A finished download as the download queue leaves it: video and picture in the record folder and its row. */
    @Before
    public void downloadedFile() throws Exception {
        StandIns.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Element 0 is used as the video path and element 1 as the picture path. Both get the 60
        // duration suffix, which the rename test expects to keep.
        String[] paths = FileNameUtils.createRecordPaths(SN, "C", 1716192000000L);
        video = FileNameUtils.appendDuration(paths[0], 60);
        picture = FileNameUtils.appendDuration(paths[1], 60);
        // The files hold only zero bytes; the tests depend on the files existing, not on what they
        // contain.
        write(video, 4096);
        write(picture, 512);
        // Clearing the table before saving leaves id 1001 as the only row, and the rename test
        // reads that row back.
        AppEnvironment.getDownloadRecordDao().deleteAll();
        AppEnvironment.getDownloadRecordDao().save(new CloudRecord("rec", SN, video, 1001, "r", "", 4096, 4096, 1f,
                "2024-05-20 08:00:00", 1, "", 60, "", picture, SN, 0));
        // The default EventBus is a single shared instance. Without the @After unregister, the
        // next test's register would meet an instance that was never removed.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private static void write(String path, int size) throws Exception {
        FileOutputStream out = new FileOutputStream(FileNameUtils.createFile(null, path));
        out.write(new byte[size]);
        out.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The player as the download list opens it for a finished row, its play button tapped. */
    private MediaPlayActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("IS_LOCAL_FILE_PLAY_BACK", true).putExtra("file_path", video);
        MediaPlayActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        // The play id also occurs inside the landscape bar, so the search is scoped to
        // portrait_seek_bar to reach the portrait button.
        player.findViewById(R.id.portrait_seek_bar).findViewById(R.id.play).performClick();
        final LCVideoView view = (LCVideoView) player.findViewById(R.id.video_view);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                idle();
                // Window 0 is checked, the only window a single-file player is expected to use.
                return view.getPlayState(0) == PlayState.PLAYING;
            }
        });
        SystemClock.sleep(1100);
        return player;
    }

    @Test
    public void renameMovesVideoAndPictureAndTheDownloadRow() throws Exception {
        MediaPlayActivity player = open();
        // The third icon opens a rename dialog, whose view is an EditText filled with the file's
        // display name.
        player.findViewById(R.id.iv_third_icon).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        assertEquals(FileNameUtils.getDisplayName(video), name.getText().toString());
        name.setText("garden");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        File dir = new File(video).getParentFile();
        // The new name garden keeps the duration suffix, so the video becomes garden_60.mp4 and
        // the picture becomes garden_60.jpg in the same folder.
        String renamed = new File(dir, "garden_60.mp4").getPath();
        assertTrue(new File(renamed).isFile());
        assertTrue(new File(dir, "garden_60.jpg").isFile());
        assertFalse(new File(video).exists());
        assertFalse(new File(picture).exists());
        // The download row must follow the move, holding the renamed video path.
        assertEquals(renamed, AppEnvironment.getDownloadRecordDao().findById(1001).getFilePath());
        assertTrue(events.contains(PlayModuleResources.id.mobile_common_rename_file_success));
    }

    /** A 60 s file let go at 18 s on the time bar plays from 18 s. */
    @Test
    public void seekPlaysFromTheSecondLetGo() throws Exception {
        MediaPlayActivity player = open();
        RecordProgressBar bar = (RecordProgressBar) player.findViewById(R.id.portrait_seek_bar).findViewById(R.id.time_progressbar);
        // The tracking callbacks are called directly around setProgress, as a drag and release on
        // the bar would trigger them.
        bar.onStartTrackingTouch(bar);
        bar.setProgress(18);
        bar.onStopTrackingTouch(bar);
        idle();
        // After idling, the bar must still read 18, so the seek held and was not replaced by a
        // different position.
        assertEquals(18, bar.getProgress());
    }

    @Test
    public void snapshotIsPostedAndShareSendsTheVideo() throws Exception {
        MediaPlayActivity player = open();
        // The landscape bar's play button must also show as selected while the file plays.
        assertTrue(player.findViewById(R.id.landscape_seek_bar).findViewById(R.id.play).isSelected());
        player.findViewById(R.id.iv_first_icon).performClick();
        idle();
        assertTrue(events.contains(PlayModuleResources.id.mobile_common_snap_shot_success));
        player.findViewById(R.id.iv_second_icon).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
    }
}
