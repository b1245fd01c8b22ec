package com.mm.android.easy4ip.share.views.popwindow;

import android.app.Activity;
import android.content.Context;
import android.widget.PopupWindow;

import com.mm.android.easy4ip.share.views.Rudder;

/** The PTZ control: a rudder whose moves go to the presenter that turns the camera. */
public class PtzPop extends PopupWindow {
    private final Rudder rudder;

    PtzPop(Context context) {
        super(context);
        rudder = new Rudder(context);
        setContentView(rudder);
    }

    public void setPresenter(Rudder.RudderListener presenter) {
        rudder.setRudderListener(presenter);
    }

    /** Shows the popup again at the width of the new orientation. */
    public void relayout(Activity activity, boolean fullWidth) {
        dismiss();
        DevCodePopup.show(this, activity, fullWidth);
    }
}
