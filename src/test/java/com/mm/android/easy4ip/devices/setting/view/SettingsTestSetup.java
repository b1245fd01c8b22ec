package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Signs the sample account in on the launcher and stores device passwords, as the settings screens find them. */
public class SettingsTestSetup {

    /** Signs in on the launcher, stores each serial's password (encrypted, as after sign-in) and returns the launcher. */
    public static Activity signIn(String... snAndPassword) throws Exception {
        Activity activity = StandIns.signIn();
        for (int i = 0; i < snAndPassword.length; i += 2) {
            Device device = DeviceManager.getInstance().getDeviceBySN(snAndPassword[i]);
            device.setPassWord(Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment.account().getSecretKey(), snAndPassword[i + 1]));
            DeviceManager.getInstance().update(device);
        }
        return activity;
    }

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
