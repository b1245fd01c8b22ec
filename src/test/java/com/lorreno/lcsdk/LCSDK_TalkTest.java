/*
 * Exercises LCSDK_Talk's static talk session: startTalk over P2P or forced through the cloud,
 * startDHTalk over a device login, and talk to a known address. Because the listener and the
 * session are static, setUp installs a fresh listener each time and tearDown calls stopTalk so no
 * session carries into the next test. Results arrive as "code type" strings; each test waits for
 * the first one and then checks playSound, startSampleAudio or getCurStreamMode.
 */
package com.lorreno.lcsdk;

import android.os.Looper;

import com.company.NetSDK.DeviceStore;
import com.lorreno.lcsdk.login.Login;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.buss.login.LoginManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two-way audio (TALK-01..04) with the signed-in account's devices. */
@RunWith(RobolectricTestRunner.class)
public class LCSDK_TalkTest {
    private static final String CAMERA = LCSDK_PlayWindowTest.CAMERA, NVR = LCSDK_PlayWindowTest.NVR;
    /**
     * Synchronized because onTalkResult may run on a thread other than the one that reads the
     * list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final LCSDK_TalkerListener listener = new LCSDK_TalkerListener() {
        public void onTalkResult(String code, int type) {
            results.add(code + " " + type);
        }
    };

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
        LCSDK_Talk.setListener(listener);
        // Warms the same P2P lookups as the play tests, including the talk lookup that startTalk
        // relies on.
        LCSDK_PlayWindowTest.warmUpP2p();
    }

    @After
    public void tearDown() {
        LCSDK_Talk.stopTalk();
    }

    private String awaitResult() throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Only the first result is returned; later ones are ignored.
        return results.get(0);
    }

    @Test
    public void closingTalkBeforeItsAddressArrivesLeavesItClosed() throws Exception {
        // Stops at once, then sleeps and idles the main looper so any late answer would have been
        // delivered; none may arrive, and playSound must report -1.
        LCSDK_Talk.startTalk(CAMERA, 0, "admin", "admin123", 0, false, "", false);
        LCSDK_Talk.stopTalk();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertEquals(-1, LCSDK_Talk.playSound());
    }

    @Test
    public void talkWithACameraGoesOverP2pAndStops() throws Exception {
        assertEquals("0", LCSDK_Talk.startTalk(CAMERA, 0, "admin", "admin123", 0, false, "", false));
        // "0 99" is a successful P2P talk; playSound and startSampleAudio return 1 while talking
        // and -1 once stopTalk has ended the session.
        assertEquals("0 99", awaitResult());
        assertEquals(0, LCSDK_Talk.getCurStreamMode());
        assertEquals(1, LCSDK_Talk.playSound());
        assertEquals(1, LCSDK_Talk.startSampleAudio());
        LCSDK_Talk.stopTalk();
        assertEquals(-1, LCSDK_Talk.playSound());
        assertEquals(-1, LCSDK_Talk.startSampleAudio());
    }

    @Test
    public void talkForcedThroughTheCloudUsesItsTalkAddress() throws Exception {
        LCSDK_Talk.startTalk(CAMERA, 0, "admin", "admin123", 0, false, "", true);
        assertEquals("0 99", awaitResult());
        assertEquals(-1, LCSDK_Talk.getCurStreamMode());
    }

    @Test
    public void talkWithADeviceTheCloudDoesNotKnowFails() throws Exception {
        LCSDK_Talk.startTalk("UNKNOWN0000001", 0, "admin", "admin123", 0, false, "", false);
        String result = awaitResult();
        // The result must be an integer code other than 0 with type 99.
        assertEquals(result, true, result.matches("-?\\d+ 99") && !result.startsWith("0 "));
    }

    @Test
    public void talkIsRefusedWithoutAListener() {
        LCSDK_Talk.setListener(null);
        // With no listener, all three entry points refuse with "-2" before any lookup.
        assertEquals("-2", LCSDK_Talk.startTalk(CAMERA, 0, "admin", "admin123", 0, false, "", false));
        assertEquals("-2", LCSDK_Talk.startTalk("rtsp://127.0.0.1:554/talk/" + CAMERA, false, ""));
        assertEquals("-2", LCSDK_Talk.startDHTalk(NVR, 1, true, true));
    }

    @Test
    public void talkOverTheNvrLoginOfTheApp() throws Exception {
        // Logs in to the NVR the way the app does, then waits until Login holds a non-zero NetSDK
        // handle for that serial; startDHTalk reuses that login and answers "0 3".
        LoginManager2.getInstance().netSDKLoginAsyn(DeviceStore.getPort(NVR), NVR);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Login.getInstance().getNetSDKHandler("{\"Sn\":\"" + NVR + "\"}", 0) != 0;
            }
        });
        assertEquals("0", LCSDK_Talk.startDHTalk(NVR, 1, true, true));
        assertEquals("0 3", awaitResult());
        assertEquals(0, LCSDK_Talk.getCurStreamMode());
    }

    @Test
    public void talkOverADeviceLoginThatNeverHappenedFails() throws Exception {
        LCSDK_Talk.startDHTalk("UNKNOWN0000001", 0, true, true);
        // With no device login for the serial, startDHTalk reports "-1 3".
        assertEquals("-1 3", awaitResult());
    }

    @Test
    public void talkToAKnownAddressAnswersAtOnce() {
        assertEquals("0", LCSDK_Talk.startTalk("rtsp://127.0.0.1:554/talk/" + CAMERA, false, ""));
        // A known address answers synchronously: a URL gives "0", while "-3" gives "-1".
        assertEquals("-1", LCSDK_Talk.startTalk("-3", false, ""));
    }
}
