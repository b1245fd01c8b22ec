/*
 * Covers the cloud storage list and the cloud storage safety note, each built with Robolectric
 * after signing in. The list test starts from StoreStatusActivity and builds CloudStorageActivity
 * from the intent its cloud row starts. It reads each row's state text through state, buys for
 * channel 1 through CloudStoreActivity, and hands that activity's result back to the list. The
 * safety note test only checks the intent its button starts.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.qcw1000.R;
import com.standin.store.CloudStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SET-12 and SET-13: the cloud storage list (from the storage page's cloud row) and the cloud storage safety note. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageActivityTest {
    private static final String SN = "5B0NVR0000000A1";

    @Before
    public void setUp() throws Exception {
        StandIns.signIn();
    }

    /**
     * Lays the rows out before each read, because the list has no child views until populated and
     * a state can change after a result is received; it returns the text of child i.
     */
    private static String state(ListView rows, int i) {
        shadowOf(rows).populateItems();
        return ((TextView) rows.getChildAt(i).findViewById(R.id.channel_state_state)).getText().toString();
    }

    @Test
    public void buyingForAChannelGoesToTheStoreWhichAnswersUnpaid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreStatusActivity.class).putExtra("devSN", SN);
        Activity storage = Robolectric.buildActivity(StoreStatusActivity.class, intent).setup().get();
        storage.findViewById(R.id.device_settings_cloud_storage).performClick();
        Activity list = Robolectric.buildActivity(CloudStorageActivity.class, shadowOf(storage).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.device_settings_cloud_storage_list);
        // Channel 0 reads as open and channel 1 as not open, so the purchase below is for a
        // channel without storage.
        assertEquals(list.getString(R.string.device_setting_cloud_open), state(rows, 0));
        assertEquals(list.getString(R.string.device_setting_cloud_not_open), state(rows, 1));

        shadowOf(rows).performItemClick(1);
        ShadowActivity.IntentForResult buy = shadowOf(list).getNextStartedActivityForResult();
        // The buy request is number 146, and "channelNum" carries 1, the tapped row's channel.
        assertEquals(146, buy.requestCode);
        assertEquals(1, buy.intent.getIntExtra("channelNum", -1));
        // The store is built from a copy, so buy.intent goes to receiveResult exactly as the list
        // started it.
        Activity store = Robolectric.buildActivity(CloudStoreActivity.class, new Intent(buy.intent)).setup().get();
        // The store answers RESULT_CANCELED, the unpaid case; handing that back with no data must
        // leave row 1 not open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
        shadowOf(list).receiveResult(buy.intent, shadowOf(store).getResultCode(), null);
        assertEquals(list.getString(R.string.device_setting_cloud_not_open), state(rows, 1));
    }

    @Test
    public void theSafetyNoteOpensThePasswordChangeOfItsKind() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudStorageSafetyActivity.class)
                .putExtra("devSN", SN).putExtra("modifyPasswordType", 1);
        Activity note = Robolectric.buildActivity(CloudStorageSafetyActivity.class, intent).setup().get();
        note.findViewById(R.id.cloud_storage_safety).performClick();
        Intent next = shadowOf(note).getNextStartedActivity();
        // The note's button opens ModifyDevPwdActivity and passes on both its own
        // "modifyPasswordType" 1 and the serial.
        assertEquals(ModifyDevPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("modifyPasswordType", -1));
        assertEquals(SN, next.getStringExtra("devSN"));
    }
}
