/*
 * Builds a horizontal bar in code with a delete button and a share button. Both clicks go through
 * one onClick into the ActionBarListener, and the owner can enable or disable both buttons
 * together or drop the listener.
 */
package com.mm.android.easy4ip.me.localfile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mm.android.qcw1000.R;

/** The bar under the local-file grid in selection mode: delete and share the selected files. */
public class FileActionBar extends LinearLayout implements View.OnClickListener {
    public interface ActionBarListener {
        void onDeleteAction();

        void onShareAction();

        void onMoreAction();
    }

    private final Button deleteButton;
    private final Button shareButton;
    private ActionBarListener listener;

    public FileActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        deleteButton = addButton(context, R.string.localfile_delete);
        shareButton = addButton(context, R.string.localfile_share);
    }

    private Button addButton(Context context, int text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        // A width of 0 with weight 1 gives each added button an equal share of the bar's width.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    /** Enables the buttons when something is selected. */
    public void setBtnState(boolean enabled) {
        deleteButton.setEnabled(enabled);
        shareButton.setEnabled(enabled);
    }

    public void setOnActionBarClickListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onClick(View v) {
        // Before a listener is set, or after release, clicks are ignored.
        if (listener == null) return;
        if (v == deleteButton) {
            listener.onDeleteAction();
        } else {
            listener.onShareAction();
        }
    }
}
