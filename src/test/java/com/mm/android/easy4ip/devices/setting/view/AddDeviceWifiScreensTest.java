/*
 * Drives the two Wi-Fi screens through Robolectric, each test signing in first so that
 * DeviceManager can return the camera by its serial. The first two tests build DevWifiListActivity
 * with the device as the "device" extra. One waits for the network list to fill and checks names
 * in it; the other sets "isEthernet" and quits through the title's right-hand action, the confirm
 * dialog and the finish. The third builds OfflineWifiConfigActivity with only "devSN" and waits in
 * two stages: first for DeviceSettingFragment in the setup container, then for that fragment's
 * network list to get an adapter.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.adddevices.softap.DeviceSettingFragment;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two Wi-Fi screens of the settings that lean on the add-device flow. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceWifiScreensTest {
    /**
     * The one serial every test here passes on, looked up through getDeviceBySN for the "device"
     * extra or handed over as "devSN".
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6";

    @Test
    public void theWifiListShowsTheNetworksTheCameraSees() throws Exception {
        StandIns.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevWifiListActivity.class)
                .putExtra("device", DeviceManager.getInstance().getDeviceBySN(CAMERA));
        Activity activity = Robolectric.buildActivity(DevWifiListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.device_settings_wifi_list);
        // The list fills after setup, so the rows are only read once the adapter reports at least
        // one; reading straight after setup could see a count of zero.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Each name is followed by a space, so contains("Office ") cannot match on a name that
        // merely starts with it: "Office2" is appended as "Office2 ", which holds no "Office ".
        StringBuilder ssids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ssids.append(((WlanInfo) list.getAdapter().getItem(i)).getWlanSSID()).append(' ');
        }
        // The joined names are also the failure message, so a miss shows every network that was
        // listed.
        assertTrue(ssids.toString(), ssids.toString().contains("Office ") && ssids.toString().contains("Guest "));
    }

    @Test
    public void quittingTheEthernetWifiSetupCancelsAndCloses() throws Exception {
        StandIns.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevWifiListActivity.class)
                .putExtra("device", DeviceManager.getInstance().getDeviceBySN(CAMERA)).putExtra("isEthernet", true);
        Activity activity = Robolectric.buildActivity(DevWifiListActivity.class, intent).setup().get();
        ((DevWifiListActivity) activity).onTitleRightClicked();
        // Quitting asks first: the dialog is confirmed and the test then waits for the activity to
        // finish, which is the whole check, since no assertion follows.
        SettingsTestSetup.confirmDialog();
        SettingsTestSetup.waitFinished(activity);
    }

    @Test
    public void offlineWifiConfigFindsTheCameraAndListsItsNetworks() throws Exception {
        StandIns.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineWifiConfigActivity.class).putExtra("devSN", CAMERA);
        final FragmentActivity activity = Robolectric.buildActivity(OfflineWifiConfigActivity.class, intent).setup().get();
        // Fragment commits are queued, so pending transactions are run on each check; without
        // that, findFragmentById could keep missing a fragment that is committed but not yet
        // added.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                activity.getSupportFragmentManager().executePendingTransactions();
                return activity.getSupportFragmentManager().findFragmentById(R.id.add_device_setup) instanceof DeviceSettingFragment;
            }
        });
        // The fragment's list view can exist before its adapter is set, so the adapter is awaited
        // as not null before anything is counted.
        final ListView list = (ListView) activity.findViewById(R.id.add_device_wlan_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Three rows, with "Office" at index 1; the items on this screen compare equal to plain
        // strings, unlike the WlanInfo rows of the first screen.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Office", list.getAdapter().getItem(1));
    }
}
