/*
 * Checks what signing in through LoginManager2 hands to the SDK and to device logins. Before each
 * test StandIns.start() runs first and then an account sign-in is completed. Most tests then read
 * the settings map of the Easy4IpComponentApi instance to see what was passed on. The
 * later-sign-in tests sign in again after StandIns.signIn() and check that a stored device keeps
 * its password and its encryption password.
 */
package com.mm.android.logic.buss.login;

import com.company.NetSDK.DeviceStore;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.encryption.VideoEncryptionActivityTest;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.usermodule.provider.AccountManagerImpl;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManager2Test {

    /**
     * The serial number of the camera that every device test looks up.
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        signIn();
    }

    /**
     * Logs the account in and then reports the success to LoginManager2. setUp calls it, and the
     * later-sign-in tests call it a second time.
     */
    private void signIn() throws Exception {
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
        LoginManager2.getInstance().onLoginSucceeded(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void startAndSignInHandTheServersToTheSdk() throws Exception {
        Easy4IpComponentApi sdk = Easy4IpComponentApi.instance();
        // The "init" setting is a JSON string whose usaddr is expected to be the local host. The
        // token must equal entry 3 of the login info, and MtsSvr is a host:port string on the
        // local host.
        assertEquals("127.0.0.1", new JSONObject(sdk.settings.get("init")).getString("usaddr"));
        assertEquals(AppEnvironment.loginInfo().getString(3), sdk.settings.get("token"));
        assertTrue(sdk.settings.get("MtsSvr").startsWith("127.0.0.1:"));
        // the REST host as the cloud players read it
        assertEquals(Easy4IpConfig.getInstance().getServerUrl(), AppEnvironment.getAppConfig().getValue(3));
    }

    @Test
    public void restApiLooksUpTheStreamAddressTheCloudComputes() {
        String url = RestApi.getInstance().GetRealPlayAddress(CAMERA, 0, 1, false, 0);
        // The returned URL is also the assertion message, so a failed match shows what came back.
        assertTrue(url, url.startsWith("rtsp://127.0.0.1:554/live/" + CAMERA + "/0?streamId=1"));
    }

    /** A phone that just signed in on the launcher logs in to a device with the password the cloud's list handed it. */
    @Test
    public void deviceLoginUsesThePasswordTheCloudListed() throws Exception {
        StandIns.signIn();
        // netSDKLoginSyn returns a JSON string. A positive loginhandle marks a successful device
        // login on the camera's port.
        JSONObject ok = new JSONObject(LoginManager2.getInstance().netSDKLoginSyn(DeviceStore.getPort(CAMERA), CAMERA));
        assertTrue(ok.getLong("loginhandle") > 0);
    }

    @Test
    public void aLaterSignInKeepsTheStoredDevices() throws Exception {
        StandIns.signIn();
        signIn();
        Device device = DeviceManager.getInstance().getDeviceBySN(CAMERA);
        assertNotNull(device);
        // The stored device password is AES-256 encrypted with the account's secret key, so it is
        // decrypted here before being compared.
        assertEquals("admin123", Easy4IpComponentApi.instance().AesDecrypt256(AppEnvironment.account().getSecretKey(), device.getPassWord()));
    }

    @Test
    public void aLaterSignInKeepsTheDevicesEncryptionPassword() throws Exception {
        StandIns.signIn();
        // Encryption is turned on with a password through the video-encryption screen's helpers.
        // The sign-in after it must not overwrite that password on the stored device.
        VideoEncryptionActivityTest.turnOn(VideoEncryptionActivityTest.open(CAMERA), "abc123");
        signIn();
        assertEquals("abc123", DeviceManager.getInstance().getDeviceBySN(CAMERA).getDeviceEncryptPwd());
    }

    @Test
    public void caInfoReachesTheSdk() {
        // The CA string is expected to be forwarded unchanged into the SDK settings under the key
        // "ca".
        LoginManager2.getInstance().setCaInfo("CERT");
        assertEquals("CERT", Easy4IpComponentApi.instance().settings.get("ca"));
    }
}
