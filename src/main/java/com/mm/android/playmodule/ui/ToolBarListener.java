package com.mm.android.playmodule.ui;

import android.view.View;

/** Taps on a player toolbar: the toolbar and the tapped button's number. */
public interface ToolBarListener {
    void onButtonClick(View toolBar, int button);
}
