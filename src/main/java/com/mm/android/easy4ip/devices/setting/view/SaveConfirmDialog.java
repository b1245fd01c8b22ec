/*
 * Builds a two-button alert whose message comes from the "Tip" argument, or a stock question when
 * there are no arguments or no tip. The save button calls the host activity's save through
 * whichever of three view contracts it implements, tested in a fixed order. The other button
 * finishes the host activity without saving.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mm.android.easy4ip.devices.setting.view.contract.ModifyCloudPwdView;
import com.mm.android.easy4ip.devices.setting.view.contract.TimeZoneView;
import com.mm.android.easy4ip.devices.setting.view.contract.VideosPlanView;
import com.mm.android.qcw1000.R;

/**
 * Asks whether to save before leaving a settings screen (arguments "Flag" naming the screen's
 * change, "Tip" the question). Save runs the screen's save (or keeps it open to save); leaving
 * closes it unsaved.
 */
public class SaveConfirmDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A dialog created without arguments still works and shows the default question.
        String tip = args == null ? null : args.getString("Tip");
        return new AlertDialog.Builder(getActivity())
                .setMessage(tip != null ? tip : getString(R.string.whether_save_current_modification))
                .setPositiveButton(R.string.common_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the activity implements more than one contract, the first match wins;
                        // a host implementing none gets no save call, and the dialog just closes.
                        if (getActivity() instanceof ModifyCloudPwdView) {
                            ((ModifyCloudPwdView) getActivity()).onSaveClick();
                        } else if (getActivity() instanceof TimeZoneView) {
                            ((TimeZoneView) getActivity()).saveSettings();
                        } else if (getActivity() instanceof VideosPlanView) {
                            ((VideosPlanView) getActivity()).onSaveClicked();
                        }
                    }
                })
                .setNegativeButton(R.string.common_no_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the host activity, not only the dialog, so its unsaved changes
                        // are left behind.
                        getActivity().finish();
                    }
                })
                .create();
    }
}
