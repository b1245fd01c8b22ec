/*
 * Tests ModifyDevChannelNameActivity, which renames either a whole device or one of its channels
 * depending on the extras it is started with. Each test signs in, builds the page from an intent,
 * types a name and taps the title bar's right button. The result is checked in three places: the
 * returned intent, the backend's device.List entry found by cloudDevice(), and the local
 * DeviceManager or ChannelManager records.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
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
public class ModifyDevChannelNameActivityTest {
    private static final String SN = "5B0NVR0000000A1";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(ModifyDevChannelNameActivity.class, intent).setup().get();
    }

    /**
     * Returns the recorder's entry from the backend device list, or null if its serial is not
     * listed.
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
    public void renamingTheDeviceReachesTheCloudAndReturnsTheName() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyDevChannelNameActivity.class)
                .putExtra("devSN", SN).putExtra("devName", "Shop recorder");
        Activity activity = open(intent);
        ((EditText) activity.findViewById(R.id.common_edit_text_content)).setText("Front shop");
        activity.findViewById(R.id.title_right).performClick();
        // Waits for the page to finish before reading its result and the stored names.
        SettingsTestSetup.waitFinished(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Front shop", shadowOf(activity).getResultIntent().getStringExtra("devName"));
        assertEquals("Front shop", cloudDevice().getString("name"));
        assertEquals("Front shop", DeviceManager.getInstance().getDeviceBySN(SN).getDeviceName());
    }

    /** The renamed channel keeps its place among the device's channels. */
    @Test
    public void renamingAChannelChangesOnlyThatChannel() throws Exception {
        // Starts the page with modifynametype 202, the current channel name "Till" and channel
        // number 1 instead of a device name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyDevChannelNameActivity.class)
                .putExtra("devSN", SN).putExtra("modifynametype", 202).putExtra("channelName", "Till")
                .putExtra("channelNum", 1);
        Activity activity = open(intent);
        ((EditText) activity.findViewById(R.id.common_edit_text_content)).setText("Counter");
        activity.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(activity);

        assertEquals("Counter", shadowOf(activity).getResultIntent().getStringExtra("channelName"));
        // Channel 1 is read by index from the backend's channel array, and the device name must
        // stay "Shop recorder".
        assertEquals("Counter", cloudDevice().getJSONArray("channels").getJSONObject(1).getString("name"));
        assertEquals("Shop recorder", cloudDevice().getString("name"));
        // Checked both by channel number and by position 1 in the local channel list.
        assertEquals("Counter", ChannelManager.getInstance().getChannelName(SN, 1));
        assertEquals("Counter", ChannelManager.getInstance().getChannels(SN).get(1).getName());
    }

    @Test
    public void aNameOverSixtyFourBytesIsNotSent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyDevChannelNameActivity.class)
                .putExtra("devSN", SN).putExtra("devName", "Shop recorder");
        Activity activity = open(intent);
        ((EditText) activity.findViewById(R.id.common_edit_text_content)).setText(new String(new char[22]).replace('\0', '\u5e97'));
        activity.findViewById(R.id.title_right).performClick();

        // The over-limit toast shows, the page stays open and the backend keeps the old device
        // name.
        assertEquals(activity.getString(R.string.common_over_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());
        assertEquals("Shop recorder", cloudDevice().getString("name"));
    }
}
