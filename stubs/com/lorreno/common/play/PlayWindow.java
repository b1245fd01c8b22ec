package com.lorreno.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.google.gson.Gson;
import com.lorreno.lcsdk.listener.PlayAdaptListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native player and renderer view (com.lorreno.common.play.PlayWindow). No
 * video: it keeps the play state, zoom and offsets, and reports to its listener on the main
 * thread. A play begins when the source can be reached: an RTSP URL over a P2P tunnel
 * (127.0.0.1) needs the device login to succeed on that port, a relay (MTS) or HLS address must
 * be an address, a NetSDK handle non-zero, a file present. Otherwise result "99" (type 0), or a
 * bad file. A cloud stream (an http address) is asked for with its key (?key=, as a record's
 * download is); when the cloud refuses the key (HTTP 403) the result is "403" (type 0), the key
 * mismatch. So is a device's record stream (relayed, /playback/serial/) while the device keeps its
 * records under a key of the user's (DeviceStore's record key, one other than its serial) that
 * the stream's key is not. A local file's time span is 0 to the seconds its name ends with ("_30.mp4", the
 * length the app writes into its downloads' names). Records and snapshots write small files; it
 * draws a grey placeholder with its state.
 */
public class PlayWindow extends View {
    private static final Pattern P2P = Pattern.compile("^rtsp://127\\.0\\.0\\.1:(\\d+)/.*");
    private static final Pattern TIMES = Pattern.compile("starttime=([0-9_]+)&endtime=([0-9_]+)");
    private static final Pattern LENGTH = Pattern.compile("_(\\d+)\\.[^./]+$");
    private static final Pattern DEVICE_RECORD = Pattern.compile("^rtsp://[^/]+/playback/([^/?]+)/.*");

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private PlayAdaptListener listener;
    private PlayerParam param;
    private boolean playing, paused, audio;
    private String recordPath;
    private float scale = 1f, translateX, translateY;

    public PlayWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void setPlayerListener(PlayAdaptListener listener) {
        this.listener = listener;
    }

    public void playAsync(String json) {
        final PlayerParam p = new Gson().fromJson(json, PlayerParam.class);
        main.post(new Runnable() {
            @Override
            public void run() {
                play(p);
            }
        });
    }

    private void play(PlayerParam p) {
        halt();
        param = p;
        String ctx = p.context;
        if (p.kind == PlayerParam.FILE && (p.url == null || !new File(p.url).isFile())) {
            if (listener != null) listener.onBadFile(ctx);
            return;
        }
        if (!reachable(p)) {
            if (listener != null) listener.onPlayerResult(ctx, "99", 0);
            return;
        }
        if (keyRefused(p)) {
            if (listener != null) listener.onPlayerResult(ctx, "403", 0);
            return;
        }
        playing = true;
        invalidate();
        if (listener == null) return;
        listener.onPlayBegan(ctx);
        long[] range = range(p);
        if (range != null) {
            listener.onFileTime(ctx, range[0], range[1]);
            listener.onPlayerTime(ctx, range[0] + (long) p.offset);
        }
    }

    private static boolean reachable(PlayerParam p) {
        switch (p.kind) {
            case PlayerParam.NETSDK:
                return p.handle != 0;
            case PlayerParam.FILE:
                return true;
            default:
                if (p.url == null || p.url.isEmpty() || p.url.matches("^-?\\d+$")) return false;
                Matcher m = P2P.matcher(p.url);
                if (m.matches() && p.user != null) {
                    return INetSDK.LoginEx2("127.0.0.1", Integer.parseInt(m.group(1)), p.user, p.password, 0, "",
                            new NET_DEVICEINFO_Ex(), 0) != 0;
                }
                return p.kind == PlayerParam.HLS || p.url.contains("://");
        }
    }

    /** Whether the stream is refused for its key: a device's record stream, or a cloud (http) stream asked for with ?key=. */
    private static boolean keyRefused(PlayerParam p) {
        Matcher record = p.kind == PlayerParam.RTSP ? DEVICE_RECORD.matcher(p.url) : null;
        if (record != null && record.matches()) {
            String key = DeviceStore.getRecordKey(record.group(1));
            return !key.equals(record.group(1)) && !key.equals(p.psk);
        }
        if (p.kind != PlayerParam.HLS || !p.url.startsWith("http")) return false;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(p.url + (p.url.contains("?") ? "&" : "?") + "key="
                    + URLEncoder.encode(p.psk == null ? "" : p.psk, "UTF-8")).openConnection();
            try {
                return c.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** The played span in seconds, when the source tells it: {start, end}, or null. */
    private static long[] range(PlayerParam p) {
        if (p.kind == PlayerParam.NETSDK && p.playback) {
            return new long[]{p.startTime / 1000, p.endTime / 1000};
        }
        Matcher length = p.kind == PlayerParam.FILE ? LENGTH.matcher(new File(p.url).getName()) : null;
        if (length != null && length.find()) {
            return new long[]{0, Long.parseLong(length.group(1))};
        }
        Matcher m = p.url == null ? null : TIMES.matcher(p.url);
        if (m != null && m.find()) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            try {
                return new long[]{f.parse(m.group(1)).getTime() / 1000, f.parse(m.group(2)).getTime() / 1000};
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    public int stop() {
        halt();
        return 0;
    }

    private void halt() {
        if (recordPath != null) stopRecord();
        playing = false;
        paused = false;
        audio = false;
        invalidate();
    }

    public void stopAsync() {
        main.post(new Runnable() {
            @Override
            public void run() {
                halt();
            }
        });
    }

    public void uninit() {
        halt();
        listener = null;
    }

    public int pause() {
        paused = playing;
        return playing ? 0 : -1;
    }

    public int resume() {
        paused = false;
        return playing ? 0 : -1;
    }

    /** Moves to secs from the start; reports the new play time. */
    public int seek(long secs) {
        if (!playing) return -1;
        long[] range = range(param);
        if (listener != null) listener.onPlayerTime(param.context, (range == null ? 0 : range[0]) + secs);
        return 0;
    }

    public int playAudio() {
        audio = playing;
        return playing ? 1 : -1;
    }

    public int stopAudio() {
        audio = false;
        return 1;
    }

    /** Writes a small recording file at path while playing; 1 when it started, -1 otherwise. */
    public int startRecord(String path) {
        if (!playing || !write(path, ("stand-in recording of " + param.url + "\n").getBytes())) return -1;
        recordPath = path;
        return 1;
    }

    public int stopRecord() {
        if (recordPath == null) return -1;
        recordPath = null;
        if (listener != null && param != null) listener.onRecordStop(param.context, 0);
        return 1;
    }

    /** Writes a small PNG of the placeholder at path while playing; 1 when written, -1 otherwise. */
    public int snapShot(String path) {
        if (!playing) return -1;
        Bitmap b = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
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

    public float getScale() {
        return scale;
    }

    public void doEZoomBegin() {
    }

    public void doEZooming(float factor) {
        scale = Math.max(1f, Math.min(8f, scale * factor));
        clampTranslate();
    }

    public void doEZoomEnd() {
    }

    public boolean doTranslateBegin() {
        return scale > 1f;
    }

    public void doTranslating(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        clampTranslate();
    }

    public boolean doTranslateEnd() {
        return true;
    }

    private void clampTranslate() {
        float max = scale - 1f;
        translateX = Math.max(-max, Math.min(max, translateX));
        translateY = Math.max(-max, Math.min(max, translateY));
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setIdentity() {
        scale = 1f;
        translateX = 0;
        translateY = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        String state = playing ? (paused ? "paused" : "playing") + (audio ? " (sound)" : "") : "stopped";
        canvas.drawText(state, 16, 32, paint);
    }
}
