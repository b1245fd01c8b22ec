package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Signs the sample account in on the launcher and stores device passwords, as the settings screens find them. */
class SettingsTestSetup {

    static void signIn(String... snAndPassword) throws Exception {
        StandIns.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        ((TextView) activity.findViewById(R.id.login_account)).setText("demo@example.com");
        ((TextView) activity.findViewById(R.id.login_password)).setText("Demo1234");
        activity.findViewById(R.id.login_button).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        for (int i = 0; i < snAndPassword.length; i += 2) {
            Device device = DeviceManager.getInstance().getDeviceBySN(snAndPassword[i]);
            device.setPassWord(Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment.account().getSecretKey(), snAndPassword[i + 1]));
            DeviceManager.getInstance().update(device);
        }
    }

    /** Presses the confirm button of the dialog shown last. */
    static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void waitFinished(final Activity activity) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
