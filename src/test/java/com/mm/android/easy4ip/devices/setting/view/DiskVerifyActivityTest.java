/*
 * Tests DiskVerifyActivity, the screen that asks for the device password before the storage card
 * is formatted. Each test signs in, opens the screen for the camera with an empty disk state,
 * types a password and submits. records() then counts the day's recordings on the device through
 * INetSDK: zero shows the format ran, three shows the card was left untouched.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiskVerifyActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * Types the password and taps the title bar's right button, which submits; callers decide
     * whether to wait for the page to finish.
     */
    private Activity open(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiskVerifyActivity.class)
                .putExtra("device", DeviceManager.getInstance().getDeviceBySN(SN))
                .putExtra("devDiskState", new NET_DEV_DISKSTATE());
        Activity activity = Robolectric.buildActivity(DiskVerifyActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.device_settings_disk_verify_dev_pwd)).setText(password);
        activity.findViewById(R.id.title_right).performClick();
        return activity;
    }

    /** The device's storage-card records of 2024-05-20. */
    private static int records() {
        // Logs in to the device directly, not through the screen under test.
        long handle = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(SN), "admin", "admin123", 0, "", null, 0);
        NET_TIME from = new NET_TIME(), to = new NET_TIME();
        from.dwYear = to.dwYear = 2024;
        from.dwMonth = to.dwMonth = 5;
        from.dwDay = to.dwDay = 20;
        // The window starts at midnight and ends at 23:00 of the same day, since minutes and
        // seconds stay zero; the 10-slot array holds the records and the return value is their
        // count.
        to.dwHour = 23;
        return INetSDK.QueryRecordFile(handle, 0, 0, from, to, new NET_RECORDFILE_INFO[10], 3000);
    }

    @Test
    public void theDevicePasswordLetsTheStorageBeFormatted() throws Exception {
        Activity activity = open("admin123");
        SettingsTestSetup.waitFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A count of zero after the correct password shows the format reached the device.
        assertEquals(0, records());
    }

    @Test
    public void aWrongPasswordFormatsNothing() throws Exception {
        Activity activity = open("admin999");
        assertEquals(activity.getString(R.string.add_devices_smartconfig_pwd_error), ShadowToast.getTextOfLatestToast());
        // A wrong password shows the password-error toast, leaves the page open and keeps all
        // three records.
        assertEquals(false, activity.isFinishing());
        assertEquals(3, records());
    }
}
