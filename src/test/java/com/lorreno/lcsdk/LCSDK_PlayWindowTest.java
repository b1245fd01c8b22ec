/*
 * Drives LCSDK_PlayWindow through live, device-record, cloud-record, HLS, local-file and
 * direct-URL playback, checking both the address it hands the player and the listener events it
 * fires. setUp runs StandIns.start(), signs an account in, builds a window on a Robolectric
 * activity and warms the P2P lookups. Each test then calls a play method, waits in the event log
 * for a prefix, and reads the played URL by reflection. The events list is the state shared
 * between listener callbacks and the test thread. Cloud-path tests compare against what RestApi
 * returns for the same arguments rather than against fixed strings.
 */
package com.lorreno.lcsdk;

import android.app.Activity;
import android.os.Looper;

import com.company.NetSDK.DeviceStore;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.lcsdk.rest.CustomExecutor;
import com.lorreno.lcsdk.rest.GetP2PUrlTask;
import com.lorreno.lcsdk.rest.GetTalkP2PUrlTask;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.usermodule.provider.AccountManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's play window (SDK-01..11) on the signed-in account, with the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LCSDK_PlayWindowTest {
    /**
     * LCSDK_TalkTest reads both serials from here; DeviceStore.getPort maps a serial to the port
     * its device listens on.
     */
    static final String CAMERA = "4K0A1B2C3D4E5F6", NVR = "5B0NVR0000000A1";
    private static final LCSDK_StatusCode.STREAMMODE MAIN = LCSDK_StatusCode.STREAMMODE.STREAM_MAIN;

    /**
     * Filled by the listener callbacks and read by find, which copies it before iterating; tests
     * call clear() to make the next await see only later events.
     */
    private final List<String> events = new ArrayList<String>();
    private LCSDK_PlayWindow window;

    /** Keeps the listener's calls as "began 0", "result 0 -1 3", "filetime 0 a b", ... */
    private final LCSDK_PlayListener listener = new LCSDK_PlayListener() {
        // Only the callbacks the tests assert on are logged. The others stay silent, so the exact
        // size check in stopDropsTheAnswerStillOnItsWay counts only these entries.
        public void onPlayerResult(int i, String code, int type) { events.add("result " + i + " " + code + " " + type); }
        public void onPlayBegan(int i) { events.add("began " + i); }
        public void onPlayFinished(int i) { events.add("finished " + i); }
        public void onBadFile(int i) { events.add("badfile " + i); }
        public void onPlayerTime(int i, long t) { events.add("time " + i + " " + t); }
        public void onFileTime(int i, long b, long e) { events.add("filetime " + i + " " + b + " " + e); }
        public void onReceiveData(int i, int l) { }
        public void onFrameLost(int i) { }
        public void onNetworkDisconnected(int i) { }
        public void onResolutionChanged(int i, int w, int h) { }
        public void onRecordStop(int i, int t) { events.add("recordstop " + i); }
    };

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
        // Signs in and runs the app's post-login step before the window exists, so every test
        // plays from a signed-in account.
        LoginManager2.getInstance().onLoginSucceeded(RuntimeEnvironment.getApplication(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new LCSDK_PlayWindow(activity);
        window.setListener(listener);
        // Runs per test as well; a second run in the same JVM only repeats lookups that already
        // ran.
        warmUpP2p();
    }

    /**
     * Runs the SDK's P2P port lookups once, so that their first run in a fresh test JVM (class
     * loading) does not outlast the 50 ms the SDK gives P2P before it asks the cloud.
     */
    public static void warmUpP2p() throws Exception {
        // get() blocks until each lookup finishes, so the warm-up is complete before any play
        // call.
        CustomExecutor.getInstance().sumbit(new GetP2PUrlTask(CAMERA, 0, 0, 0)).get();
        CustomExecutor.getInstance().sumbit(new GetTalkP2PUrlTask(CAMERA, 0, 0)).get();
    }

    /** Waits for the first event starting with prefix (began, result, ...); returns it. */
    private String await(final String prefix) throws Exception {
        // waitFor polls the condition; find then runs once more to return the earliest matching
        // entry in list order.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(prefix) != null;
            }
        });
        return find(prefix);
    }

    private String find(String prefix) {
        for (String e : new ArrayList<String>(events)) {
            // Appending a space makes the prefix match a whole first word, so "time" matches "time
            // 0 1716192000" but not an entry whose first word only begins with "time".
            if (e.startsWith(prefix + " ")) return e;
        }
        return null;
    }

    /** The address the window handed to the player. */
    public static String playedUrl(PlayWindow w) throws Exception {
        // Reads PlayWindow's private "param" field and then that object's "url" field. The second
        // field is looked up on the runtime class of param, and the call fails with
        // NoSuchFieldException if either field is renamed.
        Field f = PlayWindow.class.getDeclaredField("param");
        f.setAccessible(true);
        Object param = f.get(w);
        Field url = param.getClass().getDeclaredField("url");
        url.setAccessible(true);
        return (String) url.get(param);
    }

    private static long time(String s) throws Exception {
        // Parses in the JVM's default zone; every expectation is derived from the same parse, so
        // the zone cancels out, for example 08:00:00 to 08:30:00 is always 1800 s apart.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
    }

    @Test
    public void liveViewPlaysTheDeviceChannelOverP2p() throws Exception {
        // The "0" return is the synchronous acceptance; "began" arrives later. Device channel 0 is
        // requested as channel=1 on the main stream (subtype=0), and mode 0 marks a P2P play.
        assertEquals("0", window.playRTStream(CAMERA, 0, "admin", "admin123", MAIN, false, "", false));
        assertEquals("began 0", await("began"));
        assertEquals("rtsp://127.0.0.1:" + DeviceStore.getPort(CAMERA) + "/cam/realmonitor?channel=1&subtype=0&encrypt=0",
                playedUrl(window));
        assertEquals(0, window.getCurStreamMode());
    }

    @Test
    public void liveViewForcedThroughTheCloudPlaysTheAddressTheCloudGave() throws Exception {
        // The final true forces the cloud path, which leaves the stream mode at -1 instead of 0.
        window.playRTStream(CAMERA, 0, "admin", "admin123", MAIN, false, "", true);
        await("began");
        assertEquals(RestApi.getInstance().GetRealPlayAddress(CAMERA, 0, 0, false, 0), playedUrl(window));
        assertEquals(-1, window.getCurStreamMode());
    }

    @Test
    public void aRefusedP2pLoginIsRetriedThroughTheCloud() throws Exception {
        // A wrong device password makes the P2P play fail; the window falls back to a cloud live
        // address on port 554, reports no result event, and ends in mode -1.
        window.playRTStream(CAMERA, 0, "admin", "wrong", MAIN, false, "", false);
        await("began");
        assertTrue(playedUrl(window), playedUrl(window).startsWith("rtsp://127.0.0.1:554/live/" + CAMERA + "/0?"));
        assertEquals(null, find("result"));
        assertEquals(-1, window.getCurStreamMode());
    }

    @Test
    public void aRefusedP2pRecordByFileIsRetriedThroughTheCloudByFile() throws Exception {
        String file = "/mnt/sd/2024-05-20/0/08.00.00-08.30.00.dav";
        // On the record-by-file fallback, the expected address comes from GetRecordPlayAddressEx
        // with the same file path.
        window.playDevRecordStreamEx(CAMERA, file, "admin", "wrong", false, "", 0, false);
        await("began");
        assertEquals(RestApi.getInstance().GetRecordPlayAddressEx(CAMERA, file, false, 0), playedUrl(window));
    }

    @Test
    public void aDeviceTheCloudDoesNotKnowIsReportedAsAnAddressFailure() throws Exception {
        window.playRTStream("UNKNOWN0000001", 0, "admin", "admin123", MAIN, false, "", false);
        String result = await("result");
        // The code may be any integer, but the type must be 99 and playback must never begin.
        assertTrue(result, result.matches("result 0 -?\\d+ 99"));
        assertEquals(null, find("began"));
    }

    @Test
    public void recordByTimePlaysTheRangeFromItsStart() throws Exception {
        long start = time("2024-05-20 08:00:00"), end = time("2024-05-20 08:30:00");
        window.playDevRecordStream(CAMERA, 0, "admin", "admin123", start, end, false, "", 30, false);
        // The window takes milliseconds, but the listener reports seconds, so both bounds are
        // divided by 1000.
        assertEquals("filetime 0 " + start / 1000 + " " + end / 1000, await("filetime"));
        assertEquals("time 0 " + start / 1000, await("time"));
    }

    @Test
    public void recordByFilePlaysTheFileOverP2p() throws Exception {
        String file = "/mnt/sd/2024-05-20/0/10.00.00-10.30.00.dav";
        window.playDevRecordStreamEx(CAMERA, file, "admin", "admin123", false, "", 0, false);
        await("began");
        assertEquals("rtsp://127.0.0.1:" + DeviceStore.getPort(CAMERA) + "/" + file, playedUrl(window));
    }

    @Test
    public void cloudRecordPlaysTheAddressTheCloudGenerated() throws Exception {
        window.playCloudRecordStream(CAMERA, 1001, "alarm", "eu", "/cloud/1001.m3u8", 1, 0, false, "", 10);
        await("began");
        // Only the tail is checked: the cloud address carries the device serial ahead of the file
        // name given in the call.
        assertTrue(playedUrl(window), playedUrl(window).endsWith("/cloud/" + CAMERA + "/1001.m3u8"));
        assertEquals(-1, window.getCurStreamMode());
    }

    @Test
    public void hlsStreamPlaysAtOnce() throws Exception {
        String m3u8 = "http://127.0.0.1/hls/" + CAMERA + "/index.m3u8";
        window.playLiveStream(m3u8, 1);
        await("began");
        assertEquals(m3u8, playedUrl(window));
    }

    @Test
    public void knownUrlsPlayWithoutALookup() throws Exception {
        // The URL overloads play the given address directly; a string that is not an address is
        // answered with "result 0 99 0". The clear() in between ensures that await sees only the
        // second call's result.
        window.playRTStream("rtsp://127.0.0.1:554/live/" + CAMERA + "/0", false, "");
        assertEquals("began 0", await("began"));
        events.clear();
        window.playDevRecordStream("not-an-address", false, "", 0f);
        assertEquals("result 0 99 0", await("result"));
    }

    @Test
    public void nvrChannelPlaysOverTheDeviceLogin() throws Exception {
        // The NVR channel plays over a device login with username and password, which leaves mode
        // 0, and the record play on it reports its range in seconds.
        window.playDHRTStream(NVR, 1, MAIN, "admin", "nvr12345");
        await("began");
        assertEquals(0, window.getCurStreamMode());
        events.clear();
        long start = time("2024-05-20 08:00:00"), end = time("2024-05-20 09:00:00");
        window.playDHDevRecordStream(NVR, 1, MAIN, start, end, 0, "admin", "nvr12345");
        assertEquals("filetime 0 " + start / 1000 + " " + end / 1000, await("filetime"));
    }

    @Test
    public void aWrongDevicePasswordIsReportedAsALoginFailure() throws Exception {
        window.playDHRTStream(NVR, 0, MAIN, "admin", "wrong");
        // A rejected device login is reported as code -1 with type 3.
        assertEquals("result 0 -1 3", await("result"));
    }

    @Test
    public void localFilePlaysAndAMissingOneIsABadFile() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.dav");
        // An empty file is enough for the play to begin; setIndex(2) makes every callback carry
        // index 2.
        new FileOutputStream(f).close();
        window.setIndex(2);
        window.playLocalFile(f.getPath(), 0);
        assertEquals("began 2", await("began"));
        window.playLocalFile(f.getPath() + ".gone", 0);
        assertEquals("badfile 2", await("badfile"));
    }

    @Test
    public void stopDropsTheAnswerStillOnItsWay() throws Exception {
        // stop() comes right after a cloud-forced play, and the 1.5 s sleep lets the pending
        // answer arrive. The later local play must then be the only logged event, showing that the
        // late answer started nothing.
        window.playRTStream(CAMERA, 0, "admin", "admin123", MAIN, false, "", true);
        window.stop();
        Thread.sleep(1500);
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.dav");
        new FileOutputStream(f).close();
        window.playLocalFile(f.getPath(), 0);
        await("began");
        assertEquals(f.getPath(), playedUrl(window));
        assertEquals(1, events.size());
    }

    @Test
    public void stopBeforeAP2pPlayStartsReportsItsFailureWithoutRetrying() throws Exception {
        window.playRTStream(CAMERA, 0, "admin", "wrong", MAIN, false, "", false);
        // Pumps the main looper until the window enters P2P mode (0), for at most 1500 × 20 ms,
        // about 30 s, so that stop lands while the refused P2P play is still starting.
        for (int i = 0; i < 1500 && window.getCurStreamMode() != 0; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(20);
        }
        window.stop();
        assertEquals("result 0 99 0", await("result"));
    }

    @Test
    public void aMissingKeyIsRefusedBeforeAnyLookup() {
        // A null key is refused synchronously with "-2" on both the device and the cloud-record
        // paths, so no event needs to be awaited.
        assertEquals("-2", window.playRTStream(CAMERA, 0, "admin", "admin123", MAIN, false, null, false));
        assertEquals("-2", window.playCloudRecordStream(CAMERA, 1001, "alarm", "eu", "", 1, 0, false, null, 10));
    }
}
