/*
 * Tests of the launcher: the sign-in form, the device list after signing in, the alarm toggle, the
 * cloud cover download, the hub's channel screen, and a refused password. setUp starts a fresh
 * cloud before each test, so launch() can start the manifest's launcher and sign in by hand; tests
 * needing a signed-in screen call StandIns.signIn instead, which starts the cloud again on the
 * same port. deviceRow lays the device list out so its rows exist as children before any row is
 * looked up or clicked.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.hubdevice.HubDetailActivity;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs after Robolectric has created the test's application, which StandIns.start needs in
        // order to point ARouter at it.
        StandIns.start();
    }

    /** Starts the launcher that the manifest names, as Android does. */
    private Activity launch() throws Exception {
        // The launcher class comes from the manifest's launch intent rather than being named, so
        // the test follows whatever the manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private void signIn(Activity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.login_account)).setText(account);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void launcherShowsTheSignInForm() throws Exception {
        Activity activity = launch();
        // Prints the view tree only when the JVM runs with -Dshow=true; otherwise it returns at
        // once.
        StandIns.show(activity.getWindow().getDecorView(), "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_layout).getVisibility());
    }

    @Test
    public void signInListsTheAccountsDevices() throws Exception {
        final Activity activity = launch();
        signIn(activity, "demo@example.com", "Demo1234");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        // The sample account is expected to list 10 devices.
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Lays the signed-in launcher's device list out; the row of the device with this name. */
    private View deviceRow(Activity activity, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_device_list);
        // EXACTLY 1080 by 20000 gives the list room to bind every row; a device whose row were not
        // laid out would not be a child and the lookup would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.device_name)).getText().toString())) {
                return row;
            }
        }
        // Fails the test with the missing name when no laid-out row shows it.
        throw new AssertionError(name);
    }

    @Test
    public void alarmToggleSubscribesTheChannelInTheCloud() throws Exception {
        Activity activity = StandIns.signIn();
        // The alarm button on the "Living room" row, whose device the wait then reads by serial at
        // channel 0.
        View alarm = deviceRow(activity, "Living room").findViewById(R.id.alarm_btn);
        alarm.performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Channel channel = ChannelManager.getInstance().getChannel("4K0A1B2C3D4E5F6", 0);
                // Waits until the channel's alarm types include VideoMotion, then checks the
                // button shows selected.
                return channel.getAlarmTypes().contains("VideoMotion");
            }
        });
        assertTrue(alarm.isSelected());
        // After DeviceListLoader.load the channel is read again, and the motion alarm must still
        // be present.
        DeviceListLoader.load();
        assertTrue(CommonHelper.hasMotionAlarm(null, ChannelManager.getInstance().getChannel("4K0A1B2C3D4E5F6", 0)));
    }

    /** The cover the cloud keeps for a device shows on its first page, downloaded and saved under its serial. */
    @Test
    public void aCloudCoverIsDownloadedAndSaved() throws Exception {
        Activity activity = StandIns.signIn();
        // Laying the list out binds the "Garden gate" row; the test then waits up to thirty
        // seconds for the cover saved as the serial plus .jpg in the cover directory.
        deviceRow(activity, "Garden gate");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(StorageUtils.getCoverDir(), "6C0DB000000B003.jpg").exists();
            }
        });
    }

    @Test
    public void hubCoverOpensTheHubsChannels() throws Exception {
        Activity activity = StandIns.signIn();
        // Clicking the hub's cover starts HubDetailActivity, recorded by Robolectric and built by
        // the test from that intent.
        deviceRow(activity, "Home alarm").findViewById(R.id.cover).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HubDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity hub = Robolectric.buildActivity(HubDetailActivity.class, next).setup().get();
        ListView channels = (ListView) hub.findViewById(R.id.hub_channel_list);
        // The hub is expected to show exactly one channel, named "Hall camera".
        assertEquals(1, channels.getAdapter().getCount());
        assertEquals("Hall camera", ((Channel) channels.getAdapter().getItem(0)).getName());
    }

    @Test
    public void wrongPasswordShowsTheCloudsError() throws Exception {
        final Activity activity = launch();
        // The error text appears only after the cloud answers, so the test waits until it is
        // non-empty and checks that the form stays shown.
        signIn(activity, "demo@example.com", "wrong");
        final TextView error = (TextView) activity.findViewById(R.id.login_error);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getText().length() > 0;
            }
        });
        assertEquals("Wrong account or password", error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
    }
}
