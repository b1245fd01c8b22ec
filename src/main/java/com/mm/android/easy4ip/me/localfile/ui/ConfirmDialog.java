/*
 * Builds a non-cancelable progress dialog in code. It holds a vertical layout with the deleting
 * message and a stop button, and the button's click goes to the registered ConfirmDialogListener.
 */
package com.mm.android.easy4ip.me.localfile.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

/** Shown while a file job runs (deleting the selected files); its button stops the job. */
public class ConfirmDialog extends Dialog {
    public interface ConfirmDialogListener {
        void onConfirm();
    }

    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context);
        // With cancel off, neither the back key nor a touch outside closes the dialog. The stop
        // button does not dismiss it either, so whoever handles onConfirm has to.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 24);
        TextView message = new TextView(context);
        message.setText(R.string.localfile_deleting);
        layout.addView(message);
        Button stop = new Button(context);
        stop.setText(R.string.localfile_stop);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before any listener is set does nothing.
                if (listener != null) listener.onConfirm();
            }
        });
        layout.addView(stop);
        setContentView(layout);
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
