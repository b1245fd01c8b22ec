package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** A layout that tells its listener when a touch starts and ends on it (the play screen keeps its controls shown meanwhile). */
public class CustomTouchRelativeLayout extends RelativeLayout {
    public interface OnMyTouchListener {
        void cancelHideControls();

        void scheduleHideControls();
    }

    private OnMyTouchListener listener;

    public CustomTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyTouchLister(OnMyTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            listener.cancelHideControls();
        } else if (listener != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            listener.scheduleHideControls();
        }
        return super.dispatchTouchEvent(ev);
    }
}
