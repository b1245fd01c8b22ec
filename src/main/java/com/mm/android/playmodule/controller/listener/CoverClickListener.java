package com.mm.android.playmodule.controller.listener;

/** A tap on a window's cover picture. */
public interface CoverClickListener {
    void onCoverClick(int winID);
}
