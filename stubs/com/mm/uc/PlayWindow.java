package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Interface.IPlayWindow;
import com.mm.Interface.IWindowListener;
import com.mm.camera.CameraInfo;
import com.mm.camera.DateTimeValue;
import com.mm.camera.PlayInfo;
import com.mm.camera.PlaybackInfo;
import com.mm.camera.WindowInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginInfo;
import com.mm.easy4ip.dhcommonlib.p2plogin.P2pLoginManager2;
import com.mm.player.CloudPlayParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the player SDK's multi-window play view (com.mm.uc.PlayWindow). No video: each
 * window keeps its source (a WindowInfo), a playback source (setPlaybackInfo, reported as index +
 * 10000), tags, state (0 playing, 1 stopped, 2 paused, 3 connecting, 4 failed), speed, sound,
 * recording (toolbar images, flashes and modes are taken and not kept); the view keeps the
 * selection, split and page. Results go
 * to the IWindowListener on the main thread. A source plays when the device stand-in (NetSDK)
 * lets it in: an RTSP URL on 127.0.0.1:port needs a login with the URL's user and password on
 * that port; a device source needs the device's P2P login, and a record source also records in
 * its range. Snapshots and recordings write small files; it draws a grey placeholder per cell. A
 * horizontal swipe turns the page.
 */
public class PlayWindow extends View implements IPlayWindow {
    private static final Pattern RTSP = Pattern.compile("^rtsp://([^:@/]*):([^@/]*)@127\\.0\\.0\\.1:(\\d+)/.*");
    private static final int OFFSET = 10000;

    /** One window's state. */
    private static class Win {
        WindowInfo info;
        PlaybackInfo playback;
        Map<Object, Object> tags = new HashMap<Object, Object>();
        int state = 1;
        boolean active = true, audio;
        float speed = 1f, scale = 1f;
        long time, playHandle;
        String recordPath, file;
        long recordStart;
        CloudPlayParam cloud;
    }

    /** A cell as the screens see it: it can show the connecting state. */
    public class Cell {
        private final int index;

        Cell(int index) {
            this.index = index;
        }

        public void showProgress() {
            win(index).state = 3;
            invalidate();
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final Map<Integer, Win> windows = new LinkedHashMap<Integer, Win>();
    private IWindowListener listener;
    private int maxWindows = 1, splitNumber = 1, selected, currentPage;
    private float downX;
    private static long nextPlayHandle = 1;

    public PlayWindow(Context context) {
        this(context, null);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20);
    }

    private Win win(int index) {
        Win w = windows.get(index);
        if (w == null) {
            w = new Win();
            windows.put(index, w);
        }
        return w;
    }

    /** Sets the number of windows, the windows per page and the first selected window. */
    public void initWindow(int maxWindows, int splitNumber, int selected) {
        this.maxWindows = Math.max(1, maxWindows);
        this.splitNumber = Math.max(1, splitNumber);
        this.selected = selected;
        currentPage = selected / this.splitNumber;
        invalidate();
    }

    /** Selects a window and turns to its page. */
    public void selectWindow(int index) {
        int last = selected;
        selected = index;
        currentPage = index / splitNumber;
        invalidate();
        if (last != index) report(index, new Report() {
            void to(IWindowListener l, int i) {
                l.onWindowChanged(i);
            }
        });
    }

    /** A horizontal swipe turns the page (left: the next): its first window is selected and its windows with a source play. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
        } else if (e.getAction() == MotionEvent.ACTION_UP && Math.abs(e.getX() - downX) > getWidth() / 4f) {
            int page = currentPage + (e.getX() < downX ? 1 : -1);
            if (page >= 0 && page < getPageCount()) {
                selectWindow(page * splitNumber);
                for (int i = page * splitNumber; i < (page + 1) * splitNumber; i++) {
                    if (isWindowActive(i) && !isWindowValid(i)) playAsync(i);
                }
            }
        }
        return true;
    }

    public void setWindowListener(IWindowListener listener) {
        this.listener = listener;
    }

    public Cell getCell(int index) {
        return new Cell(index);
    }

    public void setSplitNumber(int splitNumber) {
        this.splitNumber = Math.max(1, splitNumber);
        currentPage = selected / this.splitNumber;
        invalidate();
    }

    public int getSplitNumber() {
        return splitNumber;
    }

    public int getPageCellNumber() {
        return splitNumber;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return (maxWindows + splitNumber - 1) / splitNumber;
    }

    public int getSelectedWindowIndex() {
        return selected;
    }

    /** The window shown at a cell position; windows keep their positions here. */
    public int getWindowIndexAt(int position) {
        return position;
    }

    public int getWindowPosition(int windowIndex) {
        return windowIndex;
    }

    public int findWindowByHandle(long playHandle) {
        for (Map.Entry<Integer, Win> e : windows.entrySet()) {
            if (e.getValue().playHandle == playHandle && playHandle != 0) return e.getKey();
        }
        return -1;
    }

    // ---- sources and tags

    public void setPlayInfo(int index, WindowInfo info) {
        Win w = win(index);
        stopWindow(index, w, false);
        w.info = info;
        w.playback = null;
        w.cloud = null;
        w.active = true;
    }

    /** Makes the window's source a cloud video (after setPlayInfo): it plays when the parameters carry its key. */
    public void setCloudParam(int index, CloudPlayParam param) {
        win(index).cloud = param;
    }

    public void setPlaybackInfo(int index, int offset, PlaybackInfo info) {
        win(index).playback = info;
    }

    /** The window's current source: its playback source while one is set, else its own. */
    public WindowInfo getWindowInfo(int index) {
        Win w = windows.get(index);
        return w == null ? null : w.playback != null ? w.playback : w.info;
    }

    /** The playback source set on the window with setPlaybackInfo, or null. */
    public CameraInfo getCameraInfo(int index) {
        Win w = windows.get(index);
        return w == null ? null : w.playback;
    }

    public Map<Integer, CameraInfo> getAllCameras() {
        Map<Integer, CameraInfo> all = new LinkedHashMap<Integer, CameraInfo>();
        for (Map.Entry<Integer, Win> e : windows.entrySet()) {
            if (e.getValue().info != null) all.put(e.getKey(), e.getValue().info);
        }
        return all;
    }

    public void setWindowTag(int index, Object key, Object value) {
        win(index).tags.put(key, value);
    }

    public Object getWindowTag(int index, Object key) {
        Win w = windows.get(index);
        return w == null ? null : w.tags.get(key);
    }

    public void setWindowType(int index, int type) {
    }

    public boolean isWindowOccupied(int index) {
        return getWindowInfo(index) != null;
    }

    public void setWindowActive(int index, boolean active) {
        win(index).active = active;
    }

    public boolean isWindowActive(int index) {
        Win w = windows.get(index);
        return w != null && w.info != null && w.active;
    }

    /** Whether the window shows its source (playing or paused). */
    public boolean isWindowValid(int index) {
        Win w = windows.get(index);
        return w != null && w.info != null && (w.state == 0 || w.state == 2);
    }

    public boolean isStreamReady(int index) {
        return isWindowValid(index);
    }

    public int getWindowState(int index) {
        Win w = windows.get(index);
        return w == null ? 1 : w.state;
    }

    /** The window's time in seconds: now for live video, the played moment for records. */
    public long getWindowTime(int index) {
        Win w = windows.get(index);
        return w == null || w.time == 0 ? System.currentTimeMillis() / 1000L : w.time;
    }

    // ---- playing

    /** Selects the window and plays it when it is active and has a source. */
    public void focusWindow(int index) {
        selectWindow(index);
        if (isWindowActive(index)) playAsync(index);
    }

    /** Plays every active window of the current page that has a source. */
    public void refreshAll() {
        for (int i = currentPage * splitNumber; i < (currentPage + 1) * splitNumber; i++) {
            if (isWindowActive(i)) playAsync(i);
        }
    }

    /** Opens the window's source at once; 1 when it plays, else the device's error code. */
    public int play(int index) {
        Win w = windows.get(index);
        if (w == null || w.info == null) return -1;
        w.state = 3;
        int code = open(w);
        w.state = code == 1 ? 0 : 4;
        if (code == 1) {
            w.playHandle = nextPlayHandle++;
            w.speed = 1f;
            if (w.playback != null || w.info instanceof PlaybackInfo) {
                w.time = (w.playback != null ? w.playback : (PlaybackInfo) w.info).startTime;
            }
        }
        invalidate();
        return code;
    }

    /** Opens the window's source and reports progress, the result, the first frame and the time. */
    public void playAsync(final int index) {
        final Win w = win(index);
        w.state = 3;
        final int id = w.playback != null ? index + OFFSET : index;
        report(id, new Report() {
            void to(IWindowListener l, int i) {
                l.onPlayProgress(i);
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                final int code = play(index);
                report(id, new Report() {
                    void to(IWindowListener l, int i) {
                        l.onPlayerResult(i, code, 0);
                        if (code != 1) return;
                        l.onFrameReady(i);
                        if (w.time != 0) l.onTimeUpdate(i, new DateTimeValue(w.time));
                    }
                });
            }
        });
    }

    private int open(Win w) {
        CameraInfo src = w.playback != null ? w.playback : w.info;
        if (w.cloud != null) return w.cloud.isPlayable() ? 1 : -1;
        if (src instanceof PlayInfo && ((PlayInfo) src).getRtspUrl() != null) {
            Matcher m = RTSP.matcher(((PlayInfo) src).getRtspUrl());
            if (!m.matches()) return -1;
            long h = INetSDK.LoginEx2("127.0.0.1", Integer.parseInt(m.group(3)), m.group(1), m.group(2), 0, "",
                    new NET_DEVICEINFO_Ex(), 0);
            return h != 0 ? 1 : INetSDK.GetLastError();
        }
        if (w.file != null) return new File(w.file).isFile() ? 1 : -1;
        WindowInfo info = (WindowInfo) src;
        if (info.deviceKey == null || info.deviceKey.deviceSN == null) return -1;
        P2pLoginInfo login = P2pLoginManager2.getInstance().getLoginInfo(info.deviceKey.deviceSN);
        try {
            if (login.loginHandle == 0) return INetSDK.GetLastError() == 0 ? -1 : INetSDK.GetLastError();
            if (!(info instanceof PlaybackInfo)) return 1;
            PlaybackInfo p = (PlaybackInfo) info;
            NET_RECORDFILE_INFO[] found = new NET_RECORDFILE_INFO[1];
            int n = INetSDK.QueryRecordFile(login.loginHandle, p.channelNum, 0, netTime(p.startTime),
                    netTime(p.endTime), found, 5000);
            return n > 0 ? 1 : -2147483624;
        } finally {
            P2pLoginManager2.getInstance().release(login.loginKey);
        }
    }

    private static NET_TIME netTime(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    public int pause(int index) {
        Win w = windows.get(index);
        if (w == null || w.state != 0) return -1;
        w.state = 2;
        invalidate();
        return 1;
    }

    public int resume(int index) {
        Win w = windows.get(index);
        if (w == null || w.state != 2) return -1;
        w.state = 0;
        invalidate();
        return 1;
    }

    public void pauseAsync(int index) {
        final int code = pause(index);
        report(index, new Report() {
            void to(IWindowListener l, int i) {
                l.onPlayerResult(i, code, 2);
            }
        });
    }

    public void resumeAsync(int index) {
        final int code = resume(index);
        report(index, new Report() {
            void to(IWindowListener l, int i) {
                l.onPlayerResult(i, code, 3);
            }
        });
    }

    /** Moves a record window to offset seconds from its start and reports the new time. */
    public int seekByOffset(int index, long offset) {
        Win w = windows.get(index);
        PlaybackInfo p = w == null ? null : w.playback != null ? w.playback : w.info instanceof PlaybackInfo ? (PlaybackInfo) w.info : null;
        return p == null ? -1 : seekTo(index, w, p.startTime + offset);
    }

    public int seekByTime(int index, DateTimeValue time) {
        Win w = windows.get(index);
        return w == null || w.info == null ? -1 : seekTo(index, w, time.getSeconds());
    }

    /** Moves a record window to seconds; past the record's end it stops and reports the end of the video. */
    private int seekTo(int index, Win w, final long seconds) {
        if (w.state != 0 && w.state != 2) return -1;
        CameraInfo src = w.playback != null ? w.playback : w.info;
        if (src instanceof PlaybackInfo && ((PlaybackInfo) src).endTime > 0 && seconds >= ((PlaybackInfo) src).endTime) {
            stopWindow(index, w, false);
            report(index, new Report() {
                void to(IWindowListener l, int i) {
                    l.onPlaybackEnded(i);
                }
            });
            return 1;
        }
        w.time = seconds;
        report(index, new Report() {
            void to(IWindowListener l, int i) {
                l.onTimeUpdate(i, new DateTimeValue(seconds));
            }
        });
        return 1;
    }

    public float getSpeed(int index) {
        Win w = windows.get(index);
        return w == null ? 1f : w.speed;
    }

    public void setSpeed(int index, float speed) {
        win(index).speed = speed;
    }

    /** Shows the next frame of a paused record window: one second further. */
    public void playNextFrame(int index) {
        Win w = win(index);
        w.state = 2;
        w.time++;
    }

    public void exitFramePlay(int index) {
    }

    /** Pauses (false) or resumes (true) a record window from the play list's button. */
    public void setPlayState(int index, boolean playing) {
        if (playing) resume(index);
        else pause(index);
    }

    /** Stops the window and plays its source again. */
    public void reopenWindow(int index) {
        stop(index);
        playAsync(index);
    }

    /** Clears the state text drawn over the cell: the stand-in redraws it. */
    public void hideWindowState(int index) {
        invalidate();
    }

    public float getScale(int index) {
        Win w = windows.get(index);
        return w == null ? 1f : w.scale;
    }

    /** Undoes a zoom of the cell. */
    public void setIdentity(int index) {
        win(index).scale = 1f;
    }

    public void stopAudio(int index) {
        Win w = windows.get(index);
        if (w != null) w.audio = false;
    }

    /** Makes a finished window ready to play again. */
    public void prepareReplay(int index) {
        win(index).state = 1;
        invalidate();
    }

    public boolean isAudioOn(int index) {
        Win w = windows.get(index);
        return w != null && w.audio;
    }

    /** Hides (false) or shows the cell's toolbar; the stand-in draws none. */
    public void setToolbarEnabled(int index, boolean enabled) {
    }

    public void openAudio(int index) {
        Win w = win(index);
        w.audio = w.state == 0;
    }

    /** Stops the window's play; reports the stop when it was playing. */
    public void stop(int index) {
        Win w = windows.get(index);
        if (w != null) stopWindow(index, w, true);
    }

    private void stopWindow(int index, Win w, boolean tell) {
        boolean was = w.state == 0 || w.state == 2;
        if (w.recordPath != null) stopRecord(index);
        w.state = 1;
        w.audio = false;
        w.time = 0;
        w.playHandle = 0;
        invalidate();
        if (was && tell) report(index, new Report() {
            void to(IWindowListener l, int i) {
                l.onWindowStopped(i, "");
            }
        });
    }

    /** Stops the window and removes its source and tags. */
    public void clearWindow(int index) {
        stop(index);
        windows.remove(index);
        invalidate();
    }

    public void closeAll() {
        for (Integer i : windows.keySet().toArray(new Integer[0])) {
            stop(i);
        }
    }

    /** Removes every window's source and tags. */
    public void resetWindows() {
        windows.clear();
        invalidate();
    }

    // ---- files

    public boolean isRecording(int index) {
        Win w = windows.get(index);
        return w != null && w.recordPath != null;
    }

    /** Writes a small recording file at path while the window plays; 1 when it started, -1 otherwise. */
    public int startRecord(int index, String path) {
        Win w = windows.get(index);
        if (w == null || w.state != 0 || !write(path, ("stand-in recording of window " + index + "\n").getBytes())) return -1;
        w.recordPath = path;
        w.recordStart = System.currentTimeMillis();
        return 1;
    }

    /** Ends the recording; the stand-in notes its length in the file ("length <ms>"). */
    public int stopRecord(int index) {
        Win w = windows.get(index);
        if (w == null || w.recordPath == null) return -1;
        try {
            FileOutputStream os = new FileOutputStream(w.recordPath, true);
            os.write(("length " + Math.max(1000, System.currentTimeMillis() - w.recordStart) + "\n").getBytes());
            os.close();
        } catch (IOException e) {
            return -1;
        }
        w.recordPath = null;
        return 1;
    }

    /** Sets a local file as the window's source (a one-window view); play then opens it when it exists. */
    public void openFile(int index, String path) {
        Win w = win(index);
        stopWindow(index, w, false);
        w.info = new WindowInfo();
        w.file = path;
    }

    /** The length in ms of the window's file: the length a stand-in recording notes, else 10 s. */
    public long getFileLength(int index) {
        Win w = windows.get(index);
        try {
            for (String line : new String(java.nio.file.Files.readAllBytes(new File(w.file).toPath())).split("\n")) {
                if (line.startsWith("length ")) return Long.parseLong(line.substring(7).trim());
            }
        } catch (Exception e) {
            return 0;
        }
        return 10000;
    }

    /** The window's play state (0 playing, 1 stopped, 2 paused, 3 connecting, 4 failed). */
    public int getPlayStatus(int index) {
        return getWindowState(index);
    }

    /** Whether the window's stream is open (playing or paused). */
    public boolean isStreamOpened(int index) {
        return isWindowValid(index);
    }

    /** Makes the window show its stream; the stand-in redraws it. */
    public void prepareWindow(int index) {
        invalidate();
    }

    /** Opens the window's source again. */
    public void refresh(int index) {
        playAsync(index);
    }

    public void setDisplayMode(int mode) {
    }

    public void setWindowMode(int index, int mode) {
    }

    /** Writes a small PNG of the cell at path while the window plays; 1 when written, -1 otherwise. */
    public int snapShot(int index, String path) {
        Win w = windows.get(index);
        if (w == null || (w.state != 0 && w.state != 2)) return -1;
        Bitmap b = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return write(path, out.toByteArray()) ? 1 : -1;
    }

    private static boolean write(String path, byte[] data) {
        File f = new File(path);
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try {
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(data);
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- toolbar

    public void registerImage(String name, int resId) {
    }

    public void setToolbarImage(int index, int item, String name) {
    }

    public void setToolbarVisibility(int index, int item, int visibility) {
    }

    public void startFlash(int index, int item, FlashMode mode) {
    }

    public void stopFlash(int index, int item, FlashMode mode) {
    }

    // ---- reports and drawing

    private abstract static class Report {
        abstract void to(IWindowListener l, int index);
    }

    private void report(final int index, final Report r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) r.to(listener, index);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        int cols = (int) Math.ceil(Math.sqrt(splitNumber));
        int rows = (splitNumber + cols - 1) / cols;
        float cw = getWidth() / (float) cols, ch = getHeight() / (float) rows;
        for (int k = 0; k < splitNumber; k++) {
            int index = currentPage * splitNumber + k;
            Win w = windows.get(index);
            String[] names = {"playing", "stopped", "paused", "connecting", "failed"};
            String text = w == null || w.info == null ? "" : names[w.state] + (w.recordPath != null ? " (rec)" : "");
            float x = (k % cols) * cw, y = (k / cols) * ch;
            paint.setColor(index == selected ? Color.DKGRAY : Color.GRAY);
            canvas.drawRect(x + 1, y + 1, x + cw - 1, y + ch - 1, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, x + 8, y + 28, paint);
        }
    }
}
