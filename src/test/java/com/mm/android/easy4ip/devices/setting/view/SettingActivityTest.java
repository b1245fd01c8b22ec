/*
 * Exercises the settings page as it is reached from the launcher's home list. setUp signs in and
 * keeps the launcher; open finds a device's row by its stored name, long-presses it and builds the
 * page from the intent the launcher recorded. Tests tap rows through click, which first lets the
 * page's time guard lapse. They then check either the next started activity or the effect on the
 * device or the cloud, polling with StandIns.waitFor because those answers arrive asynchronously.
 * Device state is read back through an SDK login on the loopback address at the serial's port, and
 * cloud state through CloudApi calls.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.encryption.EncryptionPasswordActivity;
import com.mm.android.easy4ip.devices.setting.view.encryption.VideoEncryptionActivity;
import com.mm.android.easy4ip.share.views.motionareaview.MotionAreaRingView;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D-setpres SET-01..09 (C2-01..04): the settings page, opened by a long press on a device of the home list. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";
    private static final String CHIME = "6C0CH000000B002";
    /**
     * Reassigned by the siren test after it signs in with altered data, so open and homeCount read
     * the home list of the latest sign-in.
     */
    private Activity launcher;

    @Before
    public void setUp() throws Exception {
        launcher = StandIns.signIn();
    }

    /**
     * An adapter not yet set counts as zero rows, so a count can be taken before the list has
     * loaded.
     */
    private int homeCount() {
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.home_device_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Long-presses the home row of the device and starts the page it opens. */
    private ActivityController<SettingActivity> open(String sn) {
        RecyclerView list = (RecyclerView) launcher.findViewById(R.id.home_device_list);
        // A RecyclerView creates row views only when laid out. Measuring it 1080 pixels wide and
        // up to 100000 tall, then laying it out at that size, makes every row a child the loop
        // below can reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
        // Rows are matched by displayed name, so the name held in DeviceManager must equal the
        // row's text. A serial unknown to DeviceManager throws a NullPointerException here.
        String name = DeviceManager.getInstance().getDeviceBySN(sn).getDeviceName();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                // Every row whose name matches is long-pressed, so two devices sharing a name
                // would each start a page.
                row.performLongClick();
            }
        }
        // The long press only records the start on the launcher. These checks confirm it targets
        // the settings page and carries the serial as "devSN", and the page is then built from
        // that same intent.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("devSN"));
        return Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    /** Taps a view as a user does, after the page's double-tap guard has passed. */
    private static void click(View v) {
        // Advances the main looper's clock by one second and runs the tasks due by then, so a tap
        // that follows an earlier one on the same page is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.performClick();
    }

    private static String started(Activity page) {
        // Takes the page's next started intent off Robolectric's record. If nothing was started it
        // is null, and the test fails with a NullPointerException rather than an assertion.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    private static JSONObject cloudDevice(String sn) throws Exception {
        // Scans the cloud's device list for the serial and returns null when it is absent, which
        // the deletion tests use to show the device is gone.
        JSONArray list = CloudApi.call("device.List", 10000).getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            if (sn.equals(list.getJSONObject(i).getString("deviceId"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void theRowsOpenTheDevicesOtherPages() {
        Activity page = open(SN).get();
        assertEquals("Living room", ((TextView) page.findViewById(R.id.device_settings_device_name)).getText().toString());
        // Each tap is checked immediately, so each started() call sees the start made by the row
        // just tapped.
        click(page.findViewById(R.id.device_settings_share));
        assertEquals(ShareListActivity.class.getName(), started(page));
        click(page.findViewById(R.id.device_settings_storage_state));
        assertEquals(StoreStatusActivity.class.getName(), started(page));
        click(page.findViewById(R.id.device_settings_storage_safe));
        assertEquals(VideoEncryptionActivity.class.getName(), started(page));
        click(page.findViewById(R.id.device_settings_time_zone_config));
        assertEquals(TimeZoneConfigActivity.class.getName(), started(page));
        // The cover row's intent is also checked for the serial it carries.
        click(page.findViewById(R.id.device_settings_cover_name));
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(SN, info.getStringExtra("devSN"));
    }

    @Test
    public void theHubsSettingsOpenItsVideoEncryption() {
        Activity page = open("7D0GW0000000C01").get();
        // The storage-safe row is visible for this serial too and opens the same encryption page
        // as on the camera.
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_settings_storage_safe).getVisibility());
        click(page.findViewById(R.id.device_settings_storage_safe));
        assertEquals(VideoEncryptionActivity.class.getName(), started(page));
    }

    /** A device renamed from its settings' info page shows its new name on the launcher at once. */
    @Test
    public void aRenameShowsOnTheLauncherAtOnce() throws Exception {
        Activity page = open(SN).get();
        click(page.findViewById(R.id.device_settings_cover_name));
        // Each step builds the next page from the intent the previous page recorded, since
        // Robolectric does not launch activities itself. The rename page is started for a result,
        // hence getNextStartedActivityForResult.
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        click(info.findViewById(R.id.device_settings_info_device_name));
        Activity rename = Robolectric.buildActivity(ModifyDevChannelNameActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        ((android.widget.EditText) rename.findViewById(R.id.common_edit_text_content)).setText("Lounge");
        // The title's right button saves the name, after which the test waits for the rename page
        // to finish.
        rename.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(rename);
        // The list is measured and laid out again on every poll because a refreshed adapter only
        // reaches the child views after a new layout. Row 0 is checked, so this serial must be the
        // list's first row.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) launcher.findViewById(R.id.home_device_list);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
                list.layout(0, 0, 1080, 100000);
                return "Lounge".equals(((TextView) list.getChildAt(0).findViewById(R.id.device_name)).getText().toString());
            }
        });
    }

    /** SET-15, C2-18: a DB11 doorbell (type H) shows the connect-bell and door-station motion rows, which open their pages; its motion page shows the device's three regions. */
    @Test
    public void aDb11DoorbellShowsTheConnectBellAndMotionRows() throws Exception {
        Activity page = open("6C0DB000000B003").get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_settings_connect_bell).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.vto_motion_detect).getVisibility());
        click(page.findViewById(R.id.device_settings_connect_bell));
        assertEquals(ConnectBellActivity.class.getName(), started(page));
        click(page.findViewById(R.id.vto_motion_detect));
        Intent motion = shadowOf(page).getNextStartedActivity();
        assertEquals(VTOMotionActivity.class.getName(), motion.getComponent().getClassName());
        Activity regions = Robolectric.buildActivity(VTOMotionActivity.class, motion).setup().get();
        final SeekBar range = (SeekBar) regions.findViewById(R.id.motion_range);
        // The motion page fills its views asynchronously. The seek bar reaching 50 marks that the
        // load has landed, after which the ring view's state list is expected to hold three
        // regions.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return range.getProgress() == 50;
            }
        });
        assertEquals(3, ((MotionAreaRingView) regions.findViewById(R.id.motion_view)).getStates().size());
    }

    /** SET-11: the settings of a sleeping battery camera (type D) wake it, and it then takes a login. */
    @Test
    public void aSleepingCamerasSettingsWakeIt() throws Exception {
        final String shed = "6C0BC000000B004";
        final int port = DeviceStore.getPort(shed);
        // A zero handle means the login failed, so before the settings page opens the device takes
        // no login.
        assertEquals(0, INetSDK.LoginEx2("127.0.0.1", port, "admin", "shed1234", 0, "", null, 0));
        // The returned page is not used; opening it is what the later logins wait on.
        open(shed);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Logs in repeatedly until one attempt returns a non-zero handle.
                return INetSDK.LoginEx2("127.0.0.1", port, "admin", "shed1234", 0, "", null, 0) != 0;
            }
        });
    }

    @Test
    public void theFlipSwitchWritesTheDevicesVideoInOptions() throws Exception {
        final Activity page = open(SN).get();
        final View flip = page.findViewById(R.id.device_settings_video_flip_icon);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flip.isEnabled();
            }
        });
        click(flip);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return flip.isSelected();
            }
        });
        // Once the switch shows selected, the test logs into the device directly and reads channel
        // 0's VideoInOptions into a fresh object to see what the page wrote.
        long handle = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(SN), "admin", "admin123", 0, "", null, 0);
        CFG_VIDEO_IN_OPTIONS options = new CFG_VIDEO_IN_OPTIONS();
        INetSDK.GetNewDevConfig(handle, "VideoInOptions", 0, options, 3000);
        assertTrue(options.bFlip);

        // a second tap is answered too (the page reuses its result subscriber)
        click(flip);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !flip.isSelected();
            }
        });
        // Reads through the same handle into the same object, so bFlip now reflects the second
        // write.
        INetSDK.GetNewDevConfig(handle, "VideoInOptions", 0, options, 3000);
        assertFalse(options.bFlip);
    }

    @Test
    public void smartTrackingShowsForACapableChannelAndItsSwitchIsKept() throws Exception {
        final Activity page = open(SN).get();
        final View row = page.findViewById(R.id.device_settings_intelligent_tracking_layout);
        // Polled because the row's visibility is settled only after the page has opened.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row.getVisibility() == View.VISIBLE;
            }
        });
        final View icon = page.findViewById(R.id.device_settings_intelligent_tracking);
        click(icon);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return icon.isSelected();
            }
        });
        // The switch's value is read back from the cloud's record of channel 0, under configs and
        // smarttrack.
        assertTrue(cloudDevice(SN).getJSONArray("channels").getJSONObject(0).getJSONObject("configs").getBoolean("smarttrack"));
    }

    @Test
    public void anAvailableUpgradeIsShownAndOpensTheUpgradePage() throws Exception {
        final Activity page = open(SN).get();
        final View dot = page.findViewById(R.id.device_settings_cloud_upgrade_icon);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        click(page.findViewById(R.id.device_settings_cloud_upgrade));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CloudUpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The "deviecVersion" extra carries the version object, and its upgrade version must be
        // the one offered for this serial.
        assertEquals("2.1.0", ((com.mm.android.logic.params.DeviceVersion) next.getSerializableExtra("deviecVersion")).getUpgradeVersion());
    }

    /** SET-04: a camera that pairs accessories, with a siren among them, shows the sound-light alarm switch, which the cloud keeps. */
    @Test
    public void aSirenAccessorysSwitchTurnsTheSoundLightAlarmOn() throws Exception {
        // Builds a private copy of the sign-in data: the first device gains the "AGW" ability and
        // an online accessory of type alarmbell. The copy is written to a temp file and used for a
        // fresh sign-in.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(StandIns.DATA.toPath()), "UTF-8"));
        JSONObject camera = data.getJSONArray("devices").getJSONObject(0);
        camera.getJSONArray("abilities").put("AGW");
        camera.getJSONArray("accessories").put(new JSONObject().put("id", "AP09").put("type", "alarmbell").put("name", "Siren").put("online", true));
        File file = File.createTempFile("siren", ".json");
        Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        // The launcher is replaced so that open searches the home list built from the altered
        // data. The first device of the data must be SN for open(SN) to show the change.
        launcher = StandIns.signIn(file);
        Activity page = open(SN).get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_settings_audible_visual_alarm_layout).getVisibility());
        final View siren = page.findViewById(R.id.device_settings_audible_visual_icon);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return siren.isEnabled(); // its state read
            }
        });
        // The switch starts off, so the tap below turns it on.
        assertFalse(siren.isSelected());
        click(siren);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return siren.isSelected();
            }
        });
        // The cloud's sound-light switch for the serial must now report enabled.
        assertTrue(CloudApi.call("device.GetLightSwitch", 10000, "deviceId", SN, "mode", "", "type", "sound-light").getBoolean("enable"));
    }

    @Test
    public void rebootAsksAndThenRestartsTheDevice() throws Exception {
        Activity page = open(SN).get();
        click(page.findViewById(R.id.device_settings_reboot_dev));
        // Reboot asks first, and confirming the dialog sends the request.
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // optInt gives 0 while the cloud record has no reboots field, so the wait ends
                // only once exactly one reboot is counted.
                return cloudDevice(SN).optInt("reboots") == 1;
            }
        });
    }

    @Test
    public void deletingTheDeviceRemovesItAndTheHomeListReloads() throws Exception {
        // Counted before the page opens, so the drop by one can be checked after the home list
        // reloads.
        final int before = homeCount();
        final Activity page = open(SN).get();
        click(page.findViewById(R.id.device_settings_delete_dev));
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing() && homeCount() == before - 1;
            }
        });
        // The device must be gone both from the cloud list and from the local DeviceManager.
        assertNull(cloudDevice(SN));
        assertNull(DeviceManager.getInstance().getDeviceBySN(SN));
    }

    @Test
    public void aSharedDeviceIsGivenBackInsteadOfDeleted() throws Exception {
        final Activity page = open("8E0SH0000000D01").get();
        // A shared device shows its own scroll view, whose give-back row is tapped in place of
        // delete.
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_settings_shared_scrollview).getVisibility());
        click(page.findViewById(R.id.device_settings_delete_shared_dev));
        SettingsTestSetup.confirmDialog();
        SettingsTestSetup.waitFinished(page);
        // Giving the device back removes it from the cloud list and from DeviceManager, as a
        // delete does.
        assertNull(cloudDevice("8E0SH0000000D01"));
        assertNull(DeviceManager.getInstance().getDeviceBySN("8E0SH0000000D01"));
    }

    @Test
    public void eachResumeReadsTheDeviceAgain() throws Exception {
        ActivityController<SettingActivity> page = open(SN);
        // The name is changed on the cloud directly, outside the page, so only a fresh read on
        // resume can bring it into DeviceManager.
        CloudApi.call("device.ModifyName", 10000, "deviceId", SN, "channelId", -1, "name", "Lounge");
        page.pause().resume();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Lounge".equals(DeviceManager.getInstance().getDeviceBySN(SN).getDeviceName());
            }
        });
    }

    @Test
    public void aSharedDeviceShowsItsCodeButNoSettings() {
        Activity page = open("8E0SH0000000D01").get();
        // The device-settings scroll view is gone for a shared device.
        assertEquals(View.GONE, page.findViewById(R.id.device_settings_scrollview).getVisibility());
        click(page.findViewById(R.id.device_settings_info_serial_sn_img_shared));
        // The dialog opened by the shared serial icon shows the serial itself as its message.
        assertEquals("8E0SH0000000D01", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anOfflineDeviceHidesItsDeviceSettings() {
        Activity page = open("9F0OFF00000E001").get();
        // The reboot and storage rows are hidden, yet the page stays open.
        assertEquals(View.GONE, page.findViewById(R.id.device_settings_reboot_dev).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.device_settings_storage_state).getVisibility());
        assertFalse(page.isFinishing());
    }

    /** ENC-01: the key page takes the 6 characters that the key dialogs take, so a longer key is refused. */
    @Test
    public void theEncryptionKeyPageRefusesAKeyTheKeyDialogCannotTake() throws Exception {
        Activity page = open(SN).get();
        click(page.findViewById(R.id.device_settings_storage_safe));
        Activity encryption = Robolectric.buildActivity(VideoEncryptionActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Tapping the encryption switch asks for confirmation. Afterward the looper is idled so
        // the key page's start for a result is recorded before it is read.
        click(encryption.findViewById(R.id.video_encryption_img));
        SettingsTestSetup.confirmDialog();
        shadowOf(Looper.getMainLooper()).idle();
        Activity password = Robolectric.buildActivity(EncryptionPasswordActivity.class,
                shadowOf(encryption).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) password.findViewById(R.id.encryption_password_new)).setText("Kit4321");
        ((TextView) password.findViewById(R.id.encryption_password_again)).setText("Kit4321");
        // "Kit4321" is 7 characters, one more than the 6 the key dialogs take, so saving shows the
        // rule toast and the page stays open.
        password.findViewById(R.id.encryption_password_save).performClick();
        assertEquals(password.getString(R.string.dev_encryption_password_rule), ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
    }

    /** A chime's page (the settings page's section row opens it) offers the chime's firmware and opens the upgrade page with it. */
    @Test
    public void aChimesUpgradeRowOpensTheUpgradePage() throws Exception {
        Activity page = open(CHIME).get();
        // On a chime's page the section row opens BellSettingActivity, whose own upgrade row is
        // tested here.
        click(page.findViewById(R.id.device_settings_section_config));
        final Activity bell = Robolectric.buildActivity(BellSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        final View dot = bell.findViewById(R.id.bell_settings_cloud_upgrade_icon);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        click(bell.findViewById(R.id.bell_settings_cloud_upgrade));
        // The upgrade page is started asynchronously after the tap. The test therefore peeks
        // without consuming until a start is recorded, then takes it off the record.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(bell).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(bell).getNextStartedActivity();
        assertEquals(CloudUpgradeActivity.class.getName(), next.getComponent().getClassName());
        // The chime's offered firmware arrives in the same "deviecVersion" extra that the camera
        // test reads.
        assertEquals("1.1.0", ((com.mm.android.logic.params.DeviceVersion) next.getSerializableExtra("deviecVersion")).getUpgradeVersion());
    }
}
