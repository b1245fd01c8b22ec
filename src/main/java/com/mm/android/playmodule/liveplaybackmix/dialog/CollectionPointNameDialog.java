/*
 * Shows a two-item list, rename then delete, and forwards the tapped item to the callback; with no
 * callback set, a tap just closes the dialog.
 */
package com.mm.android.playmodule.liveplaybackmix.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mm.android.playmodule.R;

/** The menu of one favourite point: rename it or delete it. */
public class CollectionPointNameDialog extends DialogFragment {
    /** What the user chose. */
    public interface NameDialogCallback {
        void onRename();

        void onDelete();
    }

    /**
     * A plain field, so it is null after the system recreates the dialog fragment until it is set
     * again.
     */
    private NameDialogCallback callback;

    public void setNameDialogCallback(NameDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.play_module_common_rename), getString(R.string.play_module_common_delete)};
        return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // Index 0 is rename; any other index, here only 1, is delete.
                    if (which == 0) {
                        callback.onRename();
                    } else {
                        callback.onDelete();
                    }
                }
            }
        }).create();
    }
}
