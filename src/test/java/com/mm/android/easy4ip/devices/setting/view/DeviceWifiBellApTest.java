/*
 * Drives the device settings screens under Robolectric for Wi-Fi joining, doorbell ring files,
 * chime linking, abandoned chime edits and gateway accessories. Each test first signs in through
 * StandIns, sometimes with an edited copy of the StandIns.DATA JSON written to a temp file.
 * Robolectric records started activities but does not launch them, so the tests take each started
 * intent from the shadow, build the next activity themselves, and hand results back with
 * receiveResult. Outcomes are checked on screen and again at the source: the camera's WLan config
 * read through INetSDK, or the backend read through CloudApi.call.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: a device's Wi-Fi, chimes linked to a doorbell, a gateway's accessories. */
@RunWith(RobolectricTestRunner.class)
public class DeviceWifiBellApTest {
    /**
     * Serials the tests address: CAMERA for Wi-Fi, DOORBELL and CHIME for linking and rings,
     * GATEWAY for its accessory AP01; BACK_DOORBELL exists only in the edited data one test
     * writes.
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6";
    private static final String DOORBELL = "6C0DB000000B001";
    private static final String BACK_DOORBELL = "6C0DB000000B009";
    private static final String CHIME = "6C0CH000000B002";
    private static final String GATEWAY = "7D0GW0000000C01";

    /** The network the camera is on, as the device stand-in holds it. */
    private static String currentSsid() {
        // Reads the configuration from the device over loopback on the port DeviceStore holds for
        // CAMERA, not through the app, so asserts see what the device really stores.
        long handle = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(CAMERA), "admin", "admin123", 0, "", null, 0);
        CFG_NETAPP_WLAN cfg = new CFG_NETAPP_WLAN();
        INetSDK.GetNewDevConfig(handle, "WLan", -1, cfg, 3000);
        // Only the first WLan entry's SSID is read, turned from its byte buffer into a String.
        return ClickUtil.bytesToString(cfg.stuWlanInfo[0].szSSID);
    }

    /** The password screen as the Wi-Fi list opens it for the secured network "Office". */
    private Activity joinOffice(String password) throws Exception {
        // Builds the record the Wi-Fi list would pass; the auth mode and encryption values are set
        // as numbers and not read by the test itself.
        WlanInfo office = new WlanInfo();
        office.setWlanSSID("Office");
        office.setWlanAuthMode(7);
        office.setWlanEncrAlgr(4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevWifiPwdActivity.class)
                .putExtra("wlanInfo", office).putExtra("device", DeviceManager.getInstance().getDeviceBySN(CAMERA));
        // setup() runs the create, start and resume steps so the password field and title buttons
        // exist before they are used.
        Activity activity = Robolectric.buildActivity(DevWifiPwdActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.device_settings_wifi_pwd)).setText(password);
        // The title bar's right button submits; callers then read the result code, toast and SSID
        // after SettingsTestSetup.waitFinished.
        activity.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(activity);
        return activity;
    }

    @Test
    public void joiningASecuredNetworkWithItsPasswordReachesIt() throws Exception {
        StandIns.signIn();
        // Checks the starting network first, so the later "Office" check shows that joining
        // changed it.
        assertEquals("HomeNet", currentSsid());
        Activity activity = joinOffice("office99");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The typed password comes back to the caller in the result intent under "ssidPassword".
        assertEquals("office99", shadowOf(activity).getResultIntent().getStringExtra("ssidPassword"));
        assertEquals("Office", currentSsid());
    }

    @Test
    public void aWrongWifiPasswordIsReported() throws Exception {
        StandIns.signIn();
        Activity activity = joinOffice("wrong");
        // Only asks that the result is not OK, leaving the exact failure code open.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.device_settings_wifi_config_save_failed), ShadowToast.getTextOfLatestToast());
        // The device must still be on the network it started on.
        assertEquals("HomeNet", currentSsid());
    }

    /** The doorbell's settings page, its chime-box row tapped: the ring file page once it shows the device's sound. */
    private static Activity ringFilePage(String sn) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("devSN", sn);
        Activity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        // Lets the settings page run its queued loading for a second before its chime-box row is
        // tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settings.findViewById(R.id.doorbell_chimebox_setting).performClick();
        // The tap only records an intent, so the ring file page is built here from it.
        final Activity page = Robolectric.buildActivity(DoorBellSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // A checked radio button means the page has loaded and marked the device's current sound.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((RadioGroup) page.findViewById(R.id.group)).getCheckedRadioButtonId() != View.NO_ID;
            }
        });
        return page;
    }

    /** A second DB10 doorbell's page marks its own ring file, not the one saved for the first doorbell. */
    @Test
    public void aRingFileSavedForOneDoorbellIsNotMarkedForAnother() throws Exception {
        // Builds a second doorbell from the first one's fixture entry before signing in with the
        // edited data.
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(StandIns.DATA.toPath()), "UTF-8"));
        JSONArray devices = data.getJSONArray("devices");
        JSONObject back = null;
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("deviceId").equals(DOORBELL)) {
                // The copy is parsed from the entry's text, so it shares no objects with the
                // original and the puts below leave the first doorbell unchanged.
                back = new JSONObject(devices.getJSONObject(i).toString());
            }
        }
        // The new doorbell gets its own serial and name and an empty cloudRecords list.
        devices.put(back.put("deviceId", BACK_DOORBELL).put("name", "Back door").put("cloudRecords", new JSONArray()));
        java.io.File file = java.io.File.createTempFile("doorbells", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        StandIns.signIn(file);
        final Activity first = ringFilePage(DOORBELL);
        // Picks row 2 on the first doorbell's page and saves it; the success toast marks the save
        // as done.
        shadowOf((ListView) first.findViewById(R.id.record_file_list)).performItemClick(2);
        first.findViewById(R.id.submit).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ListView rows = (ListView) ringFilePage(BACK_DOORBELL).findViewById(R.id.record_file_list);
        // On the back doorbell's page row 0 must carry the select marker, showing its own sound
        // and not the row 2 saved for the other doorbell.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.record_time_select).getVisibility());
    }

    @Test
    public void aChimeIsLinkedToTheDoorbellAndListed() throws Exception {
        StandIns.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConnectBellActivity.class).putExtra("devSN", DOORBELL);
        Activity connect = Robolectric.buildActivity(ConnectBellActivity.class, open).setup().get();
        final ListView bells = (ListView) connect.findViewById(R.id.doorbell_bells_list);
        // Runs queued main-thread work and pauses briefly before the add button is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        connect.findViewById(R.id.doorbell_add_bells).performClick();
        // The add page is started for a result, so its intent is kept for receiveResult below.
        Intent addIntent = shadowOf(connect).getNextStartedActivityForResult().intent;
        Activity add = Robolectric.buildActivity(AddBellActivity.class, addIntent).setup().get();
        final ListView chimes = (ListView) add.findViewById(R.id.add_bell_list);
        // The add page must list exactly one chime, the only one available to link.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return chimes.getAdapter() != null && chimes.getAdapter().getCount() == 1;
            }
        });
        chimes.setItemChecked(0, true);
        add.findViewById(R.id.title_right).performClick();
        // Hands the add page's result back to the connect page by hand, as Robolectric does not
        // deliver it.
        shadowOf(connect).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // Polls the backend until the doorbell has one linked bell; then the connect page's own
        // list must show one row too.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return CloudApi.call("device.bell.List", 10000, "deviceId", DOORBELL).getJSONArray("bells").length() == 1;
            }
        });
        assertEquals(1, bells.getAdapter().getCount());

        // Checks the link from the chime's side: its related-doorbell list holds one String item,
        // the doorbell's name "Front door".
        Intent relate = new Intent(RuntimeEnvironment.getApplication(), Relate2BellActivity.class).putExtra("devSN", CHIME);
        Activity doorbells = Robolectric.buildActivity(Relate2BellActivity.class, relate).setup().get();
        final ListView list = (ListView) doorbells.findViewById(R.id.relative_bell_lv);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("Front door", list.getAdapter().getItem(0));
    }

    /** SET-15: a chime volume picked and then dropped at the save prompt is not kept, and the page closes. */
    @Test
    public void aVolumeLeftUnsavedIsDroppedAtTheSavePrompt() throws Exception {
        StandIns.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BellVolumeSettingActivity.class).putExtra("devSN", CHIME);
        final Activity volume = Robolectric.buildActivity(BellVolumeSettingActivity.class, open).setup().get();
        // The medium icon being selected shows that the chime's volume has loaded before low is
        // tapped.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return volume.findViewById(R.id.volume_medium_iv).isSelected();
            }
        });
        volume.findViewById(R.id.volume_low_rl).performClick();
        leaveUnsaved(volume);
        // Read from the backend, since the page is already closing; 60 is the value that must
        // remain after low is abandoned.
        assertEquals(60, CloudApi.call("device.bell.GetVolume", 10000, "deviceId", CHIME).getInt("volume"));
    }

    /** SET-15: a ring picked for the doorbell's chimes and then dropped at the save prompt is not kept, and the page closes. */
    @Test
    public void aRingLeftUnsavedIsDroppedAtTheSavePrompt() throws Exception {
        StandIns.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConnectBellActivity.class).putExtra("devSN", DOORBELL);
        Activity connect = Robolectric.buildActivity(ConnectBellActivity.class, open).setup().get();
        connect.findViewById(R.id.doorbell_ring_config).performClick();
        // The ring config row only records an intent; the ring page is built from it.
        final Activity rings = Robolectric.buildActivity(RingConfigActivity.class, shadowOf(connect).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) rings.findViewById(R.id.doorbell_ring_config_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for all three rings to load before one is picked.
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // The row comes from getView with no recycled view and its layout is clicked directly, not
        // through a list item click.
        list.getAdapter().getView(2, null, list).findViewById(R.id.rings_list_rl).performClick();
        leaveUnsaved(rings);
        // The backend must still report ring 0, so the abandoned pick of row 2 never reached it.
        assertEquals(0, CloudApi.call("device.bell.GetRings", 10000, "deviceId", DOORBELL).getInt("ring"));
    }

    /** Back, then the save prompt's left button: the page closes. */
    private static void leaveUnsaved(Activity page) {
        // The back key goes straight to the page's onKeyDown, whose handler puts up the save
        // prompt that is read next.
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main-thread work the dismissal queued before checking that the page is
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /** The accessory's settings page, once it offers new firmware, its upgrade row tapped: the upgrade page. */
    private static Activity accessoryUpgradePage() throws Exception {
        // Opens the settings of accessory AP01 on GATEWAY.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApSettingsActivity.class)
                .putExtra("devSN", GATEWAY).putExtra("apSN", "AP01");
        final Activity settings = Robolectric.buildActivity(ApSettingsActivity.class, open).setup().get();
        // The upgrade icon turns visible only once the page knows of new firmware; until then
        // tapping the row would not open this path.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.findViewById(R.id.device_settings_ap_cloud_upgrade_icon).getVisibility() == View.VISIBLE;
            }
        });
        settings.findViewById(R.id.device_settings_ap_cloud_upgrade_rl).performClick();
        return Robolectric.buildActivity(CloudUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /** UPG-01: the accessory's page offers its new firmware; the upgrade page shows both versions and runs the upgrade. */
    @Test
    public void anAccessoryIsUpgradedFromItsPage() throws Exception {
        StandIns.signIn();
        final Activity page = accessoryUpgradePage();
        // The current and latest versions come from the fixture's accessory entry.
        assertEquals("1.0.0", ((TextView) page.findViewById(R.id.current_version)).getText().toString());
        assertEquals("1.1.0", ((TextView) page.findViewById(R.id.latest_version)).getText().toString());
        page.findViewById(R.id.upgrade).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll idles the main looper for a second so posted progress updates run
                // before upgrade_msg is checked.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return page.findViewById(R.id.upgrade_msg).getVisibility() == View.VISIBLE;
            }
        });
        // After the upgrade both the page and the backend must report 1.1.0 as current.
        assertEquals("1.1.0", ((TextView) page.findViewById(R.id.current_version)).getText().toString());
        assertEquals("1.1.0", CloudApi.call("device.ap.GetUpgradeInfo", 10000, "deviceId", GATEWAY, "apId", "AP01").getString("currentVersion"));
    }

    @Test
    public void anAccessoryIsRenamed() throws Exception {
        StandIns.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApSettingsActivity.class)
                .putExtra("devSN", GATEWAY).putExtra("apSN", "AP01");
        Activity settings = Robolectric.buildActivity(ApSettingsActivity.class, open).setup().get();
        // Renaming goes three pages deep: settings, then info, then the name editor, and the last
        // two are started for results.
        settings.findViewById(R.id.device_settings_ap_cover_layout).performClick();
        Intent infoIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity info = Robolectric.buildActivity(ApInfoActivity.class, infoIntent).setup().get();
        info.findViewById(R.id.device_settings_ap_info_name_ll).performClick();
        Intent renameIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity rename = Robolectric.buildActivity(ModifyDevChannelNameActivity.class, renameIntent).setup().get();
        ((EditText) rename.findViewById(R.id.common_edit_text_content)).setText("Landing sensor");
        rename.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(rename);
        // Passes the editor's own result code and intent back to the info page, which updates its
        // name label from them.
        shadowOf(info).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Landing sensor", ((TextView) info.findViewById(R.id.device_settings_ap_info_name)).getText().toString());
        // The new name must reach the local ApInfoManager record and the backend's first accessory
        // entry of the gateway.
        assertEquals("Landing sensor", ApInfoManager.getInstance().getApInfo(GATEWAY, "AP01").getApName());
        JSONArray devices = CloudApi.call("device.List", 10000).getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (GATEWAY.equals(d.getString("deviceId"))) {
                assertEquals("Landing sensor", d.getJSONArray("accessories").getJSONObject(0).getString("name"));
            }
        }
    }

    @Test
    public void theHomeListShowsAGatewaysAccessoriesAndOpensOne() throws Exception {
        // signIn returns the home activity, whose device list is read here.
        Activity home = StandIns.signIn();
        final android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) home.findViewById(R.id.home_device_list);
        // Measures with no size limits, then lays out 20000 pixels tall so every device row is
        // created as a child of the list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        android.support.v7.widget.RecyclerView grid = null;
        // Keeps the last row whose accessory grid has an adapter, which is taken to be the
        // gateway's row.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) list.getChildAt(i).findViewById(R.id.rv_ap_list_rv);
            if (rv.getAdapter() != null) {
                grid = rv;
            }
        }
        assertEquals(4, grid.getAdapter().getItemCount()); // its three accessories and the add tile
        grid.measure(0, 0);
        // Lays the grid out so its first tile exists, then taps that tile's image.
        grid.layout(0, 0, 1080, 400);
        grid.getChildAt(0).findViewById(R.id.iv_ap).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The tap must start the accessory settings page for AP01.
        assertEquals(ApSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AP01", next.getStringExtra("apSN"));
    }

    /** An accessory on 1.9.0 offered 1.10.0: the upgrade page offers it. */
    @Test
    public void anAccessorysTwoDigitVersionIsOffered() throws Exception {
        JSONObject data = new JSONObject(new String(java.nio.file.Files.readAllBytes(StandIns.DATA.toPath()), "UTF-8"));
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getString("deviceId").equals(GATEWAY)) {
                // Gives the gateway's first accessory a current version of 1.9.0 and an offered
                // version of 1.10.0.
                devices.getJSONObject(i).getJSONArray("accessories").getJSONObject(0).put("version", "1.9.0").put("upgradeVersion", "1.10.0");
            }
        }
        java.io.File file = java.io.File.createTempFile("accessory", ".json");
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        StandIns.signIn(file);
        Activity page = accessoryUpgradePage();
        // Compared as plain text, "1.10.0" sorts below "1.9.0" because '1' is less than '9' at the
        // third character; numerically 10 is above 9, and the page must show 1.10.0 and keep the
        // upgrade button visible.
        assertEquals("1.10.0", ((TextView) page.findViewById(R.id.latest_version)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.upgrade).getVisibility());
    }
}
