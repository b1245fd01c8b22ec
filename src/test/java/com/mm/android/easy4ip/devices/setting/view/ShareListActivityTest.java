/*
 * Drives one device's share list. openList builds the list page for the serial, and share taps its
 * add button, builds the account page from the recorded intent, types an account and taps save.
 * Outcomes are read from the views and also from the cloud's share list for the serial. The first
 * test waits for the empty view before sharing, so the serial starts with no shares.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.CloudApi;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {
    private static final String SN = "5B0NVR0000000A1";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    private static JSONArray cloudShares() throws Exception {
        // Returns the cloud's shares array for the serial, which each test checks after the
        // screens.
        return CloudApi.call("device.ListShares", 10000, "deviceId", SN).getJSONArray("shares");
    }

    private ActivityController<ShareListActivity> openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareListActivity.class).putExtra("devSN", SN);
        return Robolectric.buildActivity(ShareListActivity.class, intent).setup();
    }

    private Activity share(Activity list, String account) {
        // The add button only records the start of the account page, which is then built here from
        // that intent.
        list.findViewById(R.id.share_list_add).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(ShareAccountActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.share_account_edit)).setText(account);
        add.findViewById(R.id.title_right).performClick();
        // The account page is returned so a test can wait for it to finish or read its toast.
        return add;
    }

    @Test
    public void sharingListsTheAccountAndCancellingRemovesIt() throws Exception {
        ActivityController<ShareListActivity> controller = openList();
        final ListView list = (ListView) controller.get().findViewById(R.id.share_list);
        final View empty = controller.get().findViewById(R.id.share_list_no_data);
        // Waiting for the empty view ensures the first load has finished before sharing.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        Activity add = share(controller.get(), "friend@example.com");
        // Sharing asks for confirmation, and the account page finishes once the request succeeds.
        SettingsTestSetup.confirmDialog();
        SettingsTestSetup.waitFinished(add);
        assertEquals("friend@example.com", cloudShares().getJSONObject(0).getString("account"));

        // Pausing and resuming the page makes it load the shares again, which the adapter count
        // then shows.
        controller.pause().resume();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // A ListView makes row views only on layout; populateItems creates them so row 0's cancel
        // button can be clicked.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.share_list_item_cancel).performClick();
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(0, cloudShares().length());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.share_list_no_data).getVisibility());
    }

    @Test
    public void sharingWithYourselfIsRefusedBeforeAsking() throws Exception {
        Activity add = share(openList().get(), "demo@example.com");
        // The toast is checked right after the tap, with no dialog or wait. The refusal therefore
        // happens on the page before any request, and the cloud keeps no share.
        assertEquals(add.getString(R.string.device_settings_share_not_to_self), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cloudShares().length());
    }

    @Test
    public void sharingWithAnUnknownAccountShowsTheCloudsAnswer() throws Exception {
        final Activity add = share(openList().get(), "nobody@example.com");
        // Here a dialog is confirmed, and the cloud's refusal arrives later as a toast, so the
        // test polls for it.
        SettingsTestSetup.confirmDialog();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.getString(R.string.device_settings_share_user_not_exist).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, cloudShares().length());
    }
}
