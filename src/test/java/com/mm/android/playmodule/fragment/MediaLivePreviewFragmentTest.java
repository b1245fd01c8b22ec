/*
 * Robolectric tests that open MediaPlayActivity in its live-view mode, act on it through clicks
 * and dialogs, and then check both the screen and the server side through CloudApi. Every test
 * starts signed in through setUp. The activity is reached either by walking the alarm message
 * screen until it starts the player, or from an Intent built by hand with a CHANNEL_UUID and
 * flags. open() runs either Intent through the activity's full setup(). Conditions that do not
 * hold right after a click are passed to StandIns.waitFor before the test asserts on them.
 */
package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorreno.videoview.CameraInfo;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.source.CloudPlayerSource;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.environment.CloudApi;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.messagemodule.ui.activity.AlarmPeripheralMessageActivity;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.DateSeekBar;
import com.mm.android.playmodule.ui.TextCanChangedMarqueeView;
import com.mm.android.usermodule.provider.AccountManagerImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view mixed with records (LPM-01..05), opened as the alarm accessory screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class MediaLivePreviewFragmentTest {
    /**
     * Device id that the player source is expected to carry and that the cloud queries name;
     * openLive callers append "$4$0" to it to form the CHANNEL_UUID extra.
     */
    private static final String CAMERA = "4K0A1B2C3D4E5F6";

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one starts from StandIns.start() and a signed-in account:
        // AccountManagerImpl logs in first, then LoginManager2 is told of the success with the
        // application context.
        StandIns.start();
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
        LoginManager2.getInstance().onLoginSucceeded(RuntimeEnvironment.getApplication(), false);
    }

    /** The live view as the alarm accessory screen opens it for its linked camera (Living room). */
    private Activity openFromAccessoryAlarm() throws Exception {
        // Only the first message is used, so this query must return at least one alarm, or
        // alarms.get(0) throws IndexOutOfBoundsException.
        List<UniAlarmMessageInfo> alarms = AppEnvironment.getMessageService().getAlarmMessages("7D0GW0000000C01", "0", 0, 0, 10, 5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPeripheralMessageActivity.class)
                .putExtra("MESSAGE_INFO", alarms.get(0)).putExtra("deviceType", "WD1");
        // setup() drives the alarm screen through create, start and resume, so its linkage list
        // can begin loading.
        final AlarmPeripheralMessageActivity alarm = Robolectric.buildActivity(AlarmPeripheralMessageActivity.class, intent).setup().get();
        final ListView list = (ListView) alarm.findViewById(com.mm.android.qcw1000.R.id.linkage_camera_list);
        // onLinkageItemClick(0) addresses the list's only row, so the wait requires an installed
        // adapter holding exactly one item; the null check covers the time before the adapter is
        // set.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // Robolectric records the Intent that the click starts instead of launching it, so the
        // next wait looks for that recorded Intent.
        alarm.onLinkageItemClick(0);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // getNextStartedActivity consumes the recorded Intent, unlike peek. open() then starts the
        // player with exactly the extras the alarm screen put.
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The live view with the extras the alarm accessory screen puts. */
    private Activity openLive(String channelUuid) {
        return open(new Intent().putExtra("CHANNEL_UUID", channelUuid).putExtra("IS_VIDEO_ONLINE", true)
                .putExtra("is_message_switch_support", true));
    }

    private Activity open(Intent intent) {
        // setClass replaces any component already on the Intent, so an Intent taken from another
        // screen still opens MediaPlayActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), MediaPlayActivity.class);
        return Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper before reading the latest dialog, so a dialog posted by the previous
     * click is already shown. It idles again after the click, so the button's handlers and
     * anything they post have run. DatePickerDialog is an AlertDialog subclass, so the cast also
     * works for the date picker.
     */
    private static void clickDialogButton(int which) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Forwards the method name and alternating key/value params to CloudApi.call, and returns the
     * JSON reply used to check server state apart from the UI.
     */
    private static JSONObject cloud(String method, Object... params) throws Exception {
        return CloudApi.call(method, 5000, params);
    }

    @Test
    public void dayRecordListPlaysTheTappedCloudRecord() throws Exception {
        Activity page = openFromAccessoryAlarm();
        final LCVideoView video = (LCVideoView) page.findViewById(R.id.video_view);
        // The window id is read once, so the checks before and after the tap look at the same
        // window: first it holds a CameraInfo, then a CloudPlayerSource.
        int win = video.getSelectedWinID();
        assertEquals(CAMERA, ((CameraInfo) video.getPlayerSource(win)).deviceId);

        // DatePickerDialog months count from zero, so the month 4 set on the next line is the 05
        // the label is expected to show at the end.
        page.findViewById(R.id.tv_choose_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 20);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        page.findViewById(R.id.tv_cloud_records).performClick();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.record_list);
        // The cloud tab loads its records after the click, so the wait ends only when the adapter
        // holds all three.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });
        // The seek bar holds one clip rect per listed record, so its count matches the list's 3.
        assertEquals(3, ((DateSeekBar) page.findViewById(R.id.date_seek_bar)).getClipRectCounts());
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The cast fails with ClassCastException if the tap left the live source in the window.
        CloudPlayerSource source = (CloudPlayerSource) video.getPlayerSource(win);
        assertEquals(1003, source.recordId);
        assertEquals("2024/05/20", ((TextView) page.findViewById(R.id.tv_choose_date)).getText().toString());
    }

    @Test
    public void shareButtonSharesTheLiveVideoForADay() throws Exception {
        final Activity page = openLive(CAMERA + "$4$0");
        page.findViewById(com.mm.android.qcw1000.R.id.title_right).performClick();
        // instanceof is false for null, so the condition never calls isShowing on a missing
        // dialog.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The end-time dialog is held as a plain Dialog, and its controls are found by view id
        // rather than by dialog buttons.
        final Dialog endTime = ShadowDialog.getLatestDialog();
        endTime.findViewById(R.id.rb_one_day).performClick();
        endTime.findViewById(R.id.tv_confirm).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.tv_live_share_tip).getVisibility() == View.VISIBLE;
            }
        });
        JSONObject live = cloud("live.GetPublicLive", "deviceId", CAMERA, "channelId", "0");
        assertTrue(live.getString("page").contains("/live/"));
        // publicExpire is read as seconds, so the current time is divided down to seconds. For a
        // one-day share the result must lie above 82800 and at most 86400.
        long left = live.getLong("publicExpire") - System.currentTimeMillis() / 1000;
        assertTrue(left > 23 * 3600 && left <= 24 * 3600);
        // Confirming the day choice must also close the end-time dialog.
        assertFalse(endTime.isShowing());
    }

    @Test
    public void favouritePointDeletedOnItsPage() throws Exception {
        Activity live = openLive(CAMERA + "$4$0");
        // The favourites page opens as a new activity, and open() hosts it in MediaPlayActivity as
        // well.
        live.findViewById(R.id.tv_favourites).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        final Activity page = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final ListView list = (ListView) page.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        // getView(0, null, list) inflates a fresh row outside any layout; clicking its iv_edit
        // runs the listener the adapter set up in getView.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_edit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1, the menu's second entry, leads to a confirmation dialog, which
        // clickDialogButton then accepts.
        menu.getListView().performItemClick(null, 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // The server list must agree with the screen, with 2 points left.
        assertEquals(2, cloud("device.collection.List", "deviceId", CAMERA, "channelId", 0).getJSONArray("points").length());
        // A fresh view of row 0 must now show the point named Window.
        assertEquals("Window", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_collection_point_name)).getText());
    }

    @Test
    public void infoPanelShowsTheWeatherAtTheDeviceRegion() throws Exception {
        // Uses a different device's channel, whose info panel gets the weather and location.
        final Activity page = openLive("8E0SH0000000D01$1$0");
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "18°C".equals(((TextView) page.findViewById(R.id.tv_temperature)).getText().toString());
            }
        });
        // The marquee's second notice carries the location text Baker Street.
        assertEquals("Baker Street", ((TextCanChangedMarqueeView) page.findViewById(R.id.tv_notice)).getSecondNotice());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_device_info).getVisibility());
    }

    @Test
    public void sirenAndWhiteLightOfTheSoundLightCamera() throws Exception {
        final Activity page = openLive(CAMERA + "$4$0");
        final View siren = page.findViewById(R.id.iv_siren);
        assertEquals(View.VISIBLE, siren.getVisibility());
        siren.performClick();
        // Turning on the siren asks for confirmation first, while the white light is switched with
        // a single click.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The icon's selected state shows the siren is on; the server check then requires
                // a running countdown above zero.
                return siren.isSelected();
            }
        });
        assertTrue(cloud("siren.Query", "deviceId", CAMERA).getInt("countDown") > 0);
        final View light = page.findViewById(R.id.iv_white_light);
        light.performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return light.isSelected();
            }
        });
        // The same siren.Query reply also carries the white light state, which must now be true.
        assertTrue(cloud("siren.Query", "deviceId", CAMERA).getBoolean("whiteLight"));
    }
}
