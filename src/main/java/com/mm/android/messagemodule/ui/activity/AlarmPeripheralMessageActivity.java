/*
 * Shows one alarm message from a peripheral device together with the linkage messages recorded
 * around it, and lets the user open those recordings or live video. onCreate reads the message
 * from the intent, builds the header, then resolves the device: a local lookup, or an
 * alarm-manager query when that fails, and both end in the device listener. That listener stores
 * the device, toggles the ignore button and posts to the handler, which requests the linkage list;
 * the message listener then builds the adapter that both click handlers read. onNewIntent repeats
 * this chain for a new message while the list view and cached listeners stay.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.alarm.AlarmMessageUtils;
import com.mm.android.messagemodule.callback.MessageCallback;
import com.mm.android.messagemodule.ui.adapter.LinkageMessageAdapter;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class AlarmPeripheralMessageActivity extends BaseActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener, LinkageMessageAdapter.OnLinkageItemClickListener, CommonTitle.TitleClickListener {

    /**
     * Alarm message taken from the MESSAGE_INFO extra; every later request and header field
     * depends on it, and loadDeviceInfo does nothing while it is null.
     */
    private UniAlarmMessageInfo alarmMessageInfo;

    /**
     * Device that owns the alarm, written only by the device listener and reset to null when
     * resolution fails, which makes ignoreMessage a no-op.
     */
    private UniDeviceInfo deviceInfo;
    /**
     * Raw type string from the deviceType extra, used only to pick the header icon.
     */
    private String deviceType;

    private ScrollListView listView;
    /**
     * Created anew on each successful list load and null until then, so the click handlers rely on
     * the list having loaded.
     */
    private LinkageMessageAdapter adapter;
    private TextView ignoreView;


    /**
     * Each callback is created once by its getter and then reused, so a new intent does not create
     * duplicates.
     */
    private MessageCallback messageListener;
    private MessageCallback alarmOffListener;
    private MessageCallback deviceListener;

    /**
     * Must equal the what value the device listener sends, 1, for the list request to run.
     */
    private final int messageWhat = 1;
    // Loads the linkage messages once the device info has been resolved
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case messageWhat:
                    // Reached whether or not the device was found, so the list still loads when
                    // deviceInfo is null.
                    requestMessageList();
                    break;
                default:

                    break;

            }
        }
    };

    /**
     * Resolves a linkage item's channel by finding its device in the local device manager and then
     * asking the channel service by the device UUID. channelId must be a decimal integer string;
     * the round trip through int normalizes it, so "03" is looked up as "3". Returns null with a
     * toast when the device or channel is missing.
     */
    private UniChannelInfo getChannelInfo(String deviceId, String channelId) {
        UniChannelInfo channelInfo = null;
        try {
            UniDeviceInfo deviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(deviceId);
            if (deviceInfo != null) {
                int id = Integer.valueOf(channelId);
                channelInfo = AppEnvironment.channelService().getChannel(deviceInfo.getUuid(), String.valueOf(id));
            }
        } catch (BusinessException e) {
            // On a lookup error the toast depends on cloud mode and the method returns at once, so
            // the not-found toast below is not shown as well; if the cloud-mode check itself
            // throws, control falls through to that toast.
            e.printStackTrace();
            try {
                if (AppEnvironment.getAlarmManager().isCloudMode()) {
                    showToast(ErrorMessageUtils.getErrorMessage(e.errorCode, this));
                    return channelInfo;
                } else {
                    showToast(MessageModuleResource.string.message_linkage_cloudqueryfailed);
                    return channelInfo;
                }
            } catch (BusinessException e1) {
                e1.printStackTrace();
            }
        }
        // Covers both an unknown device and a channel the service did not return.
        if (channelInfo == null) {
            showToast(MessageModuleResource.string.message_linkage_devicenotfound);
        }
        return channelInfo;
    }

    /**
     * Opens recorded playback; the whole converted list is passed so the player can switch between
     * messages, starting at messageInfo.
     */
    private void startMediaPlay(ArrayList<UniAlarmMessageInfo> alarmMessageInfos, UniAlarmMessageInfo messageInfo) {
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .withSerializable("MESSAGE_INFO", messageInfo)
                .withSerializable("ALARM_MESSAGE_LIST", alarmMessageInfos)
                .withBoolean("IS_MESSAGE_PLAY_BACK", true)
                .withBoolean("is_message_switch_support", true)
                .navigation();
    }

    /**
     * Opens live video for the channel identified by uuid, with message switching enabled.
     */
    private void startOnlinePlay(String uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_UUID", uuid);
        bundle.putBoolean("IS_VIDEO_ONLINE", true);
        bundle.putBoolean("is_message_switch_support", true);
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                .with(bundle)
                .navigation();
    }

    /**
     * Local-only lookup; an error is swallowed and returned as null, which callers treat the same
     * as an unknown device.
     */
    private UniDeviceInfo getDeviceInfo(String deviceId) {

        UniDeviceInfo deviceInfo = null;
        try {
            deviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(deviceId);
        } catch (BusinessException e) {
        }
        return deviceInfo;
    }

    /**
     * Network fallback; the result arrives in the device listener.
     */
    private void requestDeviceInfo(String deviceId) {
        AppEnvironment.getAlarmManager().queryDevice(deviceId, true, getDeviceListener());
    }

    /**
     * Each pair matches the short model code case-sensitively and the descriptive type name
     * case-insensitively; a null or unmatched type keeps the default cover.
     */
    private int getDeviceIconRes(String deviceType) {
        int imageRes = MessageModuleResource.drawable.message_module_common_defaultcover_square_small;
        if (UniDeviceInfo.DeviceType.WD1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.MAGNETOMER.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon_wd1;
        } else if (UniDeviceInfo.DeviceType.WM1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.MOBILESENSOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon_wm1;
        } else if (UniDeviceInfo.DeviceType.WP2.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.DEFENCE.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon_wp2;
        } else if (UniDeviceInfo.DeviceType.WP3.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.CURTAINSENSOR.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon_wp3;
        } else if (UniDeviceInfo.DeviceType.WE1.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.URGENCYBUTTON.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon__we1;
        } else if (UniDeviceInfo.DeviceType.LOCK.getDeviceTypeStr().equals(deviceType) ||
                UniDeviceInfo.DeviceType.SMARLOCK.getDeviceTypeStr().equalsIgnoreCase(deviceType)) {
            imageRes = MessageModuleResource.drawable.message_module_home_icon__lock_silvery;
        }
        return imageRes;
    }

    /**
     * Reads the extras again on every call so onNewIntent picks up the new message; the getter
     * calls only make sure the listeners exist.
     */
    private void initData() {
        alarmMessageInfo = (UniAlarmMessageInfo) getIntent().getSerializableExtra("MESSAGE_INFO");
        deviceType = getIntent().getStringExtra("deviceType");

        getMessageListener();
        getAlarmOffListener();
        getDeviceListener();
    }

    private MessageCallback getDeviceListener() {
        if (deviceListener != null) {
            return deviceListener;
        } else {
            deviceListener = new MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    // what 1 means the query succeeded and obj holds the device; any other value
                    // clears the previously resolved device.
                    if (msg.what == 1) {
                        deviceInfo = (UniDeviceInfo) msg.obj;
                    } else {
                        deviceInfo = null;
                    }
                    if (deviceInfo != null) {
                        // ignoreView may be null if this fires before initViews; the button is
                        // shown only for devices that support turning the alarm off.
                        if (ignoreView != null) {
                            ignoreView.setVisibility(AppEnvironment.getAlarmManager().isAlarmOffSupported(deviceInfo) ? View.VISIBLE : View.GONE);
                        }
                    }
                    handler.sendEmptyMessage(1);
                }
            };

            return deviceListener;
        }
    }

    private MessageCallback getMessageListener() {
        if (messageListener != null) {
            return messageListener;
        } else {
            messageListener = new MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    // Skips view updates while the activity is closing; otherwise the dialog is
                    // dismissed on success and failure alike.
                    if (isFinishing()) return;
                    dismissProgressDialog();
                    if (msg.what == 1) {
                        // A fresh adapter replaces any previous one, so reloading after a new
                        // intent does not mix old and new items; the error path uses arg1 as the
                        // error code.
                        List<UniLinkageMessageInfo> infoList = (List<UniLinkageMessageInfo>) msg.obj;
                        adapter = new LinkageMessageAdapter(MessageModuleResource.layout.message_module_listitem_alarm_peripheral_msg, infoList, AlarmPeripheralMessageActivity.this,
                                AlarmPeripheralMessageActivity.this);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(ErrorMessageUtils.getErrorMessage(msg.arg1, AlarmPeripheralMessageActivity.this));
                    }
                }
            };

            return messageListener;
        }
    }

    private MessageCallback getAlarmOffListener() {
        if (alarmOffListener != null) {
            return alarmOffListener;
        } else {
            alarmOffListener = new MessageCallback() {
                @Override
                public void onMessage(Message msg) {
                    if (isFinishing()) return;
                    dismissProgressDialog();
                    // Success is silent; only failures produce a toast, with error codes 11 and 12
                    // mapped to their own text and any other code shown as a generic failure.
                    if (msg.what != 1) {
                        if (msg.arg1 == 12 || msg.arg1 == 11) {
                            showToast(ErrorMessageUtils.getErrorMessage(msg.arg1, AlarmPeripheralMessageActivity.this));
                        } else {
                            showToast(MessageModuleResource.string.message_linkage_turinoffalarmaudiofailed);
                        }
                    }
                }
            };

            return alarmOffListener;
        }
    }

    /**
     * initListView is not repeated on a new intent, so the list view and its item listener are set
     * up once per activity.
     */
    private void initViews() {
        initTitle();
        initMessageViews();
        initListView();
    }

    private void initTitle() {
        CommonTitle title = (CommonTitle) findViewById(MessageModuleResource.id.title);
        title.initView(MessageModuleResource.drawable.mobile_common_title_back, 0, MessageModuleResource.string.message_linkage_titleforheader);
        title.setOnTitleClickListener(this);
        // The fallback header string is replaced by the message's name when a message is present.
        if (alarmMessageInfo != null) {
            title.setTitleTextCenter(alarmMessageInfo.getName());
        }
    }

    private void initMessageViews() {
        TextView titleView = (TextView) findViewById(MessageModuleResource.id.message_title_tv);
        TextView timeView = (TextView) findViewById(MessageModuleResource.id.message_time_tv);
        ImageView iconView = (ImageView) findViewById(MessageModuleResource.id.icon_view);
        ignoreView = (TextView) findViewById(MessageModuleResource.id.ignore_tv);
        // Without a message the header stays empty and the ignore button gets no click listener;
        // the time uses a two-digit year and includes seconds.
        if (alarmMessageInfo != null) {
            titleView.setText(AlarmMessageUtils.getAlarmMessageDescription(this, alarmMessageInfo));
            timeView.setText(TimeUtils.formatTime(alarmMessageInfo.getTime(),"yy/MM/dd HH:mm:ss"));
            ignoreView.setOnClickListener(this);
            iconView.setBackgroundResource(getDeviceIconRes(deviceType));
        }
    }

    private void initListView() {
        listView = (ScrollListView) findViewById(MessageModuleResource.id.linkage_camera_list);
        listView.setOnItemClickListener(this);

        ScrollView scrollView = (ScrollView) findViewById(MessageModuleResource.id.linkage_scrollview);
        // Scrolls to the top so the alarm header is visible first.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Called only from the handler after loadDeviceInfo has checked that alarmMessageInfo is
     * non-null; device id, child id and message id select the linkage records tied to this alarm.
     */
    private void requestMessageList() {
        showProgressDialog(MessageModuleResource.layout.message_module_common_progressdialog_layout);
        AppEnvironment.getMessageManager().getAlarmMessages(alarmMessageInfo.getDeviceId(), alarmMessageInfo.getChildId(), alarmMessageInfo.getId(), getMessageListener());
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Requires a resolved device, so a tap before the device listener has stored one does nothing;
     * the serial code identifies the device to the alarm manager.
     */
    private void ignoreMessage() {
        if (deviceInfo != null) {
            showProgressDialog(MessageModuleResource.layout.message_module_common_progressdialog_layout);
            AppEnvironment.getAlarmManager().turnOffAlarmSound(deviceInfo.getSnCode(), false, getAlarmOffListener());
        }
    }

    /**
     * The progress dialog opened here stays until the message listener dismisses it after the list
     * request. A cached device is posted to the device listener as a what-1 message, mirroring a
     * successful query, so both paths continue the same way.
     */
    private void loadDeviceInfo() {
        if (alarmMessageInfo != null) {
            showProgressDialog(MessageModuleResource.layout.message_module_common_progressdialog_layout);
            UniDeviceInfo deviceInfo = getDeviceInfo(alarmMessageInfo.getDeviceId());
            if (deviceInfo != null) {
                getDeviceListener().obtainMessage(1, deviceInfo).sendToTarget();
            } else {
                requestDeviceInfo(alarmMessageInfo.getDeviceId());
            }
        }
    }

    @Override
    public void onLinkageItemClick(int position) {
        // Position indexes the adapter built by the last successful load.
        UniLinkageMessageInfo infoTmp = adapter.getItem(position);
        UniChannelInfo channelInfo = getChannelInfo(infoTmp.getDeviceId(), infoTmp.getChannelId());
        if (channelInfo != null) {
            startOnlinePlay(channelInfo.getUuid());
        }
    }

    @Override
    public void onTitleClick(int action) {
        switch (action) {
            case 0:
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MessageModuleResource.id.ignore_tv) {
            ignoreMessage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MessageModuleResource.layout.message_module_activity_msg_alarm_peripheral);
        initData();
        initViews();
        loadDeviceInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts every linkage item into an alarm message so the player gets the full list;
        // items and converted messages stay one-to-one, so position still points at the tapped
        // item. getChannelInfo may toast for each item it cannot resolve.
        ArrayList<UniAlarmMessageInfo> messageInfos = new ArrayList<UniAlarmMessageInfo>();
        List<UniLinkageMessageInfo> infos = adapter.getData();
        for (UniLinkageMessageInfo info : infos) {
            UniAlarmMessageInfo messageInfo = new UniAlarmMessageInfo();
            messageInfo.setDeviceId(info.getDeviceId());
            messageInfo.setChildId(info.getChannelId());
            messageInfo.setTime(info.getTime());
            messageInfo.setId(info.getId());
            UniDeviceInfo deviceInfo = getDeviceInfo(info.getDeviceId());
            UniChannelInfo channelInfo = getChannelInfo(info.getDeviceId(), info.getChannelId());
            // Prefers "device-channel", for example device "Hall" and channel "Cam1" give
            // "Hall-Cam1"; if either lookup fails, the item's own name is used.
            String name = "";
            if (deviceInfo != null && channelInfo != null) {
                name = deviceInfo.getName() + "-" + channelInfo.getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = info.getName();
            }
            messageInfo.setName(name);
            messageInfo.setToken(info.getToken());
            messageInfo.setPicurlArray(info.getPicurlArray());

            messageInfos.add(messageInfo);
        }
        startMediaPlay(messageInfos, messageInfos.get(position));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first so initData reads the new extras instead of those of the
        // launch intent.
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
        initTitle();
        initMessageViews();
        loadDeviceInfo();
    }

    @Override
    protected void onResume() {
        // Refreshes the existing item views when the screen becomes visible again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
