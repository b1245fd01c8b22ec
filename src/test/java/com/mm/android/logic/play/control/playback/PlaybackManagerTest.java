package com.mm.android.logic.play.control.playback;

import android.os.Message;

import com.company.NetSDK.NET_TIME;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.play.control.PlaySetup;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.camera.DateTimeValue;
import com.mm.progressbar.timebar.TimeSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    private static final String CAM = "4K0A1B2C3D4E5F6";
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PlaySetup s;
    private PlaybackManager manager;
    private final List<Date> range = new ArrayList<Date>();
    private final List<Float> speeds = new ArrayList<Float>();
    private DateTimeValue lastTime;

    private PlaybackListener listener = new PlaybackListener() {
        public void onTimeRangeChanged(Date start, Date end) { range.add(start); range.add(end); }
        public void onTimeUpdate(int windowIndex, DateTimeValue time) { lastTime = time; }
        public void onPlayImageStateChanged(int windowIndex, int state) { }
        public void onSpeedChanged(int windowIndex, float speed) { speeds.add(speed); }
        public void onMessage(String message, int arg) { }
        public void onWindowProgress(int windowIndex) { }
        public void onWindowEvent(int windowIndex, int flag) { }
        public void onWindowStopped(int windowIndex) { }
        public void onWindowChanged(int windowIndex) { }
        public void onStateChanged(boolean changed) { }
        public void onReplayStateChanged(boolean replay) { }
    };

    /** Searches the day's storage-card records of a device channel in window 0. */
    private void searchDay(String sn) throws Exception {
        s = new PlaySetup();
        manager = new PlaybackManager(s.activity);
        manager.setHandler(s.handler);
        manager.setPlayWindow(s.window);
        manager.setPlaybackListener(listener);
        NET_TIME start = TimeUtil.toNetTime(format.parse("2024-05-20 00:00:00"));
        NET_TIME end = TimeUtil.toNetTime(format.parse("2024-05-20 23:59:59"));
        manager.startPlaybackTask(0, ChannelManager.getInstance().getChannel(sn, 0), start, end, 0);
    }

    private long seconds(String time) throws Exception {
        return format.parse(time).getTime() / 1000L;
    }

    /** PB-01: the day's records are found on the device and played from the first one. */
    @Test
    public void findsTheDaysRecordsAndPlaysThem() throws Exception {
        searchDay(CAM);
        Message ok = s.await(102);
        assertEquals("Living room-Living room", ok.getData().getString("textName"));
        PlaybackDeviceCache cache = (PlaybackDeviceCache) s.find(700).getData().getSerializable("DeviceCache");
        assertEquals(3, cache.getCell().getRecordFiles().size());
        assertEquals(format.parse("2024-05-20 08:00:00"), range.get(0));
        assertEquals(format.parse("2024-05-20 12:30:00"), range.get(1));
        assertEquals(0, s.window.getWindowState(0));
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lastTime != null;
            }
        });
        assertEquals(8 * 3600L, ((PlaybackCell) s.window.getWindowTag(0, "winCell")).getCurrentOffset());
    }

    /** PB-04: a day without records reports 109 with the device's answer. */
    @Test
    public void dayWithoutRecordsReportsNoRecord() throws Exception {
        searchDay("7D0GW0000000C01");
        assertEquals("No record found", s.await(109).getData().getString("textName"));
    }

    /** PB-02: a time between two records seeks to the next record's start, and the cell follows. */
    @Test
    public void seekBetweenRecordsJumpsToTheNextRecord() throws Exception {
        searchDay(CAM);
        s.await(102);
        PlaybackCell cell = (PlaybackCell) s.window.getWindowTag(0, "winCell");
        long offset = manager.calcSeekOffset(seconds("2024-05-20 09:00:00"), cell);
        assertEquals(2 * 3600L, offset);
        assertEquals(-1L, manager.calcSeekOffset(seconds("2024-05-20 13:00:00"), cell));
        manager.seekTo(0, offset);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return lastTime != null && lastTime.getSeconds() == seconds("2024-05-20 10:00:00");
            }
        });
        assertEquals(10 * 3600L, cell.getCurrentOffset());
    }

    /** PB-02: speed doubles up to 8 and stays there; a step past 8 wraps to 1. */
    @Test
    public void speedIsClampedAndStepWraps() throws Exception {
        searchDay(CAM);
        s.await(102);
        for (int i = 0; i < 4; i++) manager.changeSpeed(0, true);
        assertEquals(8f, s.window.getSpeed(0), 0f);
        manager.stepSpeed(0, true);
        assertEquals(1f, s.window.getSpeed(0), 0f);
        manager.changeSpeed(0, false);
        assertEquals(0.5f, s.window.getSpeed(0), 0f);
    }

    /** PB-03: the time bar shows each record as seconds from the day start. */
    @Test
    public void timeBarsAreSecondsFromTheDayStart() throws Exception {
        searchDay(CAM);
        s.await(102);
        PlaybackCell cell = (PlaybackCell) s.window.getWindowTag(0, "winCell");
        List<TimeSegment> bars = manager.buildTimeBars(cell.getRecordFiles(), cell.getDayStart());
        assertEquals(3, bars.size());
        assertEquals(36000L, bars.get(1).start);
        assertEquals(37800L, bars.get(1).end);
    }
}
