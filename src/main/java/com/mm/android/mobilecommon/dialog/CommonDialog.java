/*
 * Builds an alert dialog from fields that CommonDialogBuilder sets directly. onCreateDialog reads
 * those fields to add a title, a message, an optional check box and up to two buttons. Each button
 * goes through ButtonClick, which passes the dialog, the button and the check box state to the
 * listener. Dialogs take part in BaseDialog's host tracking.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.mm.android.mobilecommon.base.BaseDialog;

/**
 * Alert dialog fragment with a title, a message, up to two buttons and an optional check box,
 * made by {@link CommonDialogBuilder}. Button listeners get the dialog, the button
 * (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE) and whether the box is ticked.
 */
public class CommonDialog extends BaseDialog {

    public interface DialogButtonListener {
        void onClick(CommonDialog dialog, int which, boolean isChecked);
    }

    /**
     * These fields are filled by the builder before the dialog is shown and are read each time
     * onCreateDialog runs.
     */
    private CharSequence title;
    private CharSequence message;
    private boolean checkBoxEnabled;
    private CharSequence checkBoxText;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private DialogButtonListener positiveListener;
    private DialogButtonListener negativeListener;
    private CheckBox checkBox;
    /**
     * By default a touch outside cancels the dialog.
     */
    private boolean canceledOnTouchOutside = true;

    /**
     * The value is stored for the next onCreateDialog and also applied at once if the dialog
     * already exists.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (title != null) {
            b.setTitle(title);
        }
        if (message != null) {
            b.setMessage(message);
        }
        // The check box is the dialog's only custom view and is made only when enabled; text set
        // without enabling is not shown.
        if (checkBoxEnabled) {
            checkBox = new CheckBox(getActivity());
            checkBox.setText(checkBoxText);
            b.setView(checkBox);
        }
        // A button appears only when its text was set; its listener may be null, and then a click
        // only closes the dialog.
        if (positiveText != null) {
            b.setPositiveButton(positiveText, new ButtonClick(positiveListener));
        }
        if (negativeText != null) {
            b.setNegativeButton(negativeText, new ButtonClick(negativeListener));
        }
        AlertDialog dialog = b.create();
        // Set here rather than on the builder, so a value given before the dialog exists still
        // takes effect.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    private class ButtonClick implements DialogInterface.OnClickListener {
        private final DialogButtonListener listener;

        ButtonClick(DialogButtonListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (listener != null) {
                // Without a check box the state is reported as false.
                listener.onClick(CommonDialog.this, which, checkBox != null && checkBox.isChecked());
            }
        }
    }

    /** Collects the dialog's texts and listeners; texts may be given as string ids. */
    public static class CommonDialogBuilder {
        private final Context context;
        /**
         * One dialog is made per builder, and every setter writes into it.
         */
        private final CommonDialog dialog = new CommonDialog();

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setTitle(int resId) {
            // The string-id overloads resolve their text through the builder's context at call
            // time.
            return setTitle(context.getString(resId));
        }

        public CommonDialogBuilder setTitle(CharSequence text) {
            dialog.title = text;
            return this;
        }

        public CommonDialogBuilder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public CommonDialogBuilder setMessage(CharSequence text) {
            dialog.message = text;
            return this;
        }

        public CommonDialogBuilder setCheckBoxEnable(boolean enabled) {
            dialog.checkBoxEnabled = enabled;
            return this;
        }

        public CommonDialogBuilder setCheckBoxText(int resId) {
            dialog.checkBoxText = context.getString(resId);
            return this;
        }

        public CommonDialogBuilder setPositiveButton(int resId, DialogButtonListener listener) {
            dialog.positiveText = context.getString(resId);
            dialog.positiveListener = listener;
            return this;
        }

        public CommonDialogBuilder setNegativeButton(int resId, DialogButtonListener listener) {
            dialog.negativeText = context.getString(resId);
            dialog.negativeListener = listener;
            return this;
        }

        /**
         * create returns the same instance each time and checks nothing; missing texts just leave
         * parts out.
         */
        public CommonDialog create() {
            return dialog;
        }
    }
}
