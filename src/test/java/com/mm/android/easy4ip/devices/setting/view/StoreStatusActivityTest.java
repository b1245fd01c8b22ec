/*
 * Opens the storage page directly with the "devSN" extra and checks what it shows and what it
 * writes. The format test passes through DiskVerifyActivity, started for a result, and hands that
 * result back by hand. The other tests compare the cloud-recording state text with the strategy
 * the cloud stores.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.CloudApi;
import com.mm.android.qcw1000.R;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** C2-17: the storage page (opened with "devSN", as the settings page's storage row does). */
@RunWith(RobolectricTestRunner.class)
public class StoreStatusActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    private static Activity open(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreStatusActivity.class).putExtra("devSN", sn);
        // setup() runs create, start and resume before any view is read.
        return Robolectric.buildActivity(StoreStatusActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheCardAndFormatsItAfterThePasswordCheck() throws Exception {
        Activity page = open(SN);
        final TextView used = (TextView) page.findViewById(R.id.device_setting_disk_used);
        // The used-space text is empty until the card's figures arrive, so non-empty text marks
        // the end of the load.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return used.getText().length() > 0;
            }
        });
        // the device's 16 GB card (from the data) holding its three records of 64 MB
        assertEquals("0.19GB", used.getText().toString());
        // Three records of 64 MB make 192 MB, about 0.19 GB used, which leaves about 15.81 GB of
        // the 16 GB card free.
        assertEquals("15.81GB", ((TextView) page.findViewById(R.id.device_setting_disk_free)).getText().toString());

        page.findViewById(R.id.device_settings_format_disk).performClick();
        // The format button starts the password check for a result, and 145 is the request code
        // the page uses for it.
        ShadowActivity.IntentForResult verify = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(145, verify.requestCode);
        Activity check = Robolectric.buildActivity(DiskVerifyActivity.class, verify.intent).setup().get();
        ((TextView) check.findViewById(R.id.device_settings_disk_verify_dev_pwd)).setText("admin123");
        // Saving the check with the device password lets the check page finish with its result
        // code.
        check.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(check);
        // Robolectric does not route results between activities, so the check's result code is
        // handed to the storage page here. After the format the card reads as fully free: 0.00GB
        // used and 16.00GB free.
        shadowOf(page).receiveResult(verify.intent, shadowOf(check).getResultCode(), null);
        assertEquals("0.00GB", used.getText().toString());
        assertEquals("16.00GB", ((TextView) page.findViewById(R.id.device_setting_disk_free)).getText().toString());
    }

    @Test
    public void theCloudRecordingSwitchIsKeptByTheCloud() throws Exception {
        Activity page = open(SN);
        final TextView state = (TextView) page.findViewById(R.id.device_settings_device_record_plan_state);
        final String on = page.getString(R.string.device_setting_cloud_on);
        // Waits for the on text, which shows the cloud-recording state was read as on.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return on.equals(state.getText().toString());
            }
        });
        // Tapping the switch turns cloud recording off, and the cloud's strategy for channel 0
        // must then say so.
        page.findViewById(R.id.device_settings_device_storage_cb).performClick();
        final String off = page.getString(R.string.device_setting_cloud_off);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return off.equals(state.getText().toString());
            }
        });
        assertFalse(CloudApi.call("device.GetStorageStrategy", 10000, "deviceId", SN, "channelId", 0).getBoolean("cloudRecord"));
    }

    @Test
    public void aChannelWithoutCloudStorageShowsItIsNotOpen() throws Exception {
        final Activity page = open("7D0GW0000000C01");
        // For this serial the page shows the not-open toast and the off text without any switch
        // being tapped.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.device_setting_cloud_not_open).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(page.getString(R.string.device_setting_cloud_off),
                ((TextView) page.findViewById(R.id.device_settings_device_record_plan_state)).getText().toString());
    }
}
