/*
 * Robolectric tests of how one alarm's pictures are shown: ImageAlarmFragment paging through them
 * and saving the shown one, and AlarmPicturePopup moving across a list of alarms. setUp signs in
 * and fetches the channel's alarm list once into alarms. alarm picks an entry by id from that
 * snapshot, while read asks the message service again, so a change in read state can be seen. show
 * fills the fragment's bundle, adds the fragment and waits until the first page's tag marks its
 * image as loaded. The read-state tests compare read before and after the fragment is removed or
 * the popup is dismissed.
 */
package com.mm.android.playmodule.imagealarm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.popupwindow.AlarmPicturePopup;
import com.mm.android.usermodule.provider.AccountManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** IMG-01/02: alarm 505's pictures, shown as the alarm player shows them (its fragment bundle, its popup). */
@RunWith(RobolectricTestRunner.class)
public class ImageAlarmFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";
    /**
     * A snapshot taken before each test; read states in it are not refreshed, so read queries the
     * service instead.
     */
    private List<UniAlarmMessageInfo> alarms;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
        alarms = AppEnvironment.getMessageService().getAlarmMessages(SN, "0", 0, 0, 10, 5000);
    }

    /**
     * Throws AssertionError, so a test using a missing alarm fails with that alarm's id.
     */
    private UniAlarmMessageInfo alarm(long id) {
        for (UniAlarmMessageInfo m : alarms) {
            if (m.getId() == id) {
                return m;
            }
        }
        throw new AssertionError("no alarm " + id);
    }

    /**
     * Same query as setUp, made fresh; an id not in the result counts as unread.
     */
    private boolean read(long id) throws Exception {
        for (UniAlarmMessageInfo m : AppEnvironment.getMessageService().getAlarmMessages(SN, "0", 0, 0, 10, 5000)) {
            if (m.getId() == id) {
                return m.isRead();
            }
        }
        return false;
    }

    /** Alarm 505's pictures in their fragment, as the alarm player adds it, with the first one loaded. */
    private ImageAlarmFragment show(FragmentActivity activity, AlarmPicturePopup.SaveCallback saved) throws Exception {
        UniAlarmMessageInfo info = alarm(505);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_MESSAGE_SWITCH_SUPPORT", true);
        bundle.putString("DEVICE_SNCODE", SN);
        // The serial is also passed as the password, as the popup test does with setPassword.
        bundle.putString("CLOUD_PASSWORD", SN);
        bundle.putSerializable("MESSAGE_INFO", info);
        // The first picture of the alarm is the one loaded first.
        bundle.putString("SINGLE_IMAGE_URL", info.getPicurlArray().get(0));
        ImageAlarmFragment fragment = ImageAlarmFragment.newInstance(bundle);
        // commitNow makes the view available at once; the listener is set only after the add, and
        // show may pass null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "ImageAlarmFragment").commitNow();
        fragment.setResultListener(saved);
        final JazzyViewPager pager = (JazzyViewPager) fragment.getView().findViewById(R.id.img_pager);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Page 0's view carries the tag "IMAGE_LOADING_COMPLETE" once its picture has
                // loaded.
                View page = pager.findViewFromObject(0);
                return page != null && "IMAGE_LOADING_COMPLETE".equals(page.getTag());
            }
        });
        return fragment;
    }

    @Test
    public void pagesThroughTheAlarmPicturesAndMarksTheMessageReadOnClose() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ImageAlarmFragment fragment = show(activity, null);
        JazzyViewPager pager = (JazzyViewPager) fragment.getView().findViewById(R.id.img_pager);
        TextView index = (TextView) fragment.getView().findViewById(R.id.tv_page_index);
        // The index reads "current/total": page one of the alarm's three pictures.
        assertEquals("1/3", index.getText().toString());
        // Item 2 is the third page, so the index must follow to "3/3".
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.iv_locked_state).getVisibility());

        // The message stays unread while the fragment is shown and becomes read only when the
        // fragment is removed.
        assertFalse(read(505));
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(read(505));
    }

    /** IMG-02: Download writes the shown picture, decrypted, into the snapshot folder and reports it saved. */
    @Test
    public void downloadSavesTheShownPictureAndReportsIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> results = new ArrayList<>();
        ImageAlarmFragment fragment = show(activity, new AlarmPicturePopup.SaveCallback() {
            public void onSuccess() {
                results.add("saved");
            }

            public void onFailure() {
                results.add("failed");
            }
        });
        final File folder = new File(AppEnvironment.getStorageConfig().getSaveImagePath());
        fragment.getView().findViewById(R.id.tv_download).performClick();
        // Waits for either callback, then requires exactly one success and no failure.
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        assertEquals("[saved]", results.toString());
        File[] files = folder.listFiles();
        // Only the first listed file is checked, and it must be non-empty.
        assertTrue(files.length > 0 && files[0].length() > 0);
    }

    @Test
    public void popupReportsTheMessageLeftOnAndMarksTheViewedOnesRead() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlarmPicturePopup popup = new AlarmPicturePopup(activity, -1, -1);
        popup.setActivity(activity.getSupportFragmentManager(), activity);
        popup.setPassword(SN);
        final List<UniAlarmMessageInfo> dismissed = new ArrayList<>();
        popup.setDismissCallback(new AlarmPicturePopup.DismissCallback<UniAlarmMessageInfo>() {
            @Override
            public void onPopupDismissed(UniAlarmMessageInfo extra, boolean isDecodeFailed, String password) {
                assertFalse(isDecodeFailed);
                dismissed.add(extra);
            }
        });
        // The popup gets a copy of the list, so indexes into alarms still match its pages.
        popup.showAlarmList(new ArrayList<>(alarms), alarm(505));
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        JazzyViewPager pager = (JazzyViewPager) popup.getContentView().findViewById(R.id.img_pager);
        int start = pager.getCurrentItem();
        // The pager opens on the page of alarm 505.
        assertEquals(505, alarms.get(start).getId());
        // Moves to a neighbour, index 1 when 505 is first and the previous index otherwise, so a
        // second message is viewed before the return to 505.
        pager.setCurrentItem(start == 0 ? 1 : start - 1);
        long other = alarms.get(pager.getCurrentItem()).getId();
        pager.setCurrentItem(start);

        // Dismissing reports the message on screen, 505 after the move back, and marks both viewed
        // messages read.
        popup.dismiss();
        assertEquals(505, dismissed.get(0).getId());
        assertTrue(read(505));
        assertTrue(read(other));
    }
}
