/*
 * Exercises CloudUpgradeActivity, built with a DeviceVersion from version whose offered upgrade is
 * fixed, so the build argument alone decides whether an upgrade is offered. The upgrade tests
 * click the upgrade button and then call assertUpgradeDone. It moves the main looper's clock one
 * second per check until the end message shows, then requires the success text. CloudApi.call is
 * used directly too: once to check that the device is idle afterwards, and once to read the status
 * in the screen's place, so the upgrade advances between two of the screen's own reads.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.params.DeviceVersion;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CloudUpgradeActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * The device runs 2.0.0 with the given build and is offered 2.1.0 with a fixed build; passing
     * that same build string makes the device up to date, as anUpToDateDeviceOffersNoUpgrade does.
     */
    private static DeviceVersion version(String build) {
        DeviceVersion v = new DeviceVersion();
        v.setSWVersion("2.0.0");
        v.setSoftBuild(build);
        v.setUpgradeVersion("2.1.0");
        v.setUpgradeBuild("2024-05-01 00:00:00");
        v.setUpgradeDescription("");
        return v;
    }

    private Activity open(DeviceVersion v) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudUpgradeActivity.class)
                .putExtra("devSN", SN).putExtra("deviecVersion", v);
        return Robolectric.buildActivity(CloudUpgradeActivity.class, intent).setup().get();
    }

    /** Waits, moving the app's clock a second a time, for the upgrade's end message, which must be success. */
    private static void assertUpgradeDone(final Activity activity) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each check moves the clock by one second and runs whatever on the main looper
                // falls due in it; without this, work posted with a delay would never run and the
                // wait would not end.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return activity.findViewById(R.id.upgrade_msg).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(activity.getString(R.string.device_settings_cloud_upgrade_success),
                ((TextView) activity.findViewById(R.id.upgrade_msg)).getText().toString());
    }

    /** The state is read every second of the app's clock, which the wait moves on. */
    @Test
    public void anUpgradeRunsToDoneAgainstTheCloud() throws Exception {
        final Activity activity = open(version("2024-01-01 00:00:00"));
        activity.findViewById(R.id.upgrade).performClick();
        assertUpgradeDone(activity);
        // After success the screen shows 2.1.0 as the current version, and the cloud reports the
        // device as "idle", so a finished upgrade leaves no running state behind.
        assertEquals("2.1.0", ((TextView) activity.findViewById(R.id.current_version)).getText().toString());
        assertEquals("idle", CloudApi.call("device.UpgradeStatus", 10000, "deviceId", SN, "target", "").getString("status"));
    }

    @Test
    public void anUpToDateDeviceOffersNoUpgrade() throws Exception {
        Activity activity = open(version("2024-05-01 00:00:00"));
        // With the current build equal to the upgrade build, the upgrade button is GONE and the
        // message says there is no new version.
        assertEquals(View.GONE, activity.findViewById(R.id.upgrade).getVisibility());
        assertEquals(activity.getString(R.string.device_settings_cloud_upgrade_no_version),
                ((TextView) activity.findViewById(R.id.upgrade_msg)).getText().toString());
    }

    /** The upgrade runs past its last step (upgrading 100) between two reads; the device is then idle. */
    @Test
    public void anUpgradeSeenOnlyOnceIdleIsDone() throws Exception {
        final Activity activity = open(version("2024-01-01 00:00:00"));
        activity.findViewById(R.id.upgrade).performClick();
        final TextView progress = (TextView) activity.findViewById(R.id.progress_text);
        // A progress text ending in "%" marks the screen's first read; the loop below then takes
        // the remaining steps out of the screen's sight.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getText().toString().endsWith("%"); // the first read, downloading 0
            }
        });
        // After these five direct reads, the screen's next read finds the device idle without ever
        // having seen upgrading 100; it must still report success, not failure.
        for (int i = 0; i < 5; i++) { // downloading 50, 100, upgrading 0, 50, 100: read elsewhere
            CloudApi.call("device.UpgradeStatus", 10000, "deviceId", SN, "target", "");
        }
        assertUpgradeDone(activity);
    }
}
