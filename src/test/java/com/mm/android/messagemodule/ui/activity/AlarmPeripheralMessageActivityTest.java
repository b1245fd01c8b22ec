package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.messagemodule.alarm.AlarmMessageUtils;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.provider.AccountManagerImpl;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class AlarmPeripheralMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        AccountManagerImpl.getInstance().login("demo@example.com", "Demo1234", 0, 0, true, false);
    }

    @Test
    public void accessoryAlarmListsTheCameraMessagesLinkedToIt() throws Exception {
        List<UniAlarmMessageInfo> alarms = AppEnvironment.getMessageService()
                .getAlarmMessages("7D0GW0000000C01", "0", 0, 0, 10, 5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPeripheralMessageActivity.class)
                .putExtra("MESSAGE_INFO", alarms.get(0)).putExtra("deviceType", "WD1");
        Activity activity = Robolectric.buildActivity(AlarmPeripheralMessageActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.linkage_camera_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        UniLinkageMessageInfo linked = (UniLinkageMessageInfo) list.getAdapter().getItem(0);
        assertEquals(504, linked.getId());
        assertEquals("Living room", linked.getName());
        assertEquals(AlarmMessageUtils.getAlarmMessageTypeText(activity, "magnetomerAlarm"),
                ((TextView) activity.findViewById(R.id.message_title_tv)).getText().toString());
    }

    /** Just signed in (no device list kept yet), with the cloud unreachable: a look-up reports the network error, not a missing device. */
    @Test
    public void aLookUpWithTheCloudUnreachableReportsTheNetworkError() throws Exception {
        StandIns.signIn();
        AppEnvironment.deviceControl().initServer("127.0.0.1:1", "phone", "", "", "", "", 0);
        try {
            AppEnvironment.getDeviceManager().getDeviceInfo("5B0NVR0000000A1");
            fail("no error");
        } catch (BusinessException e) {
            assertEquals(ErrorMessageUtils.NETWORK_ERROR, e.errorCode);
        } finally {
            AppEnvironment.deviceControl().initServer(Easy4IpConfig.getInstance().getServerUrl(), "phone", "", "", "", "", 0);
        }
    }

    @Test
    public void pushBodyGivesTitleAndTypeText() {
        String[] text = AlarmMessageUtils.getMessageTitleAndContent(RuntimeEnvironment.getApplication(),
                "{\"type\":\"alarmPIR\",\"name\":\"Garage\"}");
        assertEquals("Garage", text[0]);
        assertEquals("Garage PIR alarm", text[1]);
        assertEquals(" Alarm", AlarmMessageUtils.getMessageTitleAndContent(RuntimeEnvironment.getApplication(), "not json")[1]);
    }
}
