/*
 * Checks the device info page, built after sign-in with the "devSN" and "channelNum" extras by
 * open. A channel of -1 is used for the whole-device cases and 0 for the hub camera. The tests
 * read the serial row and the battery row, and look at the intent started by the password row, or
 * its absence.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** SET-19 / INF-01, INF-02: the device info page, opened with "devSN" and "channelNum" as CommonHelper.gotoDeviceInfo puts them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    private static Activity open(String sn, int channel) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("devSN", sn).putExtra("channelNum", channel);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheDeviceAndOpensThePasswordChange() {
        Activity page = open("4K0A1B2C3D4E5F6", -1);
        assertEquals("4K0A1B2C3D4E5F6", ((TextView) page.findViewById(R.id.device_settings_info_serial_sn_tx)).getText().toString());
        page.findViewById(R.id.device_settings_info_modify_psw).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ModifyDevPwdActivity.class.getName(), next.getComponent().getClassName());
        // From this page the password screen gets "modifyPasswordType" 0, while the cloud storage
        // safety note passes 1.
        assertEquals(0, next.getIntExtra("modifyPasswordType", -1));
    }

    @Test
    public void aHubCameraShowsItsBatteryLevel() throws Exception {
        Activity page = open("7D0GW0000000C01", 0);
        final TextView battery = (TextView) page.findViewById(R.id.device_settings_info_battery_level);
        // The battery text is empty until it is read in, so the test waits for any text; then the
        // shown "76%" and the stored channel's 76 must agree.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return battery.getText().length() > 0;
            }
        });
        assertEquals("76%", battery.getText().toString());
        assertEquals(76, ChannelManager.getInstance().getChannel("7D0GW0000000C01", 0).getElectric());
    }

    @Test
    public void anOfflineDeviceOffersNoPasswordChange() {
        Activity page = open("9F0OFF00000E001", -1);
        // For the offline device, a click on the password row must start no activity at all.
        page.findViewById(R.id.device_settings_info_modify_psw).performClick();
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
