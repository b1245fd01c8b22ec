package com.mm.android.easy4ip.share.views.popup;

/** The cover source chooser's listener: the pick was cancelled. */
public class CoverPickPopup {
    public interface CoverPickListener {
        void onCancel();
    }
}
