/*
 * Shows an alert dialog with a single-line EditText, prefilled from the arguments, plus a title
 * and two buttons that the arguments name by string id. The positive button trims the input and,
 * when a handler is set and the text is not empty, sends it as a MSG_CONFIRM message.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.mm.android.mobilecommon.base.BaseDialog;

/**
 * Name input dialog. Arguments: TITLE, BOTTOM_TV_LEFT, BOTTOM_TV_RIGHT (string ids) and
 * DEFAULT_NAME. Confirming sends message {@link #MSG_CONFIRM} with the trimmed name in obj.
 */
public class EditNameDialog extends BaseDialog {
    public static final String TITLE = "TITLE";
    public static final String DEFAULT_NAME = "DEFAULT_NAME";
    public static final String BOTTOM_TV_LEFT = "BOTTOM_TV_LEFT";
    public static final String BOTTOM_TV_RIGHT = "BOTTOM_TV_RIGHT";
    /**
     * The message's what value; the trimmed name travels in obj.
     */
    public static final int MSG_CONFIRM = 2;

    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments are treated as an empty Bundle, so every key falls back to its
        // default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        String name = args.getString(DEFAULT_NAME);
        if (name != null) {
            input.setText(name);
            // The cursor goes after the prefilled name, ready for editing.
            input.setSelection(name.length());
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setView(input);
        // An absent TITLE reads as 0, so no title is set.
        if (args.getInt(TITLE) != 0) {
            b.setTitle(args.getInt(TITLE));
        }
        // Without the keys the buttons read the platform cancel and ok strings.
        int left = args.getInt(BOTTOM_TV_LEFT, android.R.string.cancel);
        int right = args.getInt(BOTTOM_TV_RIGHT, android.R.string.ok);
        // With no listener, the negative button only closes the dialog.
        b.setNegativeButton(left, null);
        b.setPositiveButton(right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString().trim();
                // Input of only spaces trims to an empty string and sends nothing, while the
                // dialog still closes.
                if (handler != null && text.length() > 0) {
                    handler.obtainMessage(MSG_CONFIRM, text).sendToTarget();
                }
            }
        });
        return b.create();
    }
}
