/*
 * Robolectric tests of switching the alarm-message player to a different message through the
 * picture popup opened from its cover. Before each test the player is built with two messages, and
 * the shown message is a separate copy equal to the second entry. Setup then waits until the
 * fragment has loaded that message's record. tapCover finds the cover image by a depth-first
 * search and returns the popup, while pressBack closes the popup with a back key. Together they
 * bracket each swipe in the popup's pager.
 */
package com.mm.android.playmodule.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.TipDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm-message player switched to another message through the cover's picture popup
 * (PLAY-02), opened with the extras AlarmPeripheralMessageActivity.startMediaPlay puts, and the
 * popup's one-time slide tip (DLG-02).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageSwitchTest {
    /**
     * Preference key the slide-tip test resets to false so that the tip shows again.
     */
    private static final String TIP = "media_play_is_cover_preview_guide_shown";
    /**
     * Player activity built in setup; the read-marking test replaces it with a player opened on
     * the other message.
     */
    private FragmentActivity player;
    private MediaAlarmMessagePlaybackFragment fragment;

    @Before
    public void openPlayer() throws Exception {
        StandIns.signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ArrayList<UniAlarmMessageInfo> list = new ArrayList<>();
        // The list order decides the pager positions: message 502 is page 0 and message 501 is
        // page 1.
        list.add(message(502, "6C0DB000000B001", "Front door", "2024-05-20 12:10:00", 3002));
        list.add(message(501, "4K0A1B2C3D4E5F6", "Living room", "2024-05-20 09:10:00", 1001));
        // A copy of the list's message, as extras reach a real device's screen.
        UniAlarmMessageInfo shown = message(501, "4K0A1B2C3D4E5F6", "Living room", "2024-05-20 09:10:00", 1001);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("MESSAGE_INFO", shown).putExtra("ALARM_MESSAGE_LIST", list)
                .putExtra("IS_MESSAGE_PLAY_BACK", true).putExtra("is_message_switch_support", true);
        player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        fragment = (MediaAlarmMessagePlaybackFragment) player.getSupportFragmentManager()
                .findFragmentByTag(MediaAlarmMessagePlaybackFragment.class.getSimpleName());
        // The record is looked up after the activity is built, so the tests wait until recordInfo
        // is set.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.recordInfo != null;
            }
        });
    }

    @Test
    public void swipingToAnotherMessageReloadsThePlayer() throws Exception {
        assertEquals(1001L, fragment.recordInfo.getId());
        PopupWindow popup = tapCover();
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.img_pager);
        // The popup opens on page 1 because the shown message matches the second list entry.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // Closing the popup is what applies the swiped-to message; the test then waits for the
        // record to become 3002.
        pressBack(popup);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.recordInfo != null && fragment.recordInfo.getId() == 3002L;
            }
        });
        assertEquals("Front door", fragment.titleTextView.getText().toString());
    }

    @Test
    public void aMessageSwipedToFromTheFirstPageIsMarkedRead() throws Exception {
        // Copies the setup intent but replaces the shown message with 502, so the popup opens on
        // page 0.
        player = Robolectric.buildActivity(MediaPlayActivity.class, new Intent(player.getIntent())
                .putExtra("MESSAGE_INFO", message(502, "6C0DB000000B001", "Front door", "2024-05-20 12:10:00", 3002))).setup().get();
        PopupWindow popup = tapCover();
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.img_pager);
        assertEquals(0, pager.getCurrentItem());
        pager.setCurrentItem(1);
        pressBack(popup);
        boolean read = false;
        // Message 501 counts as read only if the message service returns it with isRead set.
        for (UniAlarmMessageInfo m : AppEnvironment.getMessageService().getAlarmMessages("4K0A1B2C3D4E5F6", "0", 0, 0, 10, 5000)) {
            read |= m.getId() == 501 && m.isRead();
        }
        assertEquals(true, read);
    }

    @Test
    public void slideTipShowsOnTheFirstPopupOnly() throws Exception {
        // As on a fresh install: the preferences singleton outlives each test's application.
        PreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).put(TIP, false);
        PopupWindow popup = tapCover();
        TipDialog tip = (TipDialog) player.getSupportFragmentManager().findFragmentByTag(TipDialog.class.getName());
        assertNotNull(tip);
        ((View) tip.getDialog().findViewById(R.id.main).getParent()).performClick();
        pressBack(popup);
        Thread.sleep(600); // past the cover's repeat-tap guard (real time)
        tapCover();
        assertNull(player.getSupportFragmentManager().findFragmentByTag(TipDialog.class.getName()));
    }

    /**
     * Builds a message on channel "0" whose time is parsed from the given text with the pattern
     * used by every caller.
     */
    private static UniAlarmMessageInfo message(long id, String sn, String name, String time, long recordId) {
        UniAlarmMessageInfo info = new UniAlarmMessageInfo();
        info.setId(id);
        info.setDeviceId(sn);
        info.setChildId("0");
        info.setName(name);
        info.setTime(TimeUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss"));
        info.setRecordId(recordId);
        return info;
    }

    /** Taps the picture of the player's cover and returns the popup it opens. */
    private PopupWindow tapCover() {
        cover(player.findViewById(R.id.video_view)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(true, popup.isShowing());
        return popup;
    }

    private static View cover(View v) {
        // A match must be a shown, clickable ImageView with CENTER_CROP scaling; children are
        // searched in order, and the first match wins.
        if (v instanceof ImageView && v.hasOnClickListeners() && v.isShown()
                && ((ImageView) v).getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = cover(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pressBack(PopupWindow popup) {
        // The key events go to the popup's root view because the popup has its own window,
        // separate from the activity's.
        View decor = popup.getContentView().getRootView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // Each call fails the test if the back key did not close the popup.
        assertEquals(false, popup.isShowing());
    }
}
