/*
 * Exercises the accessory linkage screens against the CloudApi backend: the linked-camera list
 * opened from the AP settings row, the camera picker, and the preview with its joystick. The
 * helpers chain in order: openLinkageCamera, then openCameraList, then openPreview. Each clicks a
 * control, takes the started intent and builds the next activity from it. Two of them keep that
 * intent in toList and toConfig, so a test can later hand results back up the chain. linkages
 * reads what the cloud saved, and DeviceStore's PTZ log shows what the joystick sent.
 */
package com.mm.android.easy4ip.devices.setting.view.linkagevideo;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.DeviceStore;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.setting.view.ApSettingsActivity;
import com.mm.android.easy4ip.devices.setting.view.SettingsTestSetup;
import com.mm.android.environment.CloudApi;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.mobilecommon.entity.LinkageDeviceInfo;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linkage jobs: an accessory's cameras (C2-22), picking one (C2-23), its preview and PTZ (C2-24). */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {
    /**
     * CAMERA is the camera the linkages point to; GATEWAY is the device that owns accessory AP01.
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6";
    private static final String GATEWAY = "7D0GW0000000C01";
    /**
     * Intent that opened the camera list, kept so the list's result can be delivered back to the
     * linkage screen under the same intent.
     */
    private Intent toList;
    /**
     * Intent that opened the preview, kept so the preview's result can be delivered back to the
     * camera list.
     */
    private Intent toConfig;

    @Before
    public void signIn() throws Exception {
        StandIns.signIn();
    }

    /** The accessory's linked cameras, as the AP settings' linkage row opens them. */
    private LinkageCameraActivity openLinkageCamera() throws Exception {
        // The settings page needs both the gateway serial and the accessory id to know whose
        // linkages to show.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ApSettingsActivity.class).putExtra("devSN", GATEWAY).putExtra("apSN", "AP01");
        Activity settings = Robolectric.buildActivity(ApSettingsActivity.class, open).setup().get();
        settings.findViewById(R.id.device_settings_linkage_camera).performClick();
        // The started intent is read from the application's shadow, not from the settings
        // activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final LinkageCameraActivity camera = Robolectric.buildActivity(LinkageCameraActivity.class, next).setup().get();
        // The linkages load off the main thread; the screen counts as ready once either the empty
        // layout or the content layout is visible (0 is View.VISIBLE).
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.findViewById(R.id.no_linkage_devices_layout).getVisibility() == 0
                        || camera.findViewById(R.id.content_layout).getVisibility() == 0;
            }
        });
        return camera;
    }

    /** The camera list that the empty linkage screen's add button opens. */
    private ApLinkageListActivity openCameraList(LinkageCameraActivity camera) throws Exception {
        // This is the add button of the empty layout, so this helper expects no linkage to exist
        // yet.
        camera.findViewById(R.id.error_tip_iv).performClick();
        toList = shadowOf(camera).getNextStartedActivityForResult().intent;
        final ApLinkageListActivity list = Robolectric.buildActivity(ApLinkageListActivity.class, toList).setup().get();
        // The adapter is only set once the camera list has arrived, so a non-null adapter means
        // the rows are in.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) list.findViewById(R.id.alarm_set_linkage_devices_listview)).getAdapter() != null;
            }
        });
        return list;
    }

    /** The preview of the list's first camera, once it plays. */
    private ActivityController<ConfigLinkageVideoActivity> openPreview(ApLinkageListActivity list) throws Exception {
        ListView cameras = (ListView) list.findViewById(R.id.alarm_set_linkage_devices_listview);
        // A fresh row view from the adapter carries the row's click listener, so clicking it acts
        // like tapping the first offered camera.
        cameras.getAdapter().getView(0, null, cameras).performClick();
        toConfig = shadowOf(list).getNextStartedActivityForResult().intent;
        final ActivityController<ConfigLinkageVideoActivity> c = Robolectric.buildActivity(ConfigLinkageVideoActivity.class, toConfig).setup();
        // The setting button stays disabled until the preview plays, so its enabled state is the
        // readiness signal.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return c.get().findViewById(R.id.setting_btn).isEnabled();
            }
        });
        return c;
    }

    /** Presses the ring of the joystick above its centre: a short move up. */
    private static void tapRudderUp(Rudder rudder) {
        // Measuring and laying out at 200 by 200 puts the joystick's centre at (100,100); the
        // touch at (100,30) is 70 pixels straight above it.
        rudder.measure(200, 200);
        rudder.layout(0, 0, 200, 200);
        // Both events share one timestamp, so down and up make an instant tap; each obtained event
        // is recycled after dispatch.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 100, 30, 0);
            rudder.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static JSONArray linkages() throws Exception {
        // Reads the accessory's linkages straight from the cloud, so the assertions check what was
        // saved, not what a screen shows.
        return CloudApi.call("device.ap.Linkages", 10000, "deviceId", GATEWAY, "apId", "AP01").getJSONArray("linkages");
    }

    @Test
    public void aCameraLinkedToAnAccessoryIsSavedAndListed() throws Exception {
        LinkageCameraActivity camera = openLinkageCamera();
        ApLinkageListActivity list = openCameraList(camera);
        final ConfigLinkageVideoActivity config = openPreview(list).get();
        // Saving finishes the preview with a result; the test then relays it to the list, and the
        // list's result to the linkage screen, as Android would when each one closes.
        config.findViewById(R.id.setting_btn).performClick();
        SettingsTestSetup.waitFinished(config);
        shadowOf(list).receiveResult(toConfig, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        // The list finishes itself once the preview reports a save.
        assertTrue(list.isFinishing());
        shadowOf(camera).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // Each linkages() call fetches again, so all three checks see the cloud's current state.
        assertEquals(1, linkages().length());
        assertEquals(CAMERA, linkages().getJSONObject(0).getString("linkDeviceId"));
        assertEquals("0", linkages().getJSONObject(0).getString("linkChannelId"));
        ListView rows = (ListView) camera.findViewById(R.id.alarm_set_linkage_listview);
        assertEquals(1, rows.getAdapter().getCount());
        TextView name = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_linkage_item_tv);
        assertEquals("Living room", name.getText().toString());
    }

    @Test
    public void theCameraListLeavesOutLinkedCamerasAndOpensThePickedOnesPreview() throws Exception {
        LinkageInfo linked = new LinkageInfo();
        linked.setLinkDeviceId(CAMERA);
        linked.setLinkChannelId("0");
        // Seeds one linkage of the camera's channel 0 in the cloud before the screen opens, so the
        // linkage screen starts with a row and the picker has a camera to leave out.
        CloudApi.call("device.ap.AddLinkage", 10000, "deviceId", GATEWAY, "apId", "AP01", "linkage", linked);
        LinkageCameraActivity camera = openLinkageCamera();
        assertEquals(1, ((ListView) camera.findViewById(R.id.alarm_set_linkage_listview)).getAdapter().getCount());
        ApLinkageListActivity list = openCameraList(camera);
        ListView cameras = (ListView) list.findViewById(R.id.alarm_set_linkage_devices_listview);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < cameras.getAdapter().getCount(); i++) {
            // Channel UUIDs start with their device serial, so no offered channel may belong to
            // the already linked camera.
            assertFalse(((LinkageDeviceInfo) cameras.getAdapter().getItem(i)).getChannelUUid().startsWith(CAMERA));
            names.append(((TextView) cameras.getAdapter().getView(i, null, cameras).findViewById(R.id.linkage_device_name)).getText()).append(';');
        }
        // each recorder channel under its own name
        assertTrue(names.toString(), names.toString().startsWith("Entrance;Till;Store room;Back door;"));
        LinkageDeviceInfo first = (LinkageDeviceInfo) cameras.getAdapter().getItem(0);
        cameras.getAdapter().getView(0, null, cameras).performClick();
        Intent config = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ConfigLinkageVideoActivity.class.getName(), config.getComponent().getClassName());
        // The uuid passed to the preview joins device id, the literal "$4$" and channel id, e.g.
        // device X channel 0 gives "X$4$0".
        assertEquals(first.getDeviceId() + "$4$" + first.getChannelId(), config.getStringExtra("channel_uuid"));
    }

    @Test
    public void aLongPressedLinkageIsDeletedAfterTheConfirm() throws Exception {
        LinkageInfo linked = new LinkageInfo();
        linked.setLinkDeviceId(CAMERA);
        linked.setLinkChannelId("0");
        CloudApi.call("device.ap.AddLinkage", 10000, "deviceId", GATEWAY, "apId", "AP01", "linkage", linked);
        final LinkageCameraActivity camera = openLinkageCamera();
        ListView rows = (ListView) camera.findViewById(R.id.alarm_set_linkage_listview);
        // The long press goes to the row's inner layout, which holds the delete listener.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_linkage_item_rl).performLongClick();
        // Nothing is deleted until the confirm dialog is accepted.
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.findViewById(R.id.no_linkage_devices_layout).getVisibility() == 0;
            }
        });
        assertEquals(0, linkages().length());
    }

    @Test
    public void thePreviewPlaysAndTheJoystickMovesTheCamera() throws Exception {
        LinkageCameraActivity camera = openLinkageCamera();
        ConfigLinkageVideoActivity config = openPreview(openCameraList(camera)).get();
        LCVideoView video = (LCVideoView) config.findViewById(R.id.video_view);
        assertEquals(PlayState.PLAYING, video.getPlayState(0));
        // Counting before the tap means only the commands this tap adds are checked, whatever the
        // preview sent before.
        int before = DeviceStore.getPtzCommands(CAMERA).size();
        tapRudderUp((Rudder) config.findViewById(R.id.rudder));
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One tap gives two commands, one for the touch going down and one for it coming
                // up.
                return DeviceStore.getPtzCommands(CAMERA).size() >= before + 2;
            }
        });
        java.util.List<String> commands = DeviceStore.getPtzCommands(CAMERA);
        // The tap's first command starts the move and the next one stops it, compared as whole
        // strings.
        assertEquals("0:0:0:4:start", commands.get(before));
        assertEquals("0:0:0:4:stop", commands.get(before + 1));
    }
}
