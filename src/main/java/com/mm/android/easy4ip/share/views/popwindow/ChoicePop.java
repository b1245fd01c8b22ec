/*
 * Base of the share popups: a focusable PopupWindow whose content is a vertical list of text rows.
 * Subclasses add rows in their constructors; a tapped choice row runs onChoice, then tells the
 * listener its type and value, then dismisses.
 */
package com.mm.android.easy4ip.share.views.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.easy4ip.share.AppConstant;

/** A popup of text rows; a tap on a choice row tells the listener its value and closes the popup. */
class ChoicePop extends PopupWindow {
    /**
     * Protected so subclasses can add to it or clear it.
     */
    protected final LinearLayout list;
    private final AppConstant.PopWindowType type;
    private final DevCodePopup.OnPopChoiceListener listener;

    ChoicePop(Context context, AppConstant.PopWindowType type, DevCodePopup.OnPopChoiceListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        setContentView(list);
        setFocusable(true);
    }

    protected TextView addRow(CharSequence text) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        row.setPadding(32, 24, 32, 24);
        list.addView(row);
        return row;
    }

    protected TextView addChoice(int textRes, final long value) {
        TextView row = addRow(list.getContext().getString(textRes));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing here; CopyShareLinkPop uses it to copy the link.
                onChoice(value);
                // May be null, as DeviceListPop passes none.
                if (listener != null) {
                    listener.onPopChoice(type, value);
                }
                dismiss();
            }
        });
        return row;
    }

    protected void onChoice(long value) {
    }
}
