/*
 * Tests of the device-adding flow, each starting from a signed-in launcher through StandIns.signIn
 * and AddDeviceFlow, then stepping through the fragments shown in the add_device_setup container.
 * They cover the wired path (serial, device password, Wi-Fi picked from the camera's scan list,
 * name), serials and Wi-Fi passwords refused with a toast, the titles screens set on the host, the
 * quit dialog, the doorbell type tile, smart config driven by the phone's current Wi-Fi, and the
 * host being recreated mid-flow. Results are checked on screen, in AddDeviceCache and
 * DeviceManager, and, for the new camera, by logging in to it over INetSDK and reading back its
 * WLan config.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.mm.android.easy4ip.devices.adddevices.softap.DeviceSettingFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.WlanConfigFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.WlanSettingFragment;
import com.mm.android.easy4ip.devices.homepage.MainActivity;
import com.mm.android.qcw1000.R;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.DeviceStore;
import com.company.NetSDK.INetSDK;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigFragment;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigPasswordFragment;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigResultFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.SoftApFragment;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.Callable;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    /**
     * The serial the tests take through the wired path; the cloud accepts it as addable, and the
     * refused-serial test switches to it.
     */
    private static final String NEW_CAMERA = "3A0NEW00000F001";
    /**
     * The serial that smartConfig sends, after which the network screen's other option leads to
     * the smart-config password screen.
     */
    private static final String WIFI_CAMERA = "3A0NEW00000F002";

    /** The new camera's serial and first password, to the password screen of its secured network "HomeNet". */
    private WlanSettingFragment toHomeNetPassword(FragmentActivity host) throws Exception {
        AddDeviceFlow.sendSerial(host, NEW_CAMERA);
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, NetworkFragment.class), R.id.add_device_tip_next);
        NetInfoFragment init = AddDeviceFlow.waitFor(host, NetInfoFragment.class);
        AddDeviceFlow.type(init, R.id.add_device_init_pwd, "Abcd1234");
        AddDeviceFlow.click(init, R.id.add_device_init_ok);
        DeviceSettingFragment wlans = AddDeviceFlow.waitFor(host, DeviceSettingFragment.class);
        final ListView list = (ListView) wlans.getView().findViewById(R.id.add_device_wlan_list);
        // The wlan list gets its adapter only once the camera's scan has answered, so the test
        // waits for the adapter before reading entries.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The test expects HomeNet first in the scan and clicks that row, position and id both 0.
        assertEquals("HomeNet", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        return AddDeviceFlow.waitFor(host, WlanSettingFragment.class);
    }

    @Test
    public void aNewCameraIsAddedWithPasswordAndWifiAndListed() throws Exception {
        Activity main = StandIns.signIn();
        FragmentActivity host = AddDeviceFlow.open(main);
        WlanSettingFragment pwd = toHomeNetPassword(host);
        AddDeviceFlow.type(pwd, R.id.add_device_wlan_pwd, "home1234");
        AddDeviceFlow.click(pwd, R.id.wifi_connect_btn);
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, WlanConfigFragment.class), R.id.add_device_tip_next);
        DeviceDetailFragment detail = AddDeviceFlow.waitFor(host, DeviceDetailFragment.class);
        AddDeviceFlow.type(detail, R.id.add_device_detail_name, "Porch");
        AddDeviceFlow.click(detail, R.id.add_device_detail_done);
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, SuccessFragment.class), R.id.add_device_tip_next);
        // The success screen's next starts MainActivity, which Robolectric only records; the test
        // launches it from that intent.
        Intent restart = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Activity relaunched = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        RecyclerView devices = AddDeviceFlow.waitForDevices(relaunched);
        // 11 is the 10 devices the sample account lists after sign-in, as MainActivityTest
        // expects, plus the camera just added.
        assertEquals(11, devices.getAdapter().getItemCount());
        assertEquals("Porch", DeviceManager.getInstance().getDeviceBySN(NEW_CAMERA).getDeviceName());
        // Logs in to the camera directly, on the port DeviceStore gives for its serial, with the
        // password set in the flow, then reads its WLan config to show the chosen SSID was saved
        // to the device.
        long handle = INetSDK.LoginEx2("127.0.0.1", DeviceStore.getPort(NEW_CAMERA), "admin", "Abcd1234", 0, "", null, 0);
        CFG_NETAPP_WLAN wlan = new CFG_NETAPP_WLAN();
        INetSDK.GetNewDevConfig(handle, "WLan", -1, wlan, 3000);
        // szSSID is a byte array, turned into a String by ClickUtil.bytesToString before
        // comparing.
        assertEquals("HomeNet", ClickUtil.bytesToString(wlan.stuWlanInfo[0].szSSID));
    }

    @Test
    public void aWrongWifiPasswordIsRefusedAndTheUserStays() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        WlanSettingFragment pwd = toHomeNetPassword(host);
        AddDeviceFlow.type(pwd, R.id.add_device_wlan_pwd, "home9999");
        AddDeviceFlow.click(pwd, R.id.wifi_connect_btn);
        // The refusal comes back asynchronously, so the test runs the looper until any toast shows
        // and then checks its text.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("Could not save the Wi-Fi settings", ShadowToast.getTextOfLatestToast());
        // waitFor returns the fragment now in the container; being the same object as pwd shows
        // the screen was never replaced.
        assertTrue(AddDeviceFlow.waitFor(host, WlanSettingFragment.class) == pwd);
    }

    @Test
    public void aSerialBoundToAnotherAccountIsRefusedAndANewOneIsAsked() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        // A serial the cloud reports as bound to another account.
        AddDeviceFlow.sendSerial(host, "8E0SH0000000D01");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("The device is bound to another account", ShadowToast.getTextOfLatestToast());
        DeviceSnFragment snScreen = AddDeviceFlow.waitFor(host, DeviceSnFragment.class);

        // The serial corrected on the same screen: the cloud is asked about the new one
        AddDeviceFlow.type(snScreen, R.id.add_device_sn_input, NEW_CAMERA);
        // Sending again from the same screen must reach the network step, so the refused serial
        // does not block the next one.
        AddDeviceFlow.click(snScreen, R.id.add_device_sn_next);
        assertTrue(AddDeviceFlow.waitFor(host, NetworkFragment.class) != null);
    }

    @Test
    public void aTooShortSerialIsRefused() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        // No looper is run before reading the toast, so the too-short refusal has to be shown
        // during the click itself.
        AddDeviceFlow.sendSerial(host, "3A0NEW");
        assertEquals("The serial number is too short", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownSerialIsRefused() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.sendSerial(host, "ZZ0UNKNOWN00001");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("The device is unknown; check the serial number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFlowsScreensSetTheHostsTitle() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.sendSerial(host, NEW_CAMERA);
        AddDeviceFlow.waitFor(host, NetworkFragment.class);
        CommonTitle title = (CommonTitle) host.findViewById(R.id.add_device_title);
        assertEquals("Set up the device", ((TextView) title.findViewById(R.id.title_center)).getText().toString());
        // Back from the network screen returns to the serial screen, and that screen sets the
        // host's title again.
        host.onBackPressed();
        AddDeviceFlow.waitFor(host, DeviceSnFragment.class);
        assertEquals("Add device", ((TextView) title.findViewById(R.id.title_center)).getText().toString());
    }

    @Test
    public void closingTheFlowAsksBeforeItQuits() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.waitFor(host, DeviceInfoFragment.class);
        // title_right is the close button on the host's CommonTitle.
        host.findViewById(R.id.add_device_title).findViewById(R.id.title_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit setting up the device?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the positive button posted before the test checks that the host is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }

    @Test
    public void aDoorbellTileChosenForAnUnknownFamilyLeadsToItsHotspot() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, DeviceInfoFragment.class), R.id.add_device_tip_next);
        ((DeviceSnFragment) AddDeviceFlow.waitFor(host, DeviceSnFragment.class)).goSelectDeviceType();
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, IntroFragment.class), R.id.doorbell_type);
        AddDeviceFlow.waitFor(host, SoftApFragment.class);
        // Choosing the doorbell tile fills AddDeviceCache with that family's serial and marks the
        // soft AP setup before the hotspot screen opens.
        assertEquals("Ring1XX", AddDeviceCache.instance().getDeviceInfo().getDeviceSerial());
        assertTrue(AddDeviceCache.instance().isSoftAPConfig());
    }

    /** The cable-less camera's serial, then the smart-config screen with the phone's network "HomeNet" and the password typed. */
    private FragmentActivity smartConfig(String wifiPassword) throws Exception {
        // The phone's connection info is set before the flow opens, so the password screen reads
        // HomeNet as the current network.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.sendSerial(host, WIFI_CAMERA);
        // On the network screen the other option takes the smart-config path instead of the wired
        // one.
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, NetworkFragment.class), R.id.add_device_tip_other);
        SmartConfigPasswordFragment pwd = AddDeviceFlow.waitFor(host, SmartConfigPasswordFragment.class);
        assertEquals("HomeNet", ((TextView) pwd.getView().findViewById(R.id.add_device_wifi_ssid)).getText().toString());
        AddDeviceFlow.type(pwd, R.id.add_device_wifi_pwd, wifiPassword);
        AddDeviceFlow.click(pwd, R.id.add_device_wifi_next);
        return host;
    }

    @Test
    public void smartConfigSendsTheWifiAndFindsTheNewCamera() throws Exception {
        // With the right password the camera is found and the flow moves on to its device password
        // screen.
        assertTrue(AddDeviceFlow.waitFor(smartConfig("home1234"), NetInfoFragment.class) != null);
    }

    /** ADD-09/10: with a wrong password the camera stays off the network, so the search times out (120 s of the app's clock). */
    @Test
    public void aWrongWifiPasswordEndsSmartConfigInItsFailureScreen() throws Exception {
        FragmentActivity host = smartConfig("home9999");
        AddDeviceFlow.waitFor(host, SmartConfigFragment.class);
        // Advances the main looper's clock by 121 s, just past the 120 s search limit, so the
        // timeout fires without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(AddDeviceFlow.waitFor(host, SmartConfigResultFragment.class) != null);
    }

    @Test
    public void aFailedSmartConfigRetriesFromTheStepBefore() throws Exception {
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        AddDeviceFlow.sendSerial(host, NEW_CAMERA);
        NetworkFragment network = AddDeviceFlow.waitFor(host, NetworkFragment.class);
        // Calls the navigator directly from the network screen; the test expects that step to end
        // on the smart-config result screen, whose retry leads back to the network screen.
        AddDeviceNavigator.showAuthFragment(network);
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, SmartConfigResultFragment.class), R.id.add_device_smartconfig_retry);
        assertTrue(AddDeviceFlow.waitFor(host, NetworkFragment.class) != null);
    }

    @Test
    public void turningThePhoneKeepsTheSerialTheFlowGoesOnWith() throws Exception {
        Activity main = StandIns.signIn();
        main.findViewById(R.id.home_add_device).performClick();
        // The controller is kept so recreate() can destroy and rebuild the activity as a rotation
        // would; get() then returns the new instance.
        org.robolectric.android.controller.ActivityController<AddDeviceActivity> controller =
                Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AddDeviceFlow.sendSerial(controller.get(), NEW_CAMERA);
        AddDeviceFlow.waitFor(controller.get(), NetworkFragment.class);
        controller.recreate();
        FragmentActivity host = controller.get();
        // Next from the rebuilt network screen must still reach the device password screen, which
        // needs the serial sent before the rebuild.
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, NetworkFragment.class), R.id.add_device_tip_next);
        assertTrue(AddDeviceFlow.waitFor(host, NetInfoFragment.class) != null);
    }
}
