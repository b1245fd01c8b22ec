/*
 * Runs LCVideoView with four cells in a Robolectric activity and checks playback, recording,
 * snapshots, talk, layout and touch gestures through the WindowListener events it emits. setUp
 * signs in, builds the view with cellCount "4" from an attribute set, and logs every listener call
 * as its method name followed by its arguments, for example "onBegin 1" or "onWindowSelected 2
 * -1.0 -1.0". Tests either wait for an exact event string or send touches with explicit down and
 * event times, idling the main looper so that posted gesture work such as long-press detection
 * runs. Touch coordinates are fixed view pixels on the 2 × 2 grid, so the gesture tests rely on
 * the layout the default activity gives the view.
 */
package com.lorreno.videoview;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.lcsdk.LCSDK_PlayWindowTest;
import com.lorreno.videoview.source.CloudSource;
import com.lorreno.videoview.source.LocalCamera;
import com.lorreno.videoview.source.RecordCamera;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.provider.AccountManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four-window video view (VV-01..10) and its cells (CELL-01..03) in an activity, on the signed-in account's devices. */
@RunWith(RobolectricTestRunner.class)
public class LCVideoViewTest {
    /**
     * The same serials as LCSDK_PlayWindowTest, which the StandIns device store knows.
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6", NVR = "5B0NVR0000000A1";
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private LCVideoView view;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
        LoginManager2.getInstance().onLoginSucceeded(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LCVideoView.initLibrary();
        // A cellCount attribute of "4" gives a four-cell page laid out two by two.
        view = new LCVideoView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.cellCount, "4").build());
        activity.setContentView(view);
        // A dynamic proxy logs every WindowListener method without implementing each one; each
        // argument is appended with a leading space in its string form.
        view.addWindowListener((WindowListener) Proxy.newProxyInstance(WindowListener.class.getClassLoader(),
                new Class[]{WindowListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        StringBuilder b = new StringBuilder(m.getName());
                        for (Object a : args) b.append(' ').append(a);
                        events.add(b.toString());
                        return null;
                    }
                }));
        // Lets the layout and any work posted by setContentView finish before tests measure
        // windows or send touches.
        shadowOf(Looper.getMainLooper()).idle();
        LCSDK_PlayWindowTest.warmUpP2p();
    }

    private void await(final String event) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private static CameraInfo camera(String password) {
        CameraInfo c = new CameraInfo();
        c.deviceId = CAMERA;
        c.userName = "admin";
        c.password = password;
        return c;
    }

    private static long time(String s) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
    }

    private void touch(int action, float x, float y, long down, long at) {
        // down is the gesture's start and at is this event's time; together they are what the view
        // uses to tell taps, long presses and slow swipes apart.
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aCameraPutInAWindowPlaysLiveAndStops() throws Exception {
        assertEquals(4, view.getCurPageCellCount());
        // addCamera followed by play must report onCameraReady and onLoading before onBegin, and a
        // camera played this way runs over P2P.
        view.addCamera(1, camera("admin123"));
        view.play(1);
        await("onBegin 1");
        assertTrue(events.contains("onCameraReady 1") && events.contains("onLoading 1"));
        assertEquals(PlayState.PLAYING, view.getPlayState(1));
        assertTrue(view.isRunP2p(1));
        view.stopPlayer(1);
        assertEquals(PlayState.STOPPED, view.getPlayState(1));
        assertTrue(events.contains("onStopped 1"));
    }

    @Test
    public void aCameraTheCloudDoesNotKnowReportsAnError() throws Exception {
        CameraInfo c = camera("admin123");
        c.deviceId = "UNKNOWN0000001";
        view.addLiveCamera(0, c);
        view.play(0);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first onError for window 0 must end in 99; if it ends otherwise, the
                // condition stays false and waitFor keeps polling.
                for (String e : events) if (e.startsWith("onError 0 ")) return e.endsWith(" 99");
                return false;
            }
        });
    }

    @Test
    public void aRecordPlaysItsRangeAndSeeks() throws Exception {
        CameraInfo c = camera("admin123");
        c.startTime = time("2024-05-20 08:00:00");
        c.endTime = time("2024-05-20 08:30:00");
        view.addRecordCamera(0, c);
        view.play(0);
        // Times are in seconds. seekTo(0, 60) moves 60 s into the range, for example 08:00:00 plus
        // 60 gives the play time of 08:01:00.
        await("onFileTime 0 " + c.startTime / 1000 + " " + c.endTime / 1000);
        await("onPlayTime 0 " + c.startTime / 1000);
        view.pausePlayer(0);
        assertEquals(PlayState.PAUSE, view.getPlayState(0));
        view.resumePlayer(0);
        view.seekTo(0, 60);
        assertTrue(events.contains("onSeekSuccess 0"));
        await("onPlayTime 0 " + (c.startTime / 1000 + 60));
    }

    @Test
    public void aCloudRecordPlaysTheAddressTheCloudGenerated() throws Exception {
        CloudSource c = new CloudSource("", true);
        c.deviceId = CAMERA;
        c.recordId = 1002;
        view.addCloudRecordCamera(0, c);
        // The path is set after the camera is added; the played address then carries the device
        // serial ahead of the file name.
        view.setCloudRecordParam(0, "/cloud/1002.m3u8");
        view.play(0);
        await("onBegin 0");
        // Reaches the cell's PlayWindow so that the played address can be read with the same
        // reflection helper the SDK tests use.
        String url = LCSDK_PlayWindowTest.playedUrl((PlayWindow) ((LCCellWindow) windowOf(0)).getPlayWindow());
        assertTrue(url, url.endsWith("/cloud/" + CAMERA + "/1002.m3u8"));
    }

    @Test
    public void aMissingLocalFileIsReportedAsABadFile() throws Exception {
        // Window 2 is given a file that was never created, which must surface as onBadFile rather
        // than onError.
        view.addLocalCamera(2, new LocalCamera(new File(activity.getFilesDir(), "gone.dav").getPath(), 0));
        view.play(2);
        await("onBadFile 2");
    }

    /**
     * Looks a cell up by win ID instead of by child index, returning null when no cell has that
     * ID.
     */
    private CellWindow windowOf(int winId) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View v = view.getChildAt(i);
            if (v instanceof LCCellWindow && ((LCCellWindow) v).getWinID() == winId) return (CellWindow) v;
        }
        return null;
    }

    private void playLive(int winId) throws Exception {
        view.addCamera(winId, camera("admin123"));
        view.play(winId);
        await("onBegin " + winId);
    }

    @Test
    public void soundFollowsTheWindowItWasOpenedIn() throws Exception {
        playLive(0);
        playLive(1);
        // Sound is exclusive within a page: opening it in window 1 closes it in window 0, and
        // closeCurPageSound closes the remaining one.
        view.openPlayerSound(0);
        assertTrue(view.isSoundOpened(0));
        view.openPlayerSound(1);
        assertTrue(view.isSoundOpened(1));
        assertFalse(view.isSoundOpened(0));
        view.closeCurPageSound();
        assertFalse(view.isSoundOpened(1));
    }

    @Test
    public void recordingAndSnapshotWriteTheirFiles() throws Exception {
        playLive(0);
        File video = new File(activity.getFilesDir(), "records/clip.dav");
        view.startRecord(0, new RecordCamera(video.getPath()));
        // The record file already has bytes right after startRecord returns.
        assertTrue(view.isRecording(0) && view.hasRecordingWindow() && video.length() > 0);
        view.stopRecord(0);
        assertFalse(view.isRecording(0));
        assertTrue(events.contains("onRecordStateChanged 0"));
        SnapResult snap = view.snapPic("0");
        assertTrue(snap.success && new File(snap.path).length() > 0);
        // snapPic succeeds on the playing window 0 and fails on window 3, which has nothing added.
        assertFalse(view.snapPic("3").success);
    }

    @Test
    public void talkFromAChannelWindowStartsAndCloses() throws Exception {
        view.addChannel(0, new PlayerBridge(CAMERA, 0, 2, CAMERA, "admin", "admin123", false, true));
        // Talk is enabled asynchronously, so the test waits on isTalkEnabled before checking which
        // window owns the talk.
        view.startTalk(0, true);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.isTalkEnabled(0);
            }
        });
        assertEquals(0, view.getCurTalkWinID());
        view.closeTalk(0);
        assertFalse(view.isTalkEnabled(0));
        assertFalse(view.isCurPageTalkOpened());
    }

    @Test
    public void talkFromAnNvrChannelUsesItsDeviceLogin() throws Exception {
        view.addChannel(0, new PlayerBridge(NVR, 1, 0, NVR, "admin", "nvr12345", false, true));
        // The NVR channel is played first, so startTalk on it goes over that channel's device
        // login.
        view.play(0);
        await("onBegin 0");
        view.startTalk(0, true);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return view.isTalkEnabled(0);
            }
        });
        view.closeTalk(0);
    }

    @Test
    public void maximizeShowsTheSelectedWindowAloneAndResumeBringsTheGridBack() throws Exception {
        view.maximizeOrResume();
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) ((View) windowOf(0)).getLayoutParams();
        // Once maximized, window 0 spans the full window width and window 1 is hidden; after
        // resume, each cell is half that width again.
        assertEquals(view.getWindowWidth(), lp.width);
        assertEquals(View.GONE, ((View) windowOf(1)).getVisibility());
        assertTrue(events.contains("onWindowState 0 1"));
        view.maximizeOrResume();
        lp = (AbsoluteLayout.LayoutParams) ((View) windowOf(0)).getLayoutParams();
        assertEquals(view.getWindowWidth() / 2, lp.width);
        assertEquals(View.VISIBLE, ((View) windowOf(1)).getVisibility());
        assertTrue(events.contains("onWindowState 0 0"));
    }

    @Test
    public void freezeModeKeepsTheLayout() {
        // In freeze mode, maximizeOrResume leaves the layout as it is.
        view.setFreezeMode(true);
        view.maximizeOrResume();
        assertFalse(view.isMaximized());
    }

    /** Long press on window 1, then a move and a drop at (x, y) in view pixels. */
    private void drag(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // (200, 40) lies in window 1, the top-right cell. A second of looper time lets the long
        // press fire before the moves and the drop.
        touch(MotionEvent.ACTION_DOWN, 200, 40, t, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 200, 45, t, t + 1100);
        touch(MotionEvent.ACTION_MOVE, x, y, t, t + 1200);
        touch(MotionEvent.ACTION_UP, x, y, t, t + 1300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingAWindowIntoTheEmptySlotSwapsThem() throws Exception {
        playLive(1);
        // Dropping on the top-left slot swaps the two windows, so window 1 moves to position 0 at
        // x 0 and window 0 moves to position 1.
        drag(60, 60);
        assertTrue(events.contains("onDragStart 1") && events.contains("onDragFinished 1"));
        assertEquals(0, view.getWindowPosByWinID(1));
        assertEquals(1, view.getWindowPosByWinID(0));
        assertEquals(0, ((AbsoluteLayout.LayoutParams) ((View) windowOf(1)).getLayoutParams()).x);
    }

    @Test
    public void draggingAWindowToTheTopDeletesIt() throws Exception {
        playLive(1);
        // A drop near the top edge, at y = 10, deletes the window instead of moving it.
        drag(200, 10);
        assertTrue(events.contains("onWindowDeleted 1"));
        assertFalse(view.isCameraExist(1));
    }

    @Test
    public void aTapSelectsTheWindowAndInPointModeTellsThePoint() throws Exception {
        long t = SystemClock.uptimeMillis();
        // A tap at (40, 120) selects window 2, the bottom-left cell; with point mode off, the
        // point is reported as -1.0, -1.0.
        touch(MotionEvent.ACTION_DOWN, 40, 120, t, t);
        touch(MotionEvent.ACTION_UP, 40, 120, t, t + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, view.getSelectedWinID());
        assertTrue(events.contains("onWindowSelected 2 -1.0 -1.0"));
        view.setNeedSelectedPoint(true);
        t = SystemClock.uptimeMillis();
        // In point mode the point is relative to the window: a tap at x 200 reported as 40.0 puts
        // window 1's left edge at x 160.
        touch(MotionEvent.ACTION_DOWN, 200, 30, t, t);
        touch(MotionEvent.ACTION_UP, 200, 30, t, t + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.toString(), events.contains("onWindowSelected 1 40.0 30.0"));
    }

    @Test
    public void aDoubleTapMaximizesTheWindow() throws Exception {
        long t = SystemClock.uptimeMillis();
        // Two taps at the same spot 100 ms apart form a double tap, which maximizes window 1.
        touch(MotionEvent.ACTION_DOWN, 200, 40, t, t);
        touch(MotionEvent.ACTION_UP, 200, 40, t, t + 30);
        touch(MotionEvent.ACTION_DOWN, 200, 40, t + 100, t + 100);
        touch(MotionEvent.ACTION_UP, 200, 40, t + 100, t + 130);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.isMaximized());
    }

    @Test
    public void aSlowSwipeTurnsToTheNextPage() throws Exception {
        List<PlayerBridge> channels = new ArrayList<PlayerBridge>();
        // Five channels on four-cell pages make two pages. The swipe moves 10 px per second from x
        // 140 to x 40, so it takes the slow path and turns to the next page, whose window 0 then
        // holds the fifth channel.
        for (int i = 0; i < 5; i++) channels.add(new PlayerBridge(NVR, i, 0, NVR, "admin", "nvr12345", false, false));
        view.addChannels(channels);
        assertEquals(2, view.getPageSize());
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, 140, 40, t, t);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, 140 - 10 * i, 40, t, t + 1000 * i);
        touch(MotionEvent.ACTION_UP, 40, 40, t, t + 11000);
        assertTrue(events.toString(), events.contains("onPageChangeEnd 0 1 2 NextPage"));
        assertEquals(channels.get(4), view.getPlayerSource(0));
    }

    @Test
    public void aWindowWhosePlayerMayNotPlayIsLeftAlone() {
        view.addCamera(0, camera("admin123"));
        // With CAN_PLAY set to false, play starts nothing, so no onLoading appears, and the
        // property query matches exactly that one player.
        view.putBooleanProperty(0, "lc.player.property.CAN_PLAY", false);
        view.play(0);
        assertFalse(events.contains("onLoading 0"));
        assertEquals(1, view.getPlayersByProperty("lc.player.property.CAN_PLAY", "false").size());
    }
}
