package com.mm.android.logic.play.control.preview;

/** What a live window holds besides its source (tag "PREVIEW_WINCELL"): whether it talks. */
public class WindowCell {
    private boolean talking;

    public boolean isTalking() {
        return talking;
    }
}
