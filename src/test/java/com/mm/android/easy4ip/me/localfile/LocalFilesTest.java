/*
 * Makes local files the way the live view does, two snapshots and one recording through
 * LivePreviewManager and the PlaySetup window, then checks the local-file grid and its player on
 * them. snapshotsAndRecordingFromTheLiveView fills the shared fields s and dir that the other
 * helpers and assertions read, so each test calls it first. openLocalFiles goes from the launcher
 * button to LocalFileActivity, and cellOf turns a file path into a grid position. One test deletes
 * a chosen snapshot; the other plays, pauses, slows down and replays the recording.
 */
package com.mm.android.easy4ip.me.localfile;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.Interface.IWindowListener;
import com.mm.android.StickyGridHeadersGridView;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.me.localfile.adapter.LocalFileAdapter;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.play.control.PlaySetup;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;
import com.mm.uc.PlayWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    private static final String CAM = "4K0A1B2C3D4E5F6";
    /**
     * Set by the setup helper; its activity, handler and window are reused by openLocalFiles and
     * the recording calls.
     */
    private PlaySetup s;
    /**
     * The local-file folder, ending in a separator since file names are appended to it directly.
     */
    private String dir;

    /** Signs in, plays the camera live and, as the live view does, takes two snapshots and records a clip into the local-file folder. */
    private void snapshotsAndRecordingFromTheLiveView() throws Exception {
        s = new PlaySetup();
        LivePreviewManager live = new LivePreviewManager(s.activity);
        live.setHandler(s.handler);
        live.setPlayWindow(s.window);
        live.startPreview(ChannelManager.getInstance().getChannel(CAM, 0), 0);
        s.await(102);
        dir = StorageUtils.getLocalFileDir();
        assertTrue(live.takeSnapshot(0, dir + "snap1.jpg", false));
        assertTrue(live.takeSnapshot(0, dir + "snap2.jpg", false));
        // The window reports 1 both for starting and for stopping the recording, which leaves
        // clip.mp4 in the same folder as the snapshots.
        assertEquals(1, s.window.startRecord(0, dir + "clip.mp4"));
        assertEquals(1, s.window.stopRecord(0));
        // Fixed modification times one second apart make snap2 newer than snap1, so newest first
        // gives the clip (written just now) at 0, snap2 at 1 and snap1 at 2, which the position
        // checks depend on.
        new File(dir + "snap1.jpg").setLastModified(1000000000000L);
        new File(dir + "snap2.jpg").setLastModified(1000000001000L);
    }

    /** The launcher's "Local files" button opens the grid. */
    private LocalFileActivity openLocalFiles() {
        // The PlaySetup activity also carries the launcher's local-files button.
        s.activity.findViewById(R.id.home_local_files).performClick();
        Intent intent = shadowOf(s.activity).getNextStartedActivity();
        return Robolectric.buildActivity(LocalFileActivity.class, intent).setup().get();
    }

    /** The grid cell showing the file: the grid's positions also count its day headers and their fillers. */
    private static int cellOf(StickyGridHeadersGridView grid, String path) {
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            // Grid items are file path strings, so a file is found with equals; header and filler
            // cells never match a path.
            if (path.equals(cells.getItem(i))) return i;
        }
        throw new AssertionError(path + " is not in the grid");
    }

    /** LF-01: the live view's files are listed, newest first; one selected and deleted leaves the grid and the disk. */
    @Test
    public void liveViewFilesAreListedAndOneIsDeleted() throws Exception {
        snapshotsAndRecordingFromTheLiveView();
        LocalFileActivity screen = openLocalFiles();
        final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) screen.findViewById(R.id.grid);
        // The fragment's adapter field is read directly, since it counts files only while the grid
        // also counts header cells.
        final LocalFileAdapter adapter = ((LocalFileGridFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.settings_localfile_fragmentcontent)).adapter;
        assertEquals(3, adapter.getCount());
        assertEquals(dir + "clip.mp4", adapter.getItem(0));
        assertEquals(dir + "snap1.jpg", adapter.getItem(2));

        // Manage mode makes the next item click select the file instead of opening it.
        screen.findViewById(R.id.settings_localfile_manage).performClick();
        int cell = cellOf(grid, dir + "snap1.jpg");
        // The grid position is given both as position and as id.
        grid.performItemClick(null, cell, cell);
        ViewGroup actionBar = (ViewGroup) screen.findViewById(R.id.action_bar);
        // The action bar's first child is the delete button, which only becomes enabled once a
        // file is selected.
        assertTrue(actionBar.getChildAt(0).isEnabled());
        actionBar.getChildAt(0).performClick();
        // Deletion finishes after the click returns, so the test polls the adapter count until it
        // drops from 3 to 2.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getCount() == 2;
            }
        });
        assertFalse(new File(dir + "snap1.jpg").exists());
        assertTrue(new File(dir + "snap2.jpg").exists());
        // After the delete the action bar hides again, ending manage mode.
        assertEquals(ViewGroup.GONE, actionBar.getVisibility());
    }

    /** LF-02: the recording opens from the grid and plays over its length; play_btn pauses and resumes; replay plays again from the start at normal speed. */
    @Test
    public void recordingPlaysPausesAndReplays() throws Exception {
        snapshotsAndRecordingFromTheLiveView();
        LocalFileActivity screen = openLocalFiles();
        // A second of idle main-looper time lets delayed grid work run before a cell is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) screen.findViewById(R.id.grid);
        // Outside manage mode a click opens the player, passing the file through the "path" extra.
        grid.performItemClick(null, cellOf(grid, dir + "clip.mp4"), 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(dir + "clip.mp4", intent.getStringExtra("path"));
        LocalFilePlayActivity player = Robolectric.buildActivity(LocalFilePlayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final PlayWindow window = (PlayWindow) player.findViewById(R.id.playback_window);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar_bar);
        // Status 0 is the state the second play_btn click returns to and 2 the one the first click
        // leads to, so 0 reads as playing and 2 as paused.
        assertEquals(0, window.getPlayStatus(0));
        // The seek bar's maximum equals the file length, so its progress is the play position.
        assertEquals(window.getFileLength(0), seekBar.getMax());
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.title_center)).getText().toString());

        player.findViewById(R.id.play_btn).performClick();
        assertEquals(2, window.getPlayStatus(0));
        player.findViewById(R.id.play_btn).performClick();
        assertEquals(0, window.getPlayStatus(0));

        player.findViewById(R.id.player_window_btn_slower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One slower step from normal speed gives half speed, shown as "1/2X".
        assertEquals("1/2X", ((TextView) player.findViewById(R.id.speed_icon)).getText().toString());
        // Another second of idle time lets playback move the seek bar past 0.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(seekBar.getProgress() > 0);

        LocalFileVideoFragment fragment = (LocalFileVideoFragment) player.getSupportFragmentManager().getFragments().get(0);
        // Replay goes through the fragment's window-control callback, the route the window itself
        // would take.
        fragment.onWindowControl(0, IWindowListener.ControlType.Control_Replay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, window.getPlayStatus(0));
        // Replay restarts at normal speed: status back to 0, speed 1 and progress 0.
        assertEquals(1f, window.getSpeed(0), 0f);
        assertEquals(0, seekBar.getProgress());
    }
}
