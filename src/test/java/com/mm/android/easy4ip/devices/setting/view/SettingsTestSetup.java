package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mm.android.easy4ip.StandIns;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** The settings screens' test steps: a dialog's confirm, an activity's end. */
public class SettingsTestSetup {

    /** Presses the confirm button of the dialog shown last. */
    public static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static void waitFinished(final Activity activity) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
