/*
 * Tests the cover page built from the intent that the device info page's cover row starts, and
 * fromDeviceInfo checks that its request code is 200. The success path picks a gallery picture and
 * answers the crop request by writing a 200 by 200 JPEG where AppEnvironment's output URI points.
 * It then hands back the crop result and waits for the page to finish. The file in the cover
 * folder, the local cover mode and the cloud entry that cloudDevice finds are checked afterwards.
 * The refusal path uses another device's auto snapshot and expects a failure toast with the page
 * still open.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SET-16 / COV-01: the cover page, reached from the device info page's cover row (request 200). */
@RunWith(RobolectricTestRunner.class)
public class CoverSettingActivityTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * Takes the serial as a parameter so the refusal test can open the page for a different
     * device.
     */
    private static Activity fromDeviceInfo(String sn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("devSN", sn);
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.device_settings_info_cover).performClick();
        ShadowActivity.IntentForResult open = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(200, open.requestCode);
        return Robolectric.buildActivity(CoverSettingActivity.class, open.intent).setup().get();
    }

    /**
     * Lists the account's devices from the cloud and returns the entry whose "deviceId" equals SN;
     * with no match it returns null, and the callers' getInt or getString would then throw.
     */
    private static JSONObject cloudDevice() throws Exception {
        JSONArray list = CloudApi.call("device.List", 10000).getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            if (SN.equals(list.getJSONObject(i).getString("deviceId"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheCustomCover() throws Exception {
        final Activity page = fromDeviceInfo(SN);
        page.findViewById(R.id.device_settings_cover_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // The gallery answers RESULT_OK with a content URI, and the page then starts a crop
        // request, which is read next.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop activity is never run under Robolectric, so the test itself writes the picture
        // to the output URI before the OK result is delivered.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(AppEnvironment.getInstance().getOutputUri().getPath()));
        // No data intent comes with the crop result; the only picture available is the file
        // written above.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
        SettingsTestSetup.waitFinished(page);

        // The cover is kept as the serial plus ".jpg" in the cover folder; the mode is 1 both
        // locally and on the cloud, with a non-empty "cover" value.
        assertTrue(new File(StorageUtils.getCoverDir(), SN + ".jpg").exists());
        assertEquals(1, DeviceManager.getInstance().getDeviceBySN(SN).getDevCoverMode());
        assertEquals(1, cloudDevice().getInt("coverMode"));
        assertTrue(cloudDevice().getString("cover").length() > 0);
    }

    @Test
    public void aCoverTheCloudRefusesKeepsThePageWithTheReason() throws Exception {
        final Activity page = fromDeviceInfo("8E0SH0000000D01");
        page.findViewById(R.id.auto_snapshot).performClick();
        // Any toast ends the wait; the check below only needs its start to be the failure text,
        // because the cloud's reason follows it.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(page.getString(R.string.device_setting_cover_upload_fail)));
        assertFalse(page.isFinishing());
    }
}
