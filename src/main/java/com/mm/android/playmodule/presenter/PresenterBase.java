package com.mm.android.playmodule.presenter;

/** A part of a player screen (its menu) that lives as long as the screen. */
public interface PresenterBase {
    void onDestroy();
}
