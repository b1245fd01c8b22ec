package com.lorreno.videoview;

/** Colours of the video view: background and the window borders (normal, selected, swap target). */
public class ColorConstants {
    public static final String BACKGROUND_COLOR = "#000000";
    public static final String NORMAL_BORDER = "#333333";
    public static final String SELECTED_BORDER = "#4EA7F2";
    public static final String SWAP_BORDER_COLOR = "#F2A84E";
}
