package com.mm.android.easy4ip.message.view;

/** The notice detail screen, as its presenter drives it. */
public interface SystemDetailView {
    void closePage();
}
