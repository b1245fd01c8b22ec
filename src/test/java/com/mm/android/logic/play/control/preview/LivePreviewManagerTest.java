package com.mm.android.logic.play.control.preview;

import android.os.Message;

import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.play.control.PlaySetup;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LivePreviewManagerTest {
    private static final String CAM = "4K0A1B2C3D4E5F6", NVR = "5B0NVR0000000A1";
    private PlaySetup s;
    private LivePreviewManager manager;

    private void open() throws Exception {
        s = new PlaySetup();
        manager = new LivePreviewManager(s.activity);
        manager.setHandler(s.handler);
        manager.setPlayWindow(s.window);
    }

    /** LV-01: the RTSP URL carries the stored (decrypted) password and the device's P2P port; the window plays. */
    @Test
    public void livePreviewPlaysTheRtspUrlOfTheStoredPassword() throws Exception {
        open();
        manager.startPreview(ChannelManager.getInstance().getChannel(CAM, 0), 0);
        Message ok = s.await(102);
        assertEquals(0, ok.getData().getInt("num"));
        assertEquals("rtsp://admin:admin123@127.0.0.1:" + DeviceStore.getPort(CAM) + "/cam/realmonitor?channel=1&subtype=0&encrypt=1",
                ((PlayInfo) s.window.getWindowInfo(0)).getRtspUrl());
        assertEquals(0, s.window.getWindowState(0));
    }

    /** LV-02: a stored password that the device no longer takes (changed on it from another phone) is refused: message 103, fatal (666), with its text. */
    @Test
    public void wrongDevicePasswordReportsAFatalError() throws Exception {
        open();
        long handle = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(CAM), "admin", "admin123", 0, "", null, 0);
        USER_INFO_NEW user = new USER_INFO_NEW(), old = new USER_INFO_NEW();
        System.arraycopy("admin".getBytes(), 0, user.name, 0, 5);
        System.arraycopy("admin".getBytes(), 0, old.name, 0, 5);
        System.arraycopy("admin123".getBytes(), 0, old.passWord, 0, 8);
        System.arraycopy("other123".getBytes(), 0, user.passWord, 0, 8);
        assertTrue(INetSDK.OperateUserInfoNew(handle, 6, user, old, 3000));
        manager.startPreview(ChannelManager.getInstance().getChannel(CAM, 0), 0);
        Message failed = s.await(103);
        assertEquals(666, failed.getData().getInt("errorCode"));
        assertEquals("Wrong device password", failed.getData().getString("textName"));
        assertEquals(4, s.window.getWindowState(0));
    }

    /** LV-01/06: all channels of a recorder play in the page's windows. */
    @Test
    public void previewAllPlaysEveryChannel() throws Exception {
        open();
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < 4; i++) channels.add(ChannelManager.getInstance().getChannel(NVR, i));
        manager.startPreviewAll(channels);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int n = 0;
                for (Message m : s.messages) if (m.what == 102) n++;
                return n == 4;
            }
        });
        assertEquals(4, manager.getOnlineChannelIds().size());
        assertTrue(manager.hasVisibleWindow());
    }

    /** LV-03: a PTZ command reaches the device, pressed then released. */
    @Test
    public void ptzReachesTheDevice() throws Exception {
        open();
        assertTrue(manager.startPreviewWindow(0, ChannelManager.getInstance().getChannel(CAM, 0)));
        s.await(102);
        manager.controlPtz(0, 2, (byte) 0, (byte) 4, false);
        manager.controlPtz(0, 2, (byte) 0, (byte) 4, true);
        assertEquals(Arrays.asList("0:2:0:4:start", "0:2:0:4:stop"), DeviceStore.getPtzCommands(CAM));
    }

    /** LV-05: talk starts on the selected window's device and stops. */
    @Test
    public void talkStartsAndStops() throws Exception {
        open();
        manager.startPreviewWindow(0, ChannelManager.getInstance().getChannel(CAM, 0));
        s.await(102);
        manager.startTalk(0);
        assertTrue(manager.isTalkOn());
        assertEquals(CAM, manager.getLastDeviceSN());
        manager.stopTalk(true);
        assertFalse(manager.isTalkOn());
    }

    /** LV-04: an instant playback with no records retries once on the other stream, then reports 105. */
    @Test
    public void instantPlaybackWithoutRecordsRetriesOnTheOtherStreamThenFails() throws Exception {
        open();
        manager.startPreviewWindow(0, ChannelManager.getInstance().getChannel(CAM, 0));
        s.await(102);
        manager.togglePlayback(30);
        assertTrue(manager.isPlaybackOn());
        int firstType = ((PlaybackInfo) s.window.getCameraInfo(0)).getStreamType();
        Message failed = s.await(105);
        assertEquals("No record found", failed.getData().getString("textName"));
        assertEquals(firstType == 1 ? 2 : 1, ((PlaybackInfo) s.window.getCameraInfo(0)).getStreamType());
    }
}
