package com.mm.android.playmodule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.playmodule.MediaPlayActivity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.utils.DayNightHelper;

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
import static org.robolectric.Shadows.shadowOf;

/** An alarm message's cloud video played (PLAY-01), opened with the extras AlarmPlaybackFragment.playVideo puts. */
@RunWith(RobolectricTestRunner.class)
public class MediaAlarmMessagePlaybackFragmentTest {
    private static final String SN = "4K0A1B2C3D4E5F6";

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ((TextView) launcher.findViewById(com.mm.android.qcw1000.R.id.login_account)).setText("demo@example.com");
        ((TextView) launcher.findViewById(com.mm.android.qcw1000.R.id.login_password)).setText("Demo1234");
        launcher.findViewById(com.mm.android.qcw1000.R.id.login_button).performClick();
        final RecyclerView list = (RecyclerView) launcher.findViewById(com.mm.android.qcw1000.R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void alarmMessageCloudVideoPlays() throws Exception {
        UniAlarmMessageInfo info = new UniAlarmMessageInfo();
        info.setId(501);
        info.setDeviceId(SN);
        info.setChildId("0");
        info.setName("Living room");
        info.setTime(TimeUtil.parseTime("2024-05-20 09:10:00", "yyyy-MM-dd HH:mm:ss"));
        info.setRecordId(1001);
        ArrayList<UniAlarmMessageInfo> list = new ArrayList<>();
        list.add(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class)
                .putExtra("MESSAGE_INFO", info).putExtra("ALARM_MESSAGE_LIST", list).putExtra("IS_MESSAGE_PLAY_BACK", true);
        FragmentActivity player = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        final MediaAlarmMessagePlaybackFragment fragment = (MediaAlarmMessagePlaybackFragment) player.getSupportFragmentManager()
                .findFragmentByTag(MediaAlarmMessagePlaybackFragment.class.getSimpleName());
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.recordInfo != null;
            }
        });
        player.findViewById(R.id.portrait_seek_bar).findViewById(R.id.play).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PasswordDialog key = DayNightHelper.findPasswordDialog(player);
        ((TextView) key.getView().findViewById(R.id.et_input_psw)).setText("admin123");
        key.getView().findViewById(R.id.tv_confirm).performClick();
        final LCVideoView video = (LCVideoView) player.findViewById(R.id.video_view);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return video.getPlayState(video.getSelectedWinID()) == PlayState.PLAYING;
            }
        });
        assertEquals(1001L, fragment.recordInfo.getId());
        assertEquals(RecordInfo.RecordType.PublicCloud, fragment.recordInfo.getType());
    }
}
