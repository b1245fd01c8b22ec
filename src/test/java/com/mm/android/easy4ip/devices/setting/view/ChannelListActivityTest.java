/*
 * Checks the channel list reached from the device info page. fromDeviceInfo builds
 * DeviceInfoActivity for the recorder, clicks its channel row and returns the request that page
 * started for a result; the tests then build ChannelListActivity from that intent. The rename test
 * continues the chain by hand. The row click's request opens ModifyDevChannelNameActivity, and its
 * result is handed back to the list with receiveResult. The rows are then laid out again before
 * they are read. The view-only test builds the list directly with its own extras.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SET-11: the channel list, reached from the device info page's channel row (request 202). */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
    /**
     * The recorder's serial; the channel with the name "Till" belongs to it.
     */
    private static final String SN = "5B0NVR0000000A1";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * Returns the started-for-result record rather than an activity, so callers can check the
     * request code as well as build the list from the intent.
     */
    private static ShadowActivity.IntentForResult fromDeviceInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("devSN", SN);
        Activity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        info.findViewById(R.id.device_settings_info_channel_name).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    @Test
    public void aTappedChannelIsRenamedAndTheListShowsTheNewName() throws Exception {
        ShadowActivity.IntentForResult open = fromDeviceInfo();
        assertEquals(202, open.requestCode);
        Activity list = Robolectric.buildActivity(ChannelListActivity.class, open.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // Row 1 is the channel named "Till", as the rename extra and the returned channel both
        // show.
        shadowOf(rows).performItemClick(1);
        ShadowActivity.IntentForResult rename = shadowOf(list).getNextStartedActivityForResult();
        // The rename screen is given "modifynametype" 202, the same number as the request code
        // that opened the list.
        assertEquals(202, rename.intent.getIntExtra("modifynametype", 0));
        assertEquals("Till", rename.intent.getStringExtra("channelName"));

        Activity edit = Robolectric.buildActivity(ModifyDevChannelNameActivity.class, rename.intent).setup().get();
        ((EditText) edit.findViewById(R.id.common_edit_text_content)).setText("Counter");
        // title_right saves the new name; the test waits for the edit screen to finish before
        // reading its result code and intent, which are only complete by then.
        edit.findViewById(R.id.title_right).performClick();
        SettingsTestSetup.waitFinished(edit);
        // Robolectric does not route the result back by itself, so receiveResult gives it to the
        // list along with the rename's request intent.
        shadowOf(list).receiveResult(rename.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // populateItems lays the rows out as child views; without it getChildAt may have no
        // children to return.
        shadowOf(rows).populateItems();
        // Each name is followed by ";", so "Counter;" must be a whole name, and the absence of
        // "Till;" shows the old name was replaced rather than kept beside the new one.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.append(((TextView) rows.getChildAt(i).findViewById(R.id.channel_item_name)).getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains("Counter;") && !shown.toString().contains("Till;"));
    }

    /** Back from the list hands over the tapped channel's id, which finds that channel. */
    @Test
    public void theReturnedChannelIdFindsTheTappedChannel() {
        Activity list = Robolectric.buildActivity(ChannelListActivity.class, fromDeviceInfo().intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
        // title_left leaves the list after the tap; the result intent's "channelID" is read with
        // -1 as the default when the extra is absent.
        list.findViewById(R.id.title_left).performClick();
        Channel channel = ChannelManager.getInstance().getChannelById(shadowOf(list).getResultIntent().getIntExtra("channelID", -1));
        assertEquals(SN, channel.getDeviceSN());
        assertEquals("Till", channel.getName());
    }

    @Test
    public void theViewOnlyListOpensNothing() {
        // Built directly with "selectchanneltype" 203 instead of from the info page; with that
        // type, a row click must start nothing and leave the list open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelListActivity.class)
                .putExtra("devSN", SN).putExtra("selectchanneltype", 203);
        Activity list = Robolectric.buildActivity(ChannelListActivity.class, intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(1);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(false, list.isFinishing());
    }
}
