/*
 * Robolectric tests that drive the play module's screens: snapshot and clip recording from a cloud
 * record being played, the buy button of the cloud record list, the six-character key dialog, and
 * the joystick's direction commits. Before each test, signIn signs in and reports mounted external
 * storage, a connected Wi-Fi network and storage block figures. The two recording tests share one
 * path: playCloudRecord walks the live screen to a chosen day's cloud list, taps the third record
 * and builds the player from the started intent. waitForFile then polls the record folder until a
 * matching, non-empty file exists. Main-looper work is run on demand through idle, because several
 * steps post to that looper.
 */
package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.SettingsTestSetup;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.fragment.CloudRecordFragment;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.utils.FileNameUtils;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playmodule's remaining jobs: snapshot (PLAY-04), buying cloud storage (REC-04), the key dialog (DLG-01), the joystick (UI-01). */
@RunWith(RobolectricTestRunner.class)
public class PlaymoduleJobsTest {
    /**
     * Device serial used to build the channel ids passed in intents and arguments, the record
     * folder, and the file name patterns the recording tests expect.
     */
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void signIn() throws Exception {
        StandIns.signIn();
        // Mounted external storage, together with the block figures registered below, gives code
        // that checks before writing snapshots and clips somewhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network, so code that checks connectivity before fetching or
        // playing records goes ahead.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Runs every task queued on the main looper, which Robolectric holds until it is told to run
     * them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first GridView in the tree, the root itself if it is
     * one, or null if none is found; a view that is not a ViewGroup fails the loop test at once.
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

    /** The live view's cloud list of 20 May 2024; its third record tapped and played. */
    private Activity playCloudRecord() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("CHANNEL_UUID", SN + "$4$0").putExtra("IS_VIDEO_ONLINE", true);
        FragmentActivity live = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        // Opens the date chooser; the month passed to updateDate below is zero-based.
        live.findViewById(R.id.tv_choose_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 20);
        // The main looper is run before the latest dialog is looked up again, so its positive
        // button is pressed after the picked day has been posted.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switches to the cloud records tab and runs the query for the chosen day.
        live.findViewById(R.id.tv_cloud_records).performClick();
        live.findViewById(R.id.tv_record_query).performClick();
        idle();
        // The fragment is found by its simple class name as tag, and its grid by searching its
        // view.
        final GridView grid = grid(live.getSupportFragmentManager().findFragmentByTag(CloudRecordFragment.class.getSimpleName()).getView());
        // Holds off the tap until the adapter shows exactly three records, so position 2 exists.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == 3;
            }
        });
        // Position 2, id 2: the third record.
        grid.performItemClick(null, 2, 2);
        // The tap starts another MediaPlayActivity; building it from that intent gives the player
        // under test.
        Activity player = Robolectric.buildActivity(MediaPlayActivity.class, shadowOf(live).getNextStartedActivity()).setup().get();
        final LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        // Returns only once the selected window is playing, so the snapshot and record icons act
        // on live video.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getPlayState(video.getSelectedWinID()) == PlayState.PLAYING;
            }
        });
        return player;
    }

    /** Waits until the player's record folder holds a non-empty file whose name matches. */
    private static void waitForFile(final String name) throws Exception {
        // The folder is the parent of the second path createRecordPaths returns for this serial.
        final File dir = new File(FileNameUtils.createRecordPaths(SN, "S", 0)[1]).getParentFile();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The looper is run on every poll so that main-thread work the save depends on can
                // go on.
                idle();
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    // String.matches needs the whole name to fit the pattern, and a length above
                    // zero rules out a file created but not yet written.
                    if (files[i].getName().matches(name) && files[i].length() > 0) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void snapshotOfAPlayingRecordIsSavedAsJpg() throws Exception {
        Activity player = playCloudRecord();
        // Lets time pass between playback starting and the snapshot tap.
        SystemClock.sleep(1100);
        player.findViewById(R.id.iv_first_icon).performClick();
        // Serial, "_S_", fourteen digits, ".jpg".
        waitForFile(SN + "_S_\\d{14}\\.jpg");
    }

    /** The record icon starts a clip and, tapped again, stops it; the MP4 is renamed with its length in seconds. */
    @Test
    public void recordingOfAPlayingRecordIsSavedAsMp4WithItsLength() throws Exception {
        Activity player = playCloudRecord();
        Thread.sleep(1300); // past the record icon's repeat-tap guard (real time)
        player.findViewById(R.id.iv_second_icon).performClick();
        // Runs the looper so that the start of recording takes effect before the second wait.
        idle();
        Thread.sleep(1300);
        player.findViewById(R.id.iv_second_icon).performClick();
        // "_[12]" accepts a length of 1 or 2 seconds, the range around the roughly 1.3 s recorded
        // between the two taps.
        waitForFile(SN + "_R_\\d{14}_[12]\\.mp4");
    }

    @Test
    public void buyCloudStorageOpensTheChannelsCloudStorageScreen() throws Exception {
        CloudRecordFragment fragment = new CloudRecordFragment();
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", SN);
        args.putString("CHANNEL_INDEX", "0");
        args.putString("CHANNEL_UUID", SN + "$0");
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 20, 12, 0, 0);
        args.putSerializable("calendar", day);
        args.putBoolean("cloud_storage_not_open", true);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.btn_buy_cloud).performClick();
        Intent buy = shadowOf(host).getNextStartedActivity();
        // The target is checked by class name only.
        assertEquals("com.mm.android.easy4ip.devices.setting.view.CloudStorageActivity", buy.getComponent().getClassName());
        assertEquals(SN, buy.getStringExtra("devSN"));
        // CHANNEL_INDEX is given as the string "0" and must arrive as the int extra channelNum;
        // the default of -1 tells a missing extra from channel 0.
        assertEquals(0, buy.getIntExtra("channelNum", -1));
    }

    @Test
    public void keyDialogConfirmsOnlySixCharactersAndHandsThemBack() throws Exception {
        final List<String> confirmed = new ArrayList<>();
        PasswordDialog dialog = new PasswordDialog(new PasswordDialog.PasswordCallback() {
            public void onConfirm(int requestCode, String password) {
                confirmed.add(requestCode + ":" + password);
            }

            public void onCancel2() {
            }
        }, 0, 0, 104);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog.show(host.getSupportFragmentManager(), "pwd");
        // Runs the looper so the dialog's view exists before its fields are looked up.
        idle();
        TextView input = (TextView) dialog.getView().findViewById(R.id.et_input_psw);
        View confirm = dialog.getView().findViewById(R.id.tv_confirm);
        input.setText("12345");
        // Five characters leave the confirm button disabled.
        assertFalse(confirm.isEnabled());
        // Seven characters are cut to the first six, and six enables confirm.
        input.setText("1234567");
        assertEquals("123456", input.getText().toString());
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Exactly one confirmation, formatted "requestCode:password" by the callback above.
        assertEquals("104:123456", confirmed.get(0));
    }

    @Test
    public void joystickRingPressCommitsTheDirectionPressed() throws Exception {
        final List<Direction> committed = new ArrayList<>();
        Rudder rudder = new Rudder(RuntimeEnvironment.getApplication());
        rudder.setRudderListener(new Rudder.RudderListener() {
            public void onTouchDown() {
            }

            public void onDirectionChange(Direction direction) {
            }

            public void onTouchUp() {
            }

            public void onDirectionCommit(Direction direction) {
                committed.add(direction);
            }
        });
        // An exact 400 by 400 size puts the centre at (200, 200).
        rudder.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rudder.layout(0, 0, 400, 400);
        // (200, 60) is 140 px straight above the centre, so this press and release commits Up.
        touch(rudder, MotionEvent.ACTION_DOWN, 200, 60);
        touch(rudder, MotionEvent.ACTION_UP, 200, 60);
        // (310, 310) is 110 px right of and 110 px below the centre, on the diagonal, so this pair
        // commits Right_down.
        touch(rudder, MotionEvent.ACTION_DOWN, 310, 310);
        touch(rudder, MotionEvent.ACTION_UP, 310, 310);
        assertEquals(Direction.Up, committed.get(0));
        assertEquals(Direction.Right_down, committed.get(1));
    }

    /**
     * Sends a single-pointer event with equal down and event times and meta state 0 straight to
     * onTouchEvent, bypassing dispatch and touch listeners.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
