package com.lorreno.videoview;

/** Resource ids the cells draw with, filled by AbstractCellWindow.initResources. */
public class ResourceIds {
    public static class DrawableIds {
        public static int small_add;
        public static int video_icon_h_add;
    }
}
