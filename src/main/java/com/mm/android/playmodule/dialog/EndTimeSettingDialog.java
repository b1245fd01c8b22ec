/*
 * Shows a dialog with radio choices and turns the checked one into an absolute end time in epoch
 * seconds; confirm taps and dismissals go to listeners set beforehand.
 */
package com.mm.android.playmodule.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mm.android.playmodule.R;

/**
 * Picks until when a live video stays shared: in an hour, a day or a week. getEndTime is that
 * moment in seconds (0 while nothing is picked); confirm goes to the listener, which closes it.
 */
public class EndTimeSettingDialog extends DialogFragment {
    private View.OnClickListener confirmListener;
    private DialogInterface.OnDismissListener dismissListener;
    private RadioGroup choices;

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public long getEndTime() {
        // Before onCreateView has run, choices is null and the id is -1. That falls to a span of
        // 0, so the end time is 0 rather than an exception.
        int id = choices == null ? -1 : choices.getCheckedRadioButtonId();
        // Spans are in seconds. For example, with one day checked at a current time of 1,000,000
        // s, the result is 1,000,000 + 86,400 = 1,086,400.
        long span = id == R.id.rb_one_hour ? 3600 : id == R.id.rb_one_day ? 24 * 3600 : id == R.id.rb_one_week ? 7 * 24 * 3600 : 0;
        return span == 0 ? 0 : System.currentTimeMillis() / 1000 + span;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.play_module_dialog_end_time, container, false);
        choices = (RadioGroup) v.findViewById(R.id.rg_end_time);
        // The dialog never dismisses itself on confirm. The tap only reaches confirmListener, and
        // a null listener makes confirm do nothing.
        v.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
            }
        });
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal finishes before the outside listener
        // hears of it.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
