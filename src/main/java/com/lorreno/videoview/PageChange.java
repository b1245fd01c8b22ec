package com.lorreno.videoview;

/** Direction of a page change of the video view. */
public enum PageChange {
    PrePage, NextPage
}
