package com.mm.android.playmodule.ui;

import android.view.View;

/** The toolbars' listener until the screen sets its own: ignores taps. */
public class DefaultToolBarListener implements ToolBarListener {
    @Override
    public void onButtonClick(View toolBar, int button) {
    }
}
