package com.lorreno.videoview;

/** Null test used by the video views. */
public class ObjectUtils {
    public static boolean isNull(Object o) {
        return o == null;
    }
}
