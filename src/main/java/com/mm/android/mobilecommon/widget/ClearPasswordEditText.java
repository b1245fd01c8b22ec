package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/** Password field with the clear icon; copying out of it can be switched off. */
public class ClearPasswordEditText extends ClearEditText {
    private boolean copyAble = true;

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** false blocks the text selection menu, and with it copy and cut. */
    public void setCopyAble(boolean copyAble) {
        this.copyAble = copyAble;
        setLongClickable(copyAble);
        setTextIsSelectable(false);
        setCustomSelectionActionModeCallback(copyAble ? null : new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (!copyAble && (id == android.R.id.copy || id == android.R.id.cut)) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
