/*
 * Loads and shows the alarms linked to one accessory alarm, and lets the user turn off the
 * gateway's sound and light output. loadAlarmMessages asks the message module for linkage alarms.
 * alarmListCallback converts each returned entry into a GeneralAlarmMessage stored in alarmItems,
 * which row clicks index into. The ignore button sends an alarm-output request whose reply goes to
 * ignoreCallback. release cancels and drops both callbacks, so it belongs at the end of the
 * screen's life.
 */
package com.mm.android.easy4ip.message.presenter;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.easy4ip.message.view.AlarmLinkageView;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.params.AlarmTypeResolver;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.mobilecommon.entity.alarm.AlarmEntry;
import com.mm.android.mobilecommon.handler.BaseHandler;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.handler.ImageTaskHolder;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class ApAlarmPresenter implements View.OnClickListener, AdapterView.OnItemClickListener
        , CommonLoadingView.LoadingCallback, CommonTitle.TitleClickListener {

    private Context context;

    private AlarmLinkageView view;

    private ApAlarmMessage apAlarm;

    /**
     * Rebuilt on each successful load; positions from onItemClick index into it.
     */
    private List<GeneralAlarmMessage> alarmItems;

    public ApAlarmPresenter(Context context, ApAlarmMessage alarm, AlarmLinkageView view) {
        this.view = view;
        this.apAlarm = alarm;
        alarmItems = new ArrayList<>();
        this.context = context;
    }

    public void loadAlarmMessages() {
        view.showLoading();
        // The gateway id, the alarm device id and the message id identify the source alarm; the
        // reply arrives on alarmListCallback.
        AppEnvironment.getMessageModule().queryLinkageAlarms(apAlarm.getAccessoryGatewayId(), apAlarm.getAlarmDeviceId()
                , apAlarm.getAlarmMessageId(), alarmListCallback);
    }

    private BaseHandler alarmListCallback = new ImageTaskHolder() {
        @Override
        public void handleBusiness(Message msg) {
            int errorCode = msg.what;
            // 1 marks a successful query
            if (1 != errorCode) {
                view.showLoadError(errorCode);
                return;
            }
            if (msg.obj == null) {
                view.showLoadError(-1);
                return;
            }
            // The list is emptied before the entry check, so an empty reply leaves alarmItems
            // empty while the view shows only an error.
            alarmItems.clear();
            List<AlarmEntry> entries = (List<AlarmEntry>) msg.obj;
            if (entries == null || entries.size() == 0) {
                view.showLoadError(-1);
                return;
            }
            for (AlarmEntry entry : entries) {
                GeneralAlarmMessage alarm = new GeneralAlarmMessage();
                alarm.setAlarmId(entry.getAlarmId());
                alarm.setAlarmMessageId(entry.getMessageId());
                alarm.setAlarmDeviceId(entry.getDeviceId());
                // The channel id arrives as a string and is parsed to an int here.
                alarm.setAlarmChannelId(Integer.valueOf(entry.getChannelId()));
                Device device = DeviceManager.getInstance().getDeviceBySN(entry.getDeviceId());
                // A device known locally supplies its own name; otherwise the name carried in the
                // entry is used.
                if (device != null) {
                    alarm.setAlarmDeviceName(device.getDeviceName());
                } else {
                    alarm.setAlarmDeviceName(entry.getDeviceName());
                }
                // The type name and time are converted for display here, so the view receives
                // ready strings.
                alarm.setAlarmTypeStr(AlarmTypeResolver.getAlarmTypeName(context, entry.getAlarmType()));
                alarm.setAlarmTime(TimeUtil.convertTime(entry.getAlarmTime()));
                alarm.setAlarmThumb(entry.getThumbUrl());
                alarmItems.add(alarm);
            }
            view.showAlarms(alarmItems);
        }
    };

    @Override
    public void onRetry() {
        // Retry from the loading view repeats the same query.
        loadAlarmMessages();
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            // Title action 0 closes the page; other ids are ignored.
            case 0:
                view.closePage();
                break;
            default:
                break;
        }
    }

    public void release() {
        // Each callback is cancelled and set to null, so a second call to release does nothing.
        if (alarmListCallback != null) {
            alarmListCallback.cancel();
            alarmListCallback = null;
        }
        if (ignoreCallback != null) {
            ignoreCallback.cancel();
            ignoreCallback = null;
        }
    }

    private BaseHandler ignoreCallback = new ImageTaskHolder() {
        @Override
        public void handleBusiness(Message msg) {
            view.hideProgressDialog();
            // On success the progress dialog just closes; on failure the error code is read from
            // arg1, not from what as in the list callback.
            if (1 != msg.what) {
                int errorCode = msg.arg1;
                view.showErrorToast(R.string.me_reset_device_pwd_request_error, errorCode);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ignore_sound_light:
                this.view.showProgressDialog();
                // Switches the alarm output off on the gateway with an empty second argument; the
                // progress dialog stays until ignoreCallback runs.
                AppEnvironment.getDeviceModule().setAlarmOutput(apAlarm.getAccessoryGatewayId(), ""
                        , "alarm", false, ignoreCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into alarmItems, which keeps the order in which the entries
        // were returned.
        this.view.openAlarm(alarmItems.get(position));
    }
}
