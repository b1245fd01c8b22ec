/*
 * Builds a bottom-anchored, full-width menu dialog in code. An optional inflated title comes
 * first, then one TextView button per CommonMenu4Lc found in the arguments. A tap closes the
 * dialog and then passes the item to the listener. As a BaseDialog it is tracked by a BaseActivity
 * host.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseDialog;
import com.mm.android.mobilecommon.utils.CommonMenu4Lc;

import java.util.ArrayList;

/**
 * Bottom menu dialog: an optional title layout and one button per {@link CommonMenu4Lc} found in
 * the arguments under "BUTTON_KEY_LIST". A tap reports the item and closes the menu.
 */
public class CommonMenuDialog extends BaseDialog {
    public static final String BUTTON_KEY_LIST = "BUTTON_KEY_LIST";

    public interface OnMenuClickListener {
        void onMenuClick(CommonMenu4Lc selected);
    }

    private OnMenuClickListener listener;
    /**
     * Zero means no title layout.
     */
    private int titleLayoutId;
    private String titleText;
    /**
     * Defaults to false, so outside touches do not cancel unless enabled.
     */
    private boolean outsideCancelable;

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    /** Shows layoutId above the buttons, its first TextView holding text. */
    public void setTitleLayout(int layoutId, String text) {
        titleLayoutId = layoutId;
        titleText = text;
    }

    public void setOutsideCancelable(boolean cancelable) {
        outsideCancelable = cancelable;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelable);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        if (titleLayoutId != 0) {
            View title = getActivity().getLayoutInflater().inflate(titleLayoutId, content, false);
            // The text goes into the first TextView found; a title layout with none shows without
            // text.
            TextView text = findText(title);
            if (text != null) {
                text.setText(titleText);
            }
            content.addView(title);
        }
        // With no arguments or no list, the menu has only the title, if any.
        ArrayList<CommonMenu4Lc> items = getArguments() == null ? null
                : getArguments().<CommonMenu4Lc>getParcelableArrayList(BUTTON_KEY_LIST);
        if (items != null) {
            for (final CommonMenu4Lc item : items) {
                content.addView(newButton(item));
            }
        }
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window sits at the bottom and spans the full width, wrapping its height.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView newButton(final CommonMenu4Lc item) {
        TextView b = new TextView(getActivity());
        // Padding is 14 dp in pixels; for example a density of 2.0 gives 28 px on each side.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setGravity(Gravity.CENTER);
        // Each resource field left at zero keeps the TextView default for that attribute.
        if (item.getTextAppearance() != 0) {
            b.setTextAppearance(getActivity(), item.getTextAppearance());
        }
        if (item.getDrawId() != 0) {
            b.setBackgroundResource(item.getDrawId());
        }
        if (item.getColorId() != 0) {
            b.setTextColor(getResources().getColor(item.getColorId()));
        }
        if (item.getStringId() != 0) {
            b.setText(item.getStringId());
        }
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs; state loss is allowed so a tap
                // after the state is saved does not throw.
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onMenuClick(item);
                }
            }
        });
        return b;
    }

    /**
     * Searches depth-first and returns the first TextView, which is the view itself when it is
     * one; a Button also matches, since it extends TextView.
     */
    private static TextView findText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
