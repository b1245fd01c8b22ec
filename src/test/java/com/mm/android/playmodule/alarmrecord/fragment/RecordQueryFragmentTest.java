package com.mm.android.playmodule.alarmrecord.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel's records of one day (REC-01..03) from the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RecordQueryFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ((TextView) launcher.findViewById(R.id.login_account)).setText("demo@example.com");
        ((TextView) launcher.findViewById(R.id.login_password)).setText("Demo1234");
        launcher.findViewById(R.id.login_button).performClick();
        final RecyclerView list = (RecyclerView) launcher.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        Device device = DeviceManager.getInstance().getDeviceBySN(SN);
        device.setPassWord(Easy4IpComponentApi.instance().AesEncrypt256(AppEnvironment.account().getSecretKey(), "admin123"));
        DeviceManager.getInstance().update(device);
    }

    /** The list of 20 May 2024 of the channel, shown in a host screen. */
    private GridView open(BaseRecordQueryFragment fragment) throws Exception {
        Bundle args = new Bundle();
        args.putString("DEVICE_SNCODE", SN);
        args.putString("CHANNEL_INDEX", "0");
        args.putString("CHANNEL_UUID", SN + "$0");
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 20, 12, 0, 0);
        args.putSerializable("calendar", day);
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.gridView;
    }

    private static void waitForCount(final GridView grid, final int count) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == count;
            }
        });
    }

    @Test
    public void deviceRecordsOfTheDayAreListedAndATapOpensThePlayer() throws Exception {
        DeviceRecordFragment fragment = new DeviceRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        RecordInfo first = (RecordInfo) grid.getAdapter().getItem(0);
        assertEquals(RecordInfo.RecordType.DeviceLocal, first.getType());
        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("IS_RECORD_PLAY_BACK", false));
        assertEquals(first.getStartTime(), ((RecordInfo) play.getSerializableExtra("MediaPlayBackRecordItem")).getStartTime());
    }

    @Test
    public void deletingASelectedCloudRecordRemovesItFromTheCloudAndTheList() throws Exception {
        CloudRecordFragment fragment = new CloudRecordFragment();
        GridView grid = open(fragment);
        waitForCount(grid, 3);
        long deleted = ((RecordInfo) grid.getAdapter().getItem(0)).getId();
        fragment.getView().findViewById(R.id.title_right).performClick();
        grid.performItemClick(null, 0, 0);
        fragment.getView().findViewById(R.id.ll_video_record_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForCount(grid, 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(((RecordInfo) grid.getAdapter().getItem(i)).getId() != deleted);
        }
    }
}
