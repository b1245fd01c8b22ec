package com.mm.android.mobilecommon.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/** Base of the module pop-up windows: focusable, closed by an outside touch or the back key. */
public class BasePopupWindow extends PopupWindow {
    public BasePopupWindow(int width, int height) {
        super(width, height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
