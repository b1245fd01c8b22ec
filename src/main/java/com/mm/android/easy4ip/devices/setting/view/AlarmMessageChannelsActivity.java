/*
 * Shows a multi-channel device's channels by name and a list of its local alarm inputs with push
 * switches, with AlarmSettingPresenter doing the loading and saving. Thing-model devices go
 * through the alarm service: updateAlarmState builds the input rows and asks for each input's
 * "alarmPIR" switch, and the answer comes back in showAlarmConfig. Other devices load the push
 * config, which showServerConfig or showLocalConfig turns into checks. A switch flipped in the
 * list arrives as an "alarmLocal" event and goes down the same branch that loaded it; the answer
 * returns through updateAlarmSwitch.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.AlarmLocalAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.AlarmSettingPresenter;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.AlarmView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The alarm messages of a multi-channel device ("devSN", "multiChannel"), as SettingPresenter opens it:
 * its channels (a tap opens the channel's alarm switches) and the device's local alarm inputs with their
 * push switches, all through AlarmSettingPresenter.
 */
public class AlarmMessageChannelsActivity extends BaseActivity implements AlarmView {
    @BindView(id = R.id.device_settings_alarm_message_channels_title)
    private CommonTitle title;
    @BindView(id = R.id.device_settings_alarm_message_list)
    private ListView list;
    @BindView(id = R.id.device_settings_alarm_messgae_alarmlocal_list)
    private ListView alarmLocalList;
    private AlarmSettingPresenter presenter;
    private AlarmLocalAdapter alarmLocalAdapter;
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_alarm_message_channels);
        // The layout is set before super.onCreate, and the bound views are used from here on.
        super.onCreate(savedInstanceState);
        String devSn = getIntent().getStringExtra("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(devSn);
        presenter = new AlarmSettingPresenter(this, devSn, this);
        List<String> names = new ArrayList<>();
        // List row i is the i-th channel ChannelManager returns; the presenter, set as item click
        // listener below, gets the taps.
        for (Channel channel : ChannelManager.getInstance().getChannels(devSn)) {
            names.add(channel.getName());
        }
        title.setTitleText(getString(R.string.device_settings_alarm_message));
        title.setRightVisibility(false);
        title.setLeftListener(presenter);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(presenter);
        // Starts with no input rows; showPirState fills them once the count is known.
        alarmLocalAdapter = new AlarmLocalAdapter(this, new ArrayList<Integer>());
        alarmLocalList.setAdapter(alarmLocalAdapter);
        // showServerConfig, updateAlarmSwitch and updateAlarmState without inputs close this
        // dialog.
        showProgress(R.string.common_msg_wait, false);
        // Devices of the thing model keep their local alarm pushes as "alarmPIR" switches; the others in the push config.
        if (CommonHelper.isThingsDevice(device)) {
            presenter.bindAlarmService();
        } else {
            presenter.loadAlarmConfig();
        }
    }

    /** A local alarm input's switch (AlarmLocalAdapter's "alarmLocal" event). */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        if (event instanceof SettingChangedEvent && "alarmLocal".equals(event.getCode())) {
            // A missing "isCancelPush" counts as turning the push on, and a missing "channelNum"
            // as input 0.
            boolean cancel = event.getBundle().getBoolean("isCancelPush", false);
            int index = event.getBundle().getInt("channelNum", 0);
            if (CommonHelper.isThingsDevice(device)) {
                HashMap<String, Boolean> map = new HashMap<>();
                // The switch value is the inverse of cancel: cancel true sends "alarmPIR" false.
                map.put("alarmPIR", !cancel);
                presenter.subscribeAlarmPush(index, map);
            } else {
                presenter.setAlarmLocal(cancel, index);
            }
        }
    }

    @Override
    public void showProgress(int resId, boolean cancelable) {
        showProgressDialog(resId, cancelable);
    }

    @Override
    public void dismissProgress() {
        dismissProgressDialog();
    }

    @Override
    public void showErrorToast(int resId, int errorCode) {
        showToast(resId, errorCode);
    }

    @Override
    public void updateAlarmSwitch(String alarmType, int index, boolean isCancel) {
        dismissProgressDialog();
        // Only the one row changes; isCancel true unchecks it.
        alarmLocalAdapter.setChecked(index, !isCancel);
        alarmLocalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showUnsupported() {
        alarmLocalList.setVisibility(View.GONE);
    }

    /** Reads the inputs pushed ("AlarmLocal") from the config; the presenter edits this map when a switch is set. */
    @Override
    public void showLocalConfig(String config) {
        Map<String, List<Integer>> pushMap = presenter.loadPushMap(device, config);
        List<Integer> pushed = pushMap.get("AlarmLocal");
        // Every row is unchecked first so that inputs missing from the config show as off. With
        // three rows and "AlarmLocal" [0, 2], rows 0 and 2 end checked and row 1 unchecked.
        for (int i = 0; i < alarmLocalAdapter.getCount(); i++) {
            alarmLocalAdapter.setChecked(i, false);
        }
        // A config with no "AlarmLocal" entry leaves all rows unchecked.
        for (int i = 0; pushed != null && i < pushed.size(); i++) {
            alarmLocalAdapter.setChecked(pushed.get(i), true);
        }
        alarmLocalAdapter.notifyDataSetChanged();
    }

    @Override
    public void showServerConfig(String config) {
        // Same as the local case, but this answer also ends the waiting.
        dismissProgressDialog();
        showLocalConfig(config);
    }

    @Override
    public void showPirState(boolean supported, int count) {
        ArrayList<Integer> inputs = new ArrayList<>();
        // Rows are the inputs 0 to count-1, or none when unsupported or count is 0; an empty list
        // is hidden.
        for (int i = 0; supported && i < count; i++) {
            inputs.add(i);
        }
        alarmLocalAdapter.setChannels(inputs);
        alarmLocalList.setVisibility(inputs.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the inputs, then asks each one's "alarmPIR" switch. */
    @Override
    public void updateAlarmState(boolean supported, int count) {
        showPirState(supported, count);
        // With no inputs there is nothing to ask, so the waiting ends here.
        if (supported && count > 0) {
            List<String> types = new ArrayList<>();
            types.add("alarmPIR");
            presenter.queryAlarmTypes(types, count);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void showAlarmConfig(HashMap<Integer, Boolean> states) {
        // Only the inputs in the map are set; rows not in it keep their current check.
        for (Map.Entry<Integer, Boolean> entry : states.entrySet()) {
            alarmLocalAdapter.setChecked(entry.getKey(), entry.getValue());
        }
        alarmLocalAdapter.notifyDataSetChanged();
    }
}
