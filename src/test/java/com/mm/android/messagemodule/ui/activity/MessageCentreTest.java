package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.message.SystemListActivity;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.SystemMessage;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.qcw1000.R;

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

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /** Signs in on the launcher and opens entry `which` of its Messages menu. */
    private Activity openList(int which) throws Exception {
        Activity main = StandIns.signIn();
        main.findViewById(R.id.home_messages).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, which, which);
        final Activity home = main;
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonMessageListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommonMessageListActivity.class, intent).setup().get();
    }

    private ListView waitForRows(Activity activity, final int rows) throws Exception {
        final ListView list = (ListView) activity.findViewById(R.id.message_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void systemListPagesToMoreAndTheLastPageEndsIt() throws Exception {
        Activity activity = openList(0);
        ListView list = waitForRows(activity, 20);
        assertEquals("Tip 20", ((UniSystemMessageInfo) list.getAdapter().getItem(0)).getTitle());
        activity.findViewById(R.id.message_more).performClick();
        list = waitForRows(activity, 22);
        assertEquals("Welcome", ((UniSystemMessageInfo) list.getAdapter().getItem(21)).getTitle());
        activity.findViewById(R.id.message_more).performClick();
        final android.view.View more = activity.findViewById(R.id.message_more);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return more.getVisibility() == android.view.View.GONE;
            }
        });
        assertEquals(22, list.getAdapter().getCount());
    }

    @Test
    public void openingASystemMessageShowsItAndMarksItRead() throws Exception {
        Activity activity = openList(0);
        ListView list = waitForRows(activity, 20);
        activity.findViewById(R.id.message_more).performClick();
        list = waitForRows(activity, 22);
        list.performItemClick(null, 20, 20);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.message_content_tv) != null;
            }
        });
        assertEquals("Firmware update", ((TextView) detail.findViewById(R.id.message_title_tv)).getText().toString());
        assertEquals("A new firmware is available for Living room.",
                ((TextView) detail.findViewById(R.id.message_content_tv)).getText().toString());
        List<UniSystemMessageInfo> page = AppEnvironment.getMessageService().getSystemMessages(603, 1, 5000);
        assertEquals(602, page.get(0).getId());
        assertTrue(page.get(0).isRead());
    }

    @Test
    public void videoListShowsTheAccountsVideoMessagesAndDeletesOne() throws Exception {
        Activity activity = openList(2);
        ListView list = waitForRows(activity, 2);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitForRows(activity, 1);
        assertEquals(801, AppEnvironment.getMessageService().getVideoMessages(-1, null, null, 20, 5000).get(0).getId());
        assertEquals(1, AppEnvironment.getMessageService().getVideoMessages(-1, null, null, 20, 5000).size());
    }

    @Test
    public void tappingAVideoMessagePlaysItsCloudRecord() throws Exception {
        Activity activity = openList(2);
        ListView list = waitForRows(activity, 2);
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.mm.android.playmodule.MediaPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("IS_RECORD_PLAY_BACK", false));
        com.mm.android.mobilecommon.entity.RecordInfo record =
                (com.mm.android.mobilecommon.entity.RecordInfo) intent.getSerializableExtra("MediaPlayBackRecordItem");
        assertEquals(3002, record.getId());
        assertEquals("6C0DB000000B001", record.getDeviceSnCode());
    }

    @Test
    public void noticesOpenFromTheMessagesMenuAndATapShowsOne() throws Exception {
        Activity main = StandIns.signIn();
        main.findViewById(R.id.home_messages).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        Activity notices = Robolectric.buildActivity(SystemListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.me_notify_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SystemMessage notice = (SystemMessage) shadowOf(notices).getNextStartedActivity().getSerializableExtra("message");
        assertEquals("Cloud storage offer", notice.getNotifyTitle());
    }

    @Test
    public void personalMessagePushOpensItsDetail() throws Exception {
        com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo info = new com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo();
        info.setId(701);
        openList(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("personal_message_push", true).putExtra(PersonalMessageDetailFragment.MESSAGE_KEY, info);
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.message_content_tv) != null;
            }
        });
        assertEquals("Device shared", ((TextView) detail.findViewById(R.id.message_title_tv)).getText().toString());
        assertFalse(AppEnvironment.getMessageService().getUserPushMessages(-1, 5, 5000).isEmpty());
        assertTrue(AppEnvironment.getMessageService().getUserPushMessages(-1, 5, 5000).get(0).isRead());
    }
}
