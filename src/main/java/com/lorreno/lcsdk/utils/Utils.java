package com.lorreno.lcsdk.utils;

import com.lorreno.lcsdk.LCSDK_Crypter;
import com.lorreno.lcsdk.rest.RestApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {
    /**
     * Returns null for a null ticket. Otherwise length[0] carries the 50-byte buffer size into
     * LCSDK_Crypter, and the value it holds afterwards sets how many bytes of buf become the
     * string, decoded with the platform default charset.
     */
    public static String computeSecretKey(String deviceTicket) {

        if (deviceTicket == null) {
            return null;
        }
        byte[] buf = new byte[50];
        int[] length = new int[2];
        length[0] = buf.length;
        LCSDK_Crypter.computeSecretKey(deviceTicket, buf, length);
        String secretKey = new String(buf, 0, length[0]);
        return secretKey;
    }

    public static String generateSlicePrefix(int streamingType, String origUrl) {
        String prifix = null;
        // 类型2取原地址的目录部分，其余使用rest服务地址
        if (streamingType == 2) {
            prifix = origUrl.substring(0, origUrl.lastIndexOf("/") + 1);
        } else {
            prifix = RestApi.getInstance().getHost();
        }
        return prifix;
    }
    /**
     * The current time in milliseconds, so two calls in the same millisecond return the same
     * value.
     */
    public static long generateUUID(){
        return System.currentTimeMillis();
    }

    /**
     * Each checkNUll overload returns true when any of its arguments is null.
     */
    public static boolean checkNUll(Object obj0, Object obj1, Object obj2, Object obj3)
    {
        if(obj0 == null || obj1 == null || obj2 == null || obj3 == null)
            return true;
        return false;
    }

    public static boolean checkNUll(Object obj0, Object obj1, Object obj2)
    {
        if(obj0 == null || obj1 == null || obj2 == null)
            return true;
        return false;
    }

    public static boolean checkNUll(Object obj0, Object obj1)
    {
        if(obj0 == null || obj1 == null)
            return true;
        return false;
    }

    public static boolean checkNUll(Object obj)
    {
        if(obj == null)
            return true;
        return false;
    }
/**
 * 构建回放ex地址
 * @param port    本地P2P端口
 * @param name    录像文件名
 * @param encrypt 是否开启码流加密
 * @return 回放地址
 */
public static String buildDevRecordUrlEx(int port, String name, boolean encrypt) {
    String format;
    if (encrypt) {
        format = String.format(Locale.US, "rtsp://%s:%d/%s&encrypt=1", "127.0.0.1", port, name);
    } else {
        format = String.format(Locale.US, "rtsp://%s:%d/%s", "127.0.0.1", port, name);
    }
    return format;
}
    /**
     * 构建回放地址
     *
     * @param port      本地P2P端口
     * @param channelId 通道Id
     * @param st        开始时间
     * @param et        结束时间
     * @param encrypt   是否开启码流加密
     * @return 回放地址
     */
    public static String buildDevRecordUrl(int port, int channelId, long st, long et, boolean encrypt) {
        String format;
        // A new SimpleDateFormat per call, with no time zone set, so times format in the default
        // zone. Date reads st and et as epoch milliseconds: st 0 in a UTC zone gives
        // 1970_01_01_00_00_00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String sts = sdf.format(new Date(st));
        String ets = sdf.format(new Date(et));
        if (encrypt)
            format = String.format(Locale.US, "rtsp://%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s&encrypt=1", "127.0.0.1", port, channelId + 1, sts, ets);
        else
            format = String.format(Locale.US, "rtsp://%s:%d/cam/playback?channel=%d&starttime=%s&endtime=%s", "127.0.0.1", port, channelId + 1, sts, ets);
        return format;
    }


    public static String buildP2pUrl(int p2pPort, int channelNo, int streamMode, int encrypt) {

        StringBuilder sb = new StringBuilder();
        sb.append("rtsp://127.0.0.1:");
        sb.append(p2pPort);
        sb.append("/cam/realmonitor?channel=" + (channelNo + 1) + "&subtype=" + streamMode + "&encrypt=" + encrypt);
        String p2pUrl = sb.toString();

        return p2pUrl;
    }
}
