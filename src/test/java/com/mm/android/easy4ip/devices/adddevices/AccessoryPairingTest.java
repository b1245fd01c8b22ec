/*
 * Tests of the accessory branch of the add-device flow, run against the local cloud and device
 * data that StandIns.signIn starts for each test. pair() signs in, opens the flow from the
 * launcher, picks an accessory type through chooseType, passes the gateway list and the guide
 * screen, and hands the host activity back so each test can wait for its result screen. Outcomes
 * are checked on screen, in ApInfoManager, and in the cloud itself through accessoryName. The last
 * test enters from the gateway's add tile on the launcher instead, where the gateway is already
 * known, so the gateway list is not shown.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.adddevices.ap.ApGuideFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApPairFailedFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApPairSucceedFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApTypeListFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.GatewayListFragment;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessoryPairingTest {
    /**
     * The gateway every test pairs under: accessoryName only accepts accessories listed under it,
     * and the add-tile test expects it as the device the tile hands to the flow.
     */
    private static final String GATEWAY = "7D0GW0000000C01";

    /** From the launcher's flow: add an accessory of the type at position, under the account's gateway, to its pairing. */
    private FragmentActivity pair(int typePosition) throws Exception {
        // signIn starts a fresh cloud and waits until the device list has rows, so the flow opens
        // with an account already signed in.
        FragmentActivity host = AddDeviceFlow.open(StandIns.signIn());
        chooseType(host, typePosition);
        GatewayListFragment gateways = AddDeviceFlow.waitFor(host, GatewayListFragment.class);
        // The account must have exactly one gateway before the test goes on with next without
        // picking a row.
        assertEquals(1, ((ListView) gateways.getView().findViewById(R.id.gateway_list)).getAdapter().getCount());
        AddDeviceFlow.click(gateways, R.id.gateway_list_next);
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, ApGuideFragment.class), R.id.ap_guide_next);
        return host;
    }

    /**
     * Reads the accessory's name as the cloud now holds it: walks every device that device.List
     * returns, and each one's accessories array, and returns the name of the entry with this id
     * under GATEWAY, or null when none matches.
     */
    private static String accessoryName(String apId) throws Exception {
        JSONArray devices = CloudApi.call("device.List", 10000).getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONArray aps = devices.getJSONObject(i).optJSONArray("accessories");
            // optJSONArray yields null for devices without accessories, and the loop condition
            // skips those instead of failing.
            for (int a = 0; aps != null && a < aps.length(); a++) {
                JSONObject ap = aps.getJSONObject(a);
                // Both ids must match, so an accessory with the same id under another device is
                // not taken.
                if (ap.getString("id").equals(apId) && devices.getJSONObject(i).getString("deviceId").equals(GATEWAY)) {
                    return ap.getString("name");
                }
            }
        }
        return null;
    }

    @Test
    public void anAccessoryPairsUnderTheGatewayAndIsRenamed() throws Exception {
        // Type position 2 is the one the test expects to pair as "Window contact" under the
        // gateway named "Home alarm".
        final FragmentActivity host = pair(2);
        ApPairSucceedFragment named = AddDeviceFlow.waitFor(host, ApPairSucceedFragment.class);
        assertEquals("Window contact", ((TextView) named.getView().findViewById(R.id.ap_pair_succeed_ap_name)).getText().toString());
        assertEquals("Paired with Home alarm", ((TextView) named.getView().findViewById(R.id.accessory_gateway_name)).getText().toString());
        // The binding is already recorded when the success screen shows, before any rename is
        // sent.
        assertTrue(ApInfoManager.getInstance().isBound(GATEWAY, "AP04"));
        AddDeviceFlow.type(named, R.id.ap_pair_succeed_ap_name, "Kitchen window");
        AddDeviceFlow.click(named, R.id.ap_pair_succeed_ok);
        // The cloud is read only once the host is finishing, so the rename sent by OK has to have
        // reached it by then.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.isFinishing();
            }
        });
        assertEquals("Kitchen window", accessoryName("AP04"));
    }

    @Test
    public void noAccessoryOfTheTypeAnsweringFailsThePairing() throws Exception {
        // Type position 3 is one with no accessory answering; the failure screen shows the cloud's
        // error code in parentheses.
        FragmentActivity host = pair(3);
        ApPairFailedFragment failed = AddDeviceFlow.waitFor(host, ApPairFailedFragment.class);
        assertEquals("Pairing failed(40120)",
                ((TextView) failed.getView().findViewById(R.id.ap_pair_result_error_tip)).getText().toString());
        // Continue goes back to the gateway list rather than closing the flow.
        AddDeviceFlow.click(failed, R.id.ap_pair_failed_continue);
        assertTrue(AddDeviceFlow.waitFor(host, GatewayListFragment.class) != null);
    }

    /** From the flow's first screen: an accessory, of the type at position. */
    private static void chooseType(FragmentActivity host, int typePosition) throws Exception {
        // The first screen's other option leads to the accessory type list instead of the serial
        // step.
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, DeviceInfoFragment.class), R.id.add_device_tip_other);
        ListView types = (ListView) AddDeviceFlow.waitFor(host, ApTypeListFragment.class).getView().findViewById(R.id.ap_type_list);
        // Clicks the row with no view, passing the position as the item id too.
        types.performItemClick(null, typePosition, typePosition);
    }

    /** The launcher's accessory grid of the gateway, laid out. */
    private static RecyclerView accessoryGrid(RecyclerView list) {
        // A spec of 0 is UNSPECIFIED with size 0; the layout that follows gives a tall enough box
        // that every device row is bound as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        RecyclerView grid = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) list.getChildAt(i).findViewById(R.id.rv_ap_list_rv);
            // Keeps the last row whose accessory grid has an adapter; rows with an unset grid are
            // passed over, and null comes back if none has one.
            grid = rv.getAdapter() != null ? rv : grid;
        }
        return grid;
    }

    /** The add tile that ends the online gateway's accessory grid on the launcher opens the flow with the gateway; the paired accessory then shows in the grid. */
    @Test
    public void theGatewaysAddTileAddsAnAccessory() throws Exception {
        Activity main = StandIns.signIn();
        final RecyclerView list = AddDeviceFlow.waitForDevices(main);
        RecyclerView grid = accessoryGrid(list);
        // Counted before pairing, the add tile included, to compare with the grid after the
        // reload.
        final int tiles = grid.getAdapter().getItemCount();
        grid.measure(0, 0);
        // A wide box lays out every tile, so the last child is the add tile that ends the grid.
        grid.layout(0, 0, 4000, 400);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.iv_ap).performClick();
        // Robolectric records the started activity instead of running it; the test builds
        // AddDeviceActivity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GATEWAY, ((Device) next.getSerializableExtra("device")).getSN());
        FragmentActivity host = Robolectric.buildActivity(AddDeviceActivity.class, next).setup().get();
        chooseType(host, 2);
        // the gateway is known: no gateway list
        AddDeviceFlow.click(AddDeviceFlow.waitFor(host, ApGuideFragment.class), R.id.ap_guide_next);
        ApPairSucceedFragment named = AddDeviceFlow.waitFor(host, ApPairSucceedFragment.class);
        assertEquals("Window contact", ((TextView) named.getView().findViewById(R.id.ap_pair_succeed_ap_name)).getText().toString());
        // A one-slot array, as the anonymous observer cannot assign a local variable.
        final boolean[] reloaded = {false};
        // Registered before OK so the list's reload is not missed; only a whole-data change calls
        // onChanged, so item-range notifications leave the flag false.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        AddDeviceFlow.click(named, R.id.ap_pair_succeed_ok);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reloaded[0];
            }
        });
        // The grid is found again after the reload, as the rows may have been rebound, and must
        // hold one tile more than before.
        assertEquals(tiles + 1, accessoryGrid(list).getAdapter().getItemCount());
    }
}
