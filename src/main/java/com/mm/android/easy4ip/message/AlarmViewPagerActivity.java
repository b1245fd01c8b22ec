/*
 * Shows one device's alarm messages by day. A seven-day MessageDateView selects the page of a
 * ViewPagerNoCache that cannot be swiped, fed by AlarmDatePagerAdapter. AlarmViewPagerPresenter
 * listens to the date view and to both title buttons. The starting message comes from the
 * "message" extra, and its device id picks the title from either the gateway's access-point record
 * or the device record; the page closes when the message or that record is missing. Edit-mode
 * changes, title-button enabling and playback requests arrive as AlarmMessageEvent codes.
 */
package com.mm.android.easy4ip.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.message.presenter.AlarmViewPagerPresenter;
import com.mm.android.easy4ip.message.adapter.AlarmDatePagerAdapter;
import com.mm.android.easy4ip.message.event.AlarmMessageEvent;
import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.easy4ip.message.view.AlarmViewPagerView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.views.MessageDateView;
import com.mm.android.easy4ip.share.views.ViewPagerNoCache;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.db.LocalDbManager;
import com.mm.android.logic.db.UserDbManager;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;

public class AlarmViewPagerActivity extends BaseTitleActivity implements AlarmViewPagerView{
    @BindView(R.id.message_alarm_viewpager_title)
    private CommonTitle viewPagerTitle;
    @BindView(R.id.message_alarm_viewpager_dateview)
    private MessageDateView dateView;
    @BindView(R.id.message_alarm_viewpager)
    private ViewPagerNoCache viewPager;
    
    /**
     * The starting message's alarm device id, used again in onPause to clear that device's unread
     * flag.
     */
    private String deviceId;
    private AlarmDatePagerAdapter pagerAdapter;  
    
    private void handlePushMessage(Bundle bundle) {
        // Only intents marked "isPush" get the extra handling below; other launches just show the
        // pages.
        boolean isPushMessage = bundle.getBoolean("isPush", false);
        if(isPushMessage) {
            BaseAlarmMessage pushMessage = (BaseAlarmMessage)bundle.getSerializable("message");
            if(pushMessage != null){
                // The push message is marked checked before it is stored. Gateway messages are
                // written to the local database and all others to the user database.
                pushMessage.setChecked(1);
                if(AlarmMessageHelper.isApMessage(pushMessage)) {
                    LocalDbManager.getInstance().updateMessage(pushMessage);
                    ApAlarmMessage apAlarmMessage = (ApAlarmMessage)pushMessage;
                    // The linkage list opens only when hasLinkage is 1. Otherwise the gateway push
                    // is only marked and stored.
                    if(apAlarmMessage.getHasLinkage() == 1) {
                        Intent intent = new Intent(AlarmViewPagerActivity.this, AlarmLinkageListActivity.class);
                        intent.putExtra("apAlarmMessage", apAlarmMessage);
                        startActivity(intent);
                    }
                } else {
                    UserDbManager.getInstance().updateMessage(pushMessage);
                    // Non-gateway pushes open straight into the playback overlay.
                    showPlayback((GeneralAlarmMessage)pushMessage);
                }
            }
        }
    }
    
    private void initData() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications are cleared when the page opens, and again in onPause.
        manager.cancelAll();
        
        Bundle bundle = getIntent().getExtras();
        BaseAlarmMessage baseMessage = (BaseAlarmMessage) bundle
                .getSerializable("message");
        if (baseMessage == null) {
            finish();
            return;
        }

        deviceId = baseMessage.getAlarmDeviceId();

        pagerAdapter = new AlarmDatePagerAdapter(getSupportFragmentManager(), baseMessage);
        String titleString = null;
        if (AlarmMessageHelper.isApMessage(baseMessage)) {
            ApAlarmMessage apAlarmMessage = (ApAlarmMessage) baseMessage;
            // The access point is looked up by both the gateway id and the device id.
            ApInfo apInfo = ApInfoManager.getInstance().getApInfo(apAlarmMessage.getAccessoryGatewayId(), deviceId);
            if (null == apInfo) {
                finish();
                return;
            }
            titleString = apInfo.getApName();
        } else {
            Device device = DeviceManager.getInstance().getDeviceBySN(deviceId);
            if (null == device) {
                finish();
                return;
            }
            titleString = device.getDeviceName();
        }
        final AlarmViewPagerPresenter presenter = new AlarmViewPagerPresenter(this);
        dateView.setDayCount(7);
        dateView.setListener(presenter);
        viewPagerTitle.setRightListener(presenter);
        viewPagerTitle.setLeftListener(presenter);
        // The right title button starts disabled until a "titleRightBtnEnable" event turns it on;
        // deleteMessage disables it again.
        viewPagerTitle.setRightEnable(false);
        viewPagerTitle.setTitleText(titleString);
        viewPager.setAdapter(pagerAdapter);
        // With paging off, pages change only through the date view, and the first page shown
        // matches the date view's selection.
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(dateView.getSelectPosition());
        // Push handling runs last, after the pager is set, so any playback fragment is added over
        // a ready page.
        handlePushMessage(bundle);
    }
    
    /**
     * Returns true whenever the date view is not in edit mode.
     */
    private boolean isNormalMode() {
        boolean isNormal = false;
        if(!dateView.isEditMode()) {
            isNormal = true;
        }
        return isNormal;
    }
    
    @Override
    public void closePage() {
        finish();
    }
    
    @Override
    public void showPlayback(GeneralAlarmMessage alarmMessage) {
        if(alarmMessage != null) {
            AlarmPlaybackFragment alarmPlayfragment = AlarmPlaybackFragment.newInstance(alarmMessage);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.message_alarm_playback, alarmPlayfragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    
    @Override
    public void deleteMessage(String deleteTime) {
        // Gives the deleted time to the adapter, reloads the currently selected page, then
        // disables the right button again.
        pagerAdapter.setDate(deleteTime);
        viewPager.refreshPage(dateView.getSelectPosition(), true);
        viewPagerTitle.setRightEnable(false);
    }
    
    @Override
    public void popPlayback() {
        // Removes the top back-stack entry, which is the playback fragment added by showPlayback.
        getSupportFragmentManager().popBackStack();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_alarm_viewpager);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initData();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = false;
        // In edit mode, Back is consumed and posts "modeChange" (leaving edit mode) instead of
        // reaching the default handling. In normal mode it falls through to super.
        if(keyCode == KeyEvent.KEYCODE_BACK && !isNormalMode()) {
            Bundle bundle = new Bundle();
            AlarmMessageHelper.postEvent(bundle, "modeChange");
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }
    
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        super.onMessageEvent(event);
        // Only AlarmMessageEvent codes are handled here; every other event goes only to the base
        // class.
        if (event instanceof AlarmMessageEvent) {
            AlarmMessageEvent alarmEvent = (AlarmMessageEvent) event;
            Bundle params = alarmEvent.getBundle();
            switch (alarmEvent.getCode()) {
                case "modeChange":
                    // This branch reflects the date view's current mode rather than toggling it.
                    // Edit mode shows the cancel icon and locks the date view; normal mode shows
                    // the edit icon and unlocks it.
                    if(!isNormalMode()) {
                        viewPagerTitle.setRightIcon(R.drawable.common_nav_cancel_n);
                        dateView.setEnableView(false);
                    } else {
                        viewPagerTitle.setRightIcon(R.drawable.common_nav_edit_n);
                        dateView.setEnableView(true);
                    }
                    break;
                case "titleRightBtnEnable":
                    if(viewPagerTitle != null) {
                        // A missing flag defaults to false, which disables the button.
                        viewPagerTitle.setRightEnable(params.getBoolean("titleRightBtnEnable", false));
                    }
                    break;
                case "openPlayback":
                    // The message is read from the "messageAlarm" entry, the same key the playback
                    // fragments use for their arguments.
                    showPlayback((GeneralAlarmMessage)params.getSerializable("messageAlarm"));
                    break;
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The unread flag is cleared, and REFRESH_MESSAGE_STATE posted, only when the flag was
        // set. Repeated pauses therefore post at most once until the device is marked unread
        // again.
        if(AppUtils.isAlarmUnread(deviceId)) {
            AppUtils.setAlarmUnread(deviceId, false);
            EventBus.getDefault().post(AppConstant.REFRESH_MESSAGE_STATE);
        }
        
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
