package com.mm.android.common.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button message dialog built in steps (message, cancelable, buttons, then show). A button
 * with a listener calls it with this dialog and the button ({@link #BUTTON_LEFT} for the negative,
 * {@link #BUTTON_RIGHT} for the positive one); every button closes the dialog.
 */
public class DialogUtils {
    public static final int BUTTON_LEFT = DialogInterface.BUTTON_NEGATIVE;
    public static final int BUTTON_RIGHT = DialogInterface.BUTTON_POSITIVE;

    /** Called when a dialog button is clicked. */
    public interface CustomViewListener {
        void onClick(DialogUtils dialog, int which);
    }

    private final AlertDialog.Builder builder;

    public DialogUtils(Context context, int themeResId) {
        builder = new AlertDialog.Builder(context, themeResId);
    }

    /** Shows a dialog with {@code msg}, a left button that only closes, and a right one that calls the listener. */
    public static DialogUtils showConfirm(Context context, String left, String right, String msg,
                                          CustomViewListener listener) {
        DialogUtils d = new DialogUtils(context, 0);
        d.setMessage(msg).setCancelable(true).setNegativeButton(left, null).setPositiveButton(right, listener).show();
        return d;
    }

    public DialogUtils setMessage(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public DialogUtils setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public DialogUtils setPositiveButton(String text, CustomViewListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public DialogUtils setNegativeButton(String text, CustomViewListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public void show() {
        builder.show();
    }

    private DialogInterface.OnClickListener click(final CustomViewListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                if (listener != null) {
                    listener.onClick(DialogUtils.this, which);
                }
            }
        };
    }
}
