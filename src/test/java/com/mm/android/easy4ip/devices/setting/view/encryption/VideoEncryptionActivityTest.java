/*
 * Drives the video encryption page under Robolectric for a signed-in account, then checks both the
 * screen and the record key that Easy4IpComponentApi reports. open builds the page for a serial.
 * turnOn walks the enable path through the confirm dialog and the password page, and enter types
 * into the PasswordDialog that a later click on the switch shows. check asks the component API
 * whether a password matches SN's record key, and the tests compare its answer with a code 20000
 * reply. setUp signs in before each test.
 */
package com.mm.android.easy4ip.devices.setting.view.encryption;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.SettingsTestSetup;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2-21 / ENC-01: the video encryption page, opened with "devSN" as the settings page's storage-safety row does. */
@RunWith(RobolectricTestRunner.class)
public class VideoEncryptionActivityTest {
    /**
     * Serial of the device whose encryption the tests switch on and off; the other serial, in
     * aDeviceWithoutCloudStorageCannotTurnItOn, is the case that gets refused.
     */
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * Public and static so other tests can open the page too; setup() takes the activity through
     * create, start and resume, so its views can be clicked at once.
     */
    public static FragmentActivity open(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEncryptionActivity.class).putExtra("devSN", sn);
        return Robolectric.buildActivity(VideoEncryptionActivity.class, intent).setup().get();
    }

    /**
     * Always checks against SN and wraps the password in the JSON body the call takes, e.g.
     * "abc123" becomes {"password":"abc123"}.
     */
    private static String check(String password) {
        return Easy4IpComponentApi.instance().CheckRecordCryptKey(SN, "{\"password\":\"" + password + "\"}");
    }

    @Test
    public void turningItOnSetsTheNewPasswordAsTheRecordKey() throws Exception {
        FragmentActivity host = open(SN);
        turnOn(host, "abc123");
        assertTrue(host.findViewById(R.id.video_encryption_img).isSelected());
        // The locally stored device records encrypt mode 1 once encryption is on; the turning-off
        // test expects 0 afterwards.
        assertEquals(1, DeviceManager.getInstance().getDeviceBySN(SN).getEncryptMode());
        assertEquals("{\"code\":20000}", check("abc123"));
    }

    /** Turns encryption on through its page with that password. */
    public static void turnOn(FragmentActivity host, String key) throws Exception {
        host.findViewById(R.id.video_encryption_img).performClick();
        // Idling the main looper runs the work the click posted, so the confirm dialog exists
        // before confirmDialog looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        SettingsTestSetup.confirmDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The page starts the password page for a result, and the flag must be set on that intent
        // for the test to go on.
        ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(next.intent.getBooleanExtra("IS_SETTING_PASSWORD", false));
        // Robolectric does not launch the started activity itself, so the password page is built
        // by hand from the captured intent.
        Activity password = Robolectric.buildActivity(EncryptionPasswordActivity.class, next.intent).setup().get();
        ((EditText) password.findViewById(R.id.encryption_password_new)).setText(key);
        ((EditText) password.findViewById(R.id.encryption_password_again)).setText(key);
        password.findViewById(R.id.encryption_password_save).performClick();
        // Waiting until the password page finishes makes its result code final before it is handed
        // back.
        SettingsTestSetup.waitFinished(password);
        // Delivers the password page's result code to the host as onActivityResult would, with no
        // data intent.
        shadowOf(host).receiveResult(next.intent, shadowOf(password).getResultCode(), null);
    }

    @Test
    public void aDeviceWithoutCloudStorageCannotTurnItOn() throws Exception {
        FragmentActivity host = open("7D0GW0000000C01");
        host.findViewById(R.id.video_encryption_img).performClick();
        // The refusal shows only a toast; nothing is started.
        assertEquals(host.getString(R.string.device_settings_no_cloud_storage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void turningItOffNeedsTheRightPassword() throws Exception {
        final FragmentActivity host = open(SN);
        turnOn(host, "abc123");
        host.findViewById(R.id.video_encryption_img).performClick();
        // With a wrong password the page shows a retry toast and the key stays as it was, which
        // the next check proves.
        enter(host, "zzz999");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.getString(R.string.playback_pwd_error_try_again).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("{\"code\":20000}", check("abc123"));

        host.findViewById(R.id.video_encryption_img).performClick();
        enter(host, "abc123");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !host.findViewById(R.id.video_encryption_img).isSelected();
            }
        });
        assertEquals(0, DeviceManager.getInstance().getDeviceBySN(SN).getEncryptMode());
        // Once encryption is off, check accepts the serial itself as the password.
        assertEquals("{\"code\":20000}", check(SN));
    }

    private static void enter(FragmentActivity host, String password) {
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up by its class name, which is the tag it is shown under.
        PasswordDialog dialog = (PasswordDialog) host.getSupportFragmentManager().findFragmentByTag(PasswordDialog.class.getName());
        ((EditText) dialog.getView().findViewById(R.id.et_input_psw)).setText(password);
        dialog.getView().findViewById(R.id.tv_confirm).performClick();
    }
}
