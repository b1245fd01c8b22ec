/*
 * Drives the password page through the open helper. Each test builds the page for one serial with
 * a modify type, fills the old, new and confirm fields (confirm always equal to new) and taps the
 * title's right button as save. The device-type tests then log into the device through the SDK to
 * see which password it now accepts. A returned handle above zero counts as a successful login.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyDevPwdActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";
    /**
     * Set by open and read by the polling lambdas, so open must run before any wait in a test.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * The type goes into the "modifyPasswordType" extra. The tests pass 0 for the device password
     * and 1 for the cloud password, as their names state.
     */
    private void open(int type, String oldPwd, String newPwd) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyDevPwdActivity.class)
                .putExtra("devSN", SN).putExtra("modifyPasswordType", type);
        // setup() runs the page through create, start and resume, so its views exist before the
        // fields are filled.
        activity = Robolectric.buildActivity(ModifyDevPwdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.device_password_edit_old)).setText(oldPwd);
        ((EditText) activity.findViewById(R.id.device_password_edit_new)).setText(newPwd);
        ((EditText) activity.findViewById(R.id.device_password_edit_confirm)).setText(newPwd);
        activity.findViewById(R.id.title_right).performClick();
    }

    @Test
    public void aWrongOldDevicePasswordIsRefused() throws Exception {
        open(0, "wrong123", "Newpass99");
        // The device path asks for confirmation first, and nothing is sent until the dialog's
        // positive button is pressed.
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.device_password_save_wrong_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(false, activity.isFinishing());
        // Logging in with the unchanged old password shows the device kept it after the refusal.
        long handle = INetSDK.LoginEx2("127.0.0.1", com.company.NetSDK.DeviceStore.getPort(SN), "admin", "admin123", 0, "", null, 0);
        assertTrue(handle > 0);
    }

    @Test
    public void theRightOldDevicePasswordChangesItOnTheDevice() throws Exception {
        open(0, "admin123", "Newpass99");
        SettingsTestSetup.confirmDialog();
        SettingsTestSetup.waitFinished(activity);
        long handle = INetSDK.LoginEx2("127.0.0.1", com.company.NetSDK.DeviceStore.getPort(SN), "admin", "Newpass99", 0, "", null, 0);
        assertTrue(handle > 0);
    }

    @Test
    public void aPasswordHoldingTheSerialIsRefusedBeforeSending() throws Exception {
        // Prefixing "x" to the serial gives a new password that contains the serial. The result
        // text is checked right after the tap, with no dialog or wait, so this rule is applied on
        // the page before any request goes out.
        open(0, "admin123", "x" + SN);
        assertEquals(activity.getString(R.string.device_modify_password_rule_no_sn),
                ((android.widget.TextView) activity.findViewById(R.id.device_password_save_result)).getText().toString());
    }

    @Test
    public void aWrongOldCloudPasswordIsRefusedByTheCloud() throws Exception {
        // No dialog is confirmed on the cloud path; the test only waits for the wrong-password
        // layout to appear.
        open(1, "wrong123", "Newpass99");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.device_password_save_wrong_layout).getVisibility() == View.VISIBLE;
            }
        });
    }
}
