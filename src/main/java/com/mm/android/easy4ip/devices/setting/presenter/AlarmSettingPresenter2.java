/*
 * Drives the alarm-message settings screen for one channel of one device. It turns user toggles
 * into subscription or switch requests and feeds the outcome back into the view, the stored
 * preferences and the shared ChannelManager cache. Requests travel three ways: as Rx observables
 * from deviceManager or deviceApi, delivered on the main thread to the Subscriber fields; through
 * the repository or BusinessManager, which are handed this presenter as their callback; or through
 * a user-module login that re-issues the request once it succeeds. The fields channel, settingKey,
 * unsubscribing and subscribed describe the operation in flight, so entry points set them before a
 * request and the callbacks read them to choose messages and cache updates. unsubscribeAll
 * releases the Rx subscribers.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.crypto.HashHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devicemanager.api.DeviceApi;
import com.mm.android.easy4ip.devicemanager.api.DeviceApiImpl;
import com.mm.android.easy4ip.devicemanager.response.ChannelResponse;
import com.mm.android.easy4ip.devicemanager.response.MapResponse;
import com.mm.android.easy4ip.devicemanager.response.StatusResponse;
import com.mm.android.easy4ip.devices.setting.model.AlarmSettingRepository;
import com.mm.android.easy4ip.devices.setting.model.ServerConfigService;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.DetectionStallActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.AlarmSettingView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.alarm.BusinessManager;
import com.mm.android.logic.buss.alarm.detection.DetectionCallback;
import com.mm.android.logic.buss.alarm.motion.MotionSettingCallback;
import com.mm.android.logic.buss.alarm.pir.PirCallback;
import com.mm.android.logic.buss.alarm.serverconfig.ServerConfigCallback;
import com.mm.android.logic.buss.alarm.subscribe.SubscribeCallback;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.task.AlarmLocalCountTask;
import com.mm.android.logic.task.alarmlocal.AlarmLocalCallback;
import com.mm.android.logic.task.channel.ChannelQueryCallback;
import com.mm.android.logic.task.count.AlarmCountCallback;
import com.mm.android.logic.task.linkage.LinkageCallback;
import com.mm.android.logic.task.settings.AlarmSettingsCallback;
import com.mm.android.logic.task.status.DeviceStatusCallback;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.mobilecommon.entity.things.ThingsInfo;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.callback.UserModuleHandler;
import com.mm.easy4ip.dhcommonlib.AppConstant;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for the alarm message settings of a device channel.
 */

public class AlarmSettingPresenter2 extends BasePresenter implements DetectionCallback, MotionSettingCallback, SubscribeCallback, ServerConfigCallback, PirCallback, AlarmSettingsCallback, ChannelQueryCallback, AlarmLocalCallback, DeviceStatusCallback, AlarmCountCallback, LinkageCallback {

    /**
     * Source of the stored alarm config and of the server-path and device-path subscription calls;
     * most of its calls receive this presenter as the callback.
     */
    private AlarmSettingRepository repository;
    private AlarmSettingView view;
    private Activity activity;
    private Device device;
    /**
     * Maps an alarm type name to the channel numbers subscribed for it. loadAlarmConfig replaces
     * it, buildPushMap edits it in place and then copies it for each request. It starts empty, and
     * an empty map only gains entries when subscribing, never when cancelling.
     */
    private Map<String, List<Integer>> alarmConfigMap;
    /**
     * Channel currently being configured. setAlarmSwitches and enableAlarmLocal reassign it, and
     * updateAlarmTypes uses it as an index into ChannelManager's channel list.
     */
    private int channel;
    /**
     * When true, refreshAlarmConfig refreshes the view instead of querying the alarm-local count,
     * and subscribeAlarmType reads the switch state instead of subscribing.
     */
    private boolean localOnly;
    /**
     * True when the in-flight push subscription is a cancel. The login handlers, buildPushMap and
     * the success callbacks read it to pick the direction and the message.
     */
    private boolean unsubscribing;
    /**
     * Becomes true once onDetectStateResult gets a successful, non-empty map. Together with the
     * stored humanoid preference it decides whether a motion-detect change also shows, hides or
     * switches off human detection.
     */
    private boolean detectEnabled = false;
    /**
     * Target state of the last switch request made through setAlarmSwitches; handleSubscribeResult
     * and the login retries read it to pick the message and the cache direction.
     */
    private boolean subscribed = false;
    private DeviceInterfaceManager deviceManager;
    /**
     * Alarm type of the current operation, such as VideoMotion, AlarmLocal, CallNoAnswered,
     * alarmPIR or motionDetect. The callbacks use it to decide which types to add to or drop from
     * the channel cache.
     */
    private String settingKey;
    private DeviceApi deviceApi;
    /**
     * Last payloads built for sending: pushMessage is the subscription JSON of the server path,
     * pushConfig the config string of the device path. onAlarmServerConfigResult stores one of
     * them, chosen by device platform, as the device's alarm config.
     */
    private String pushConfig, pushMessage;

    /**
     * Only stores the arguments and builds collaborators; no request is made until a public method
     * or onClick runs. deviceManager is bound to the device given here.
     */
    public AlarmSettingPresenter2(Activity activity, AlarmSettingView view, Device device, boolean localOnly, int channel) {
        this.activity = activity;
        this.repository = new AlarmSettingRepository();
        this.deviceApi = new DeviceApiImpl();
        this.view = view;
        this.device = device;
        this.localOnly = localOnly;
        this.channel = channel;
        alarmConfigMap = new HashMap<>();
        deviceManager = new DeviceInterfaceManager(this.device);
    }

    /**
     * Replaces alarmConfigMap with the repository's map and returns that same map object, so the
     * caller holds the map that later buildPushMap calls edit in place.
     */
    public Map<String, List<Integer>> loadAlarmConfig(Device device, String settingKey) {
        alarmConfigMap = repository.loadAlarmConfig(device, settingKey);
        return alarmConfigMap;
    }

    /**
     * Reads the stored alarm config and chooses both the list layout and the follow-up request.
     * Doorbells with no config show the default layout and fetch the server config; with a config
     * they rebuild the list from it and refresh. Other devices show the default layout when the
     * config is empty or contains 40114, otherwise pick a layout from the push preference and
     * refresh the state from the string. Non-doorbells then refresh the view when localOnly, or
     * query the alarm-local count, whose result can itself trigger a server fetch.
     */
    public void refreshAlarmConfig() {
        String initialAlarmConfig = AppUtils.getAlarmConfig(device.getSN());
        Log.i("info", "alarmConfig=" + initialAlarmConfig);

        if (CommonHelper.isDoorbell(device)) {
            if (initialAlarmConfig.length() == 0) {
                view.showDefaultAlarmLocal();
            } else {
                view.initAlarmLocalList();
                view.refreshAlarmLocalState(initialAlarmConfig);
            }
        } else if (initialAlarmConfig.length() == 0 || initialAlarmConfig.contains("40114")) {
            view.showDefaultAlarmLocal();
        } else {
            // With localOnly true neither branch runs, so the current layout is kept and only the
            // state is refreshed from the string.
            if (AccountPrefs.isAlarmPushOpen(device.getSN()) && !localOnly) {
                view.initAlarmLocalList();
            } else if (!AccountPrefs.isAlarmPushOpen(device.getSN()) && !localOnly) {
                view.showDefaultAlarmLocal();
            }
            view.refreshAlarmLocalState(initialAlarmConfig);
        }

        // Second pass picks the request: a doorbell with no stored config has nothing to show yet,
        // so it is fetched from the server.
        if (CommonHelper.isDoorbell(device)) {
            if (initialAlarmConfig.length() == 0) {
                fetchServerConfig();
            } else {
                view.refreshView();
            }
        } else {
            if (localOnly) {
                view.refreshView();
            } else {
                queryAlarmLocalCount();
            }
        }
    }

    /**
     * Sends switch changes for the given channel. Without a push token it shows an error and
     * returns before touching any field. The first loop leaves subscribed and settingKey from the
     * last entry visited, recording every key other than alarmPIR as motionDetect; with the
     * one-entry maps built in this class that is the only entry. When not logged in it logs in
     * first and, on success, rebuilds the request from those saved fields.
     */
    public void setAlarmSwitches(final int channel, final HashMap<String, Boolean> map) {
        if (CommonHelper.getPushToken().equals("")) {
            view.onChannelAction(R.string.device_settings_push_google_error);
            view.refreshView();
            return;
        }
        this.channel = channel;
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            subscribed = entry.getValue();
            if (entry.getKey().equals("alarmPIR"))
                settingKey = "alarmPIR";
            else
                settingKey = "motionDetect";
        }
        if (AccountPrefs.isLoggedIn()) {
            // The break means only the first entry decides which call is made, while the whole map
            // is sent with it.
            for (Iterator<Map.Entry<String, Boolean>> it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Boolean> entry = it.next();
                String key = entry.getKey();
                if (key.equals("alarmPIR")) {
                    // PIR devices send alarmPIR by serial number to alarmCodeSubscriber; other
                    // devices send it with the full Device to alarmConfigSubscriber. Both
                    // subscribers end in handleSubscribeResult.
                    if (CommonHelper.isPirDevice(device)) {
                        deviceManager.setAlarmSwitchesBySn(device.getSN(), channel, map, alarmCodeSubscriber);
                    } else {
                        deviceManager.setAlarmSwitchesByDevice(device, channel, map, alarmConfigSubscriber);
                    }
                } else {
                    deviceManager.setAlarmSwitchesBySn(device.getSN(), channel, map, alarmCodeSubscriber);
                }
                break;
            }
        } else {
            // The login retry rebuilds a one-entry map from the saved settingKey and subscribed,
            // so on this path a multi-entry map is reduced to its last entry. Devices that are not
            // things devices continue through subscribeSetting instead.
            AppEnvironment.getUserModule().login(new UserModuleHandler() {
                @Override
                public void onResult(Message msg) {
                    if (1 == msg.what) {
                        AccountPrefs.setLoggedIn(true);
                        if (CommonHelper.isThingsDevice(device)) {
                            HashMap<String, Boolean> switchMap = new HashMap<>();
                            switchMap.put(settingKey, subscribed);
                            setAlarmSwitches(AlarmSettingPresenter2.this.channel, switchMap);
                        } else
                            subscribeSetting(unsubscribing, settingKey);
                    } else {
                        // A failed login resets the view and reports the failure in the direction
                        // stored in unsubscribing.
                        view.refreshView();
                        if (unsubscribing)
                            view.onChannelAction(R.string.preview_unsubscription_fail);
                        else
                            view.onChannelAction(R.string.preview_subscription_fail);
                    }
                }
            });
        }
    }

    /**
     * Entry to the push-subscription path (server or device). It first puts the view into a
     * waiting state, then checks the push token. With a token it stores the key and direction in
     * the fields, so the login handler and the later callbacks see them, and calls pushSubscribe
     * directly when already logged in.
     */
    private void subscribeSetting(boolean unsubscribing, String settingKey) {
        view.onChannelToggle(R.string.common_msg_wait, false);
        if (CommonHelper.getPushToken().equals("")) {
            view.onChannelAction(R.string.device_settings_push_google_error);
            view.refreshView();
        } else {
            this.settingKey = settingKey;
            this.unsubscribing = unsubscribing;
            if (AccountPrefs.isLoggedIn()) {
                pushSubscribe(unsubscribing, settingKey);
            } else {
                // On login success things devices go through setAlarmSwitches and others re-enter
                // this method with the stored fields; on failure the view is reset and the
                // subscribe or unsubscribe failure is shown.
                AppEnvironment.getUserModule().login(new UserModuleHandler() {
                    @Override
                    public void onResult(Message msg) {
                        if (1 == msg.what) {
                            AccountPrefs.setLoggedIn(true);
                            if (CommonHelper.isThingsDevice(device)) {
                                HashMap<String, Boolean> switchMap = new HashMap<>();
                                switchMap.put(AlarmSettingPresenter2.this.settingKey, subscribed);
                                setAlarmSwitches(channel, switchMap);
                            } else
                                subscribeSetting(AlarmSettingPresenter2.this.unsubscribing, AlarmSettingPresenter2.this.settingKey);
                        } else {
                            view.refreshView();
                            if (AlarmSettingPresenter2.this.unsubscribing)
                                view.onChannelAction(R.string.preview_unsubscription_fail);
                            else
                                view.onChannelAction(R.string.preview_subscription_fail);
                        }
                    }
                });
            }
        }
    }

    /**
     * Chooses the transport by device platform: 1 or higher goes through the server with a JSON
     * body, anything lower through the device. The flag passed to the repository is -1 for a
     * cancel and 1 for a subscribe, the same values the result callbacks test subscribeFlag
     * against. Doorbells have no device path and return without sending.
     */
    private void pushSubscribe(boolean cancel, String settingKey) {
        if (device.getDevPlatform() >= 1) {
            // go server way
            if (cancel) {
                if (device.getDeviceType() == AppConstant.DEVICE_TYPE_DOORBELL) {
                    try {
                        // buildPushMap edits alarmConfigMap before anything is sent, so the local
                        // map already holds the change whatever the request's outcome.
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        // Doorbell bodies pass 0 as the last buildSubscribeJson argument; other
                        // devices pass 10.
                        pushMessage = DeviceJsonUtil.buildSubscribeJson(device, map, 0);
                        // The login info's string at index 3 goes out as the third parameter; the
                        // device path sends the MD5 of the same value upper-cased.
                        String token = AppEnvironment.loginInfo().getString(3);
                        repository.subscribeByServer(this, -1, new String[]{pushMessage, device.getSN(), token}, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        pushMessage = DeviceJsonUtil.buildSubscribeJson(device, map, 10);  //type=10
                        String token = AppEnvironment.loginInfo().getString(3);
                        repository.subscribeByServer(this, -1, new String[]{pushMessage, device.getSN(), token}, map);
                    } catch (Exception e) {
                        Log.i("info", "" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i("info", "去订阅");
                if (device.getDeviceType() == AppConstant.DEVICE_TYPE_DOORBELL) {
                    try {
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        pushMessage = DeviceJsonUtil.buildSubscribeJson(device, map, 0);
                        String token = AppEnvironment.loginInfo().getString(3);
                        repository.subscribeByServer(this, 1, new String[]{pushMessage, device.getSN(), token}, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        pushMessage = DeviceJsonUtil.buildSubscribeJson(device, map, 10);
                        String token = AppEnvironment.loginInfo().getString(3);
                        repository.subscribeByServer(this, 1, new String[]{pushMessage, device.getSN(), token}, map);
                    } catch (Exception e) {
                        Log.i("info", "" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.i("info", "go device way");
            if (device.getDeviceType() == AppConstant.DEVICE_TYPE_DOORBELL) {
                Log.i("info", "video door no device way");
                return;
            } else {
                if (cancel) {
                    try {
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        // The device path identifies the user by the MD5 hash of the upper-cased
                        // login value, sent together with the serial number and device name.
                        String md5Name = HashHelper.md5(AppEnvironment.loginInfo().getString(3).toUpperCase());
                        repository.subscribeByDevice(device, this, -1, new String[]{md5Name, device.getSN(), device.getDeviceName()}, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        HashMap<String, LinkedList<Integer>> map = buildPushMap(cancel, settingKey);
                        String md5Name = HashHelper.md5(AppEnvironment.loginInfo().getString(3).toUpperCase());
                        Log.i("info", "md5name=" + md5Name);
                        repository.subscribeByDevice(device, this, 1, new String[]{md5Name, device.getSN(), device.getDeviceName()}, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Updates alarmConfigMap for the current channel and returns a copy with LinkedList values.
     * Cancelling removes the channel from each affected list and subscribing adds it once.
     * Example: {VideoMotion:[0]} with channel 2 and a subscribe yields {VideoMotion:[0, 2]};
     * cancelling channel 0 instead yields {VideoMotion:[]}. The copy includes every type in the
     * map, not only the edited ones.
     */
    private HashMap<String, LinkedList<Integer>> buildPushMap(boolean cancel, String settingKey) {
        Log.i("info", "before onPackagePushMap");
        // Adds or removes the current channel for the alarm types of the subscription and copies the result
        if (alarmConfigMap.size() > 0 && alarmConfigMap.containsKey(settingKey)) {
            if (CommonHelper.isDoorbell(device) || CommonHelper.isSmartDoorbell(device)) {
                for (Map.Entry<String, List<Integer>> entry : alarmConfigMap.entrySet()) {
                    String key = entry.getKey();
                    // Doorbells always edit these three fixed types; settingKey itself is edited
                    // only for smart doorbells, in the loop below.
                    if (key.equals("PassiveInfrared") || key.equals("PreventRemove") || key.equals("CallNoAnswered")) {
                        List<Integer> tempList = entry.getValue();
                        if (cancel) {
                            // The Integer cast selects remove(Object), so the channel value is
                            // removed rather than the element at index channel; [3, 5] with
                            // channel 5 becomes [3].
                            tempList.remove((Integer) channel);
                        } else {
                            if (!tempList.contains(channel)) {
                                tempList.add(channel);
                            }
                        }
                        // Putting an existing key only replaces its value, which is not a
                        // structural change, so the entrySet iteration can continue.
                        alarmConfigMap.put(key, tempList);
                    }
                }

                if (CommonHelper.isSmartDoorbell(device)) {
                    for (Map.Entry<String, List<Integer>> entry1 : alarmConfigMap.entrySet()) {
                        if (settingKey.equals(entry1.getKey())) {
                            List<Integer> tempList = entry1.getValue();
                            if (cancel) {
                                tempList.remove((Integer) channel);
                            } else {
                                if (!tempList.contains(channel)) {
                                    tempList.add(channel);
                                }
                            }
                            alarmConfigMap.put(settingKey, tempList);
                        }
                    }
                }
            } else {
                for (Map.Entry<String, List<Integer>> entry : alarmConfigMap.entrySet()) {
                    if (settingKey.equals(entry.getKey())) {
                        List<Integer> tempList = entry.getValue();
                        if (cancel) {
                            tempList.remove((Integer) channel);
                        } else {
                            if (!tempList.contains(channel)) {
                                tempList.add(channel);
                            }
                        }
                        alarmConfigMap.put(settingKey, tempList);
                    }
                }
            }
        } else {
            // This reads the unsubscribing field; subscribeSetting set it to the same value as
            // cancel before calling pushSubscribe.
            if (unsubscribing) {
                Log.i("info", "onPackagePushMap no key and cancel");
            } else {
                List<Integer> tempList = new ArrayList<>();
                tempList.add(channel);
                if (CommonHelper.isDoorbell(device) || CommonHelper.isSmartDoorbell(device)) {
                    alarmConfigMap.put("PassiveInfrared", tempList);
                    alarmConfigMap.put("PreventRemove", tempList);
                    alarmConfigMap.put("CallNoAnswered", tempList);
                    if (CommonHelper.isSmartDoorbell(device)) {
                        // this.settingKey equals the settingKey argument here, because
                        // subscribeSetting stored it before pushSubscribe ran.
                        alarmConfigMap.put(this.settingKey, tempList);
                    }
                } else {
                    alarmConfigMap.put(this.settingKey, tempList);
                }
            }
        }

        // Each list is copied into a new LinkedList, so later edits to alarmConfigMap do not
        // change the map handed to the repository.
        HashMap<String, LinkedList<Integer>> map = new HashMap<>();
        for (Map.Entry<String, List<Integer>> entry : alarmConfigMap.entrySet()) {
            LinkedList<Integer> tempList = new LinkedList<>();
            for (int i = 0; i < entry.getValue().size(); i++) {
                tempList.add(entry.getValue().get(i));
            }
            map.put(entry.getKey(), tempList);
        }
        return map;
    }

    /**
     * Handles a server-path result, and is also called by onServerPushConfigResult. On 20000 it
     * updates the channel cache for the alarm types of this device kind, adjusts the humanoid
     * section for VideoMotion, shows a message, stores the last payload and tells the view which
     * event changed. Any other code resets the view and shows a failure when the flag is 1 or -1.
     */
    @Override
    public void onAlarmServerConfigResult(int errorNo, int subscribeFlag) {
        Log.i("info", "alarmServer set config Result:" + errorNo);
        if (errorNo == 20000) {
            List<String> keyList = new ArrayList<>();
            if (CommonHelper.isSmartDoorbell(device) || device.getDeviceType() == AppConstant.DEVICE_TYPE_DOORBELL) {
                keyList.add("PassiveInfrared");
                keyList.add("PreventRemove");
                keyList.add("CallNoAnswered");
                if (CommonHelper.isSmartDoorbell(device)) {
                    keyList.add(settingKey);
                }
            } else {
                keyList.add(settingKey);
            }
            // A flag of 1 adds the types to the cache and -1 removes them; any other flag skips
            // both but still stores the payload and notifies the view.
            if (subscribeFlag == 1) {
                updateAlarmTypes(false, keyList);
                if (settingKey.equals("VideoMotion")) {
                    // The humanoid section returns only if human detection was seen enabled in
                    // this session or is stored as on.
                    if (detectEnabled || AccountPrefs.isHumanoidAlarmOpen(device.getSN(), channel)) {
                        view.setHumanoidLayoutVisible(true);
                    }
                }
                view.onChannelAction(R.string.preview_subscription_success);
            } else if (subscribeFlag == -1) {
                updateAlarmTypes(true, keyList);
                if (settingKey.equals("VideoMotion")) {
                    // Turning off motion detection also turns off human detection
                    if (detectEnabled || AccountPrefs.isHumanoidAlarmOpen(device.getSN(), channel)) {
                        // setHumanDetect(false) sends the human-detect switch as false for this
                        // channel; its reply is handled in onDetectConfigResult, which shows its
                        // own message.
                        setHumanDetect(false);
                        view.setHumanoidLayoutVisible(false);
                    }
                }
                view.onChannelAction(R.string.preview_unsubscription_success);
            }
            // Storing the payload that was sent keeps the saved config in step with the
            // subscription for refreshAlarmConfig to read next time; a null payload is not stored.
            if (device.getDevPlatform() == 0) {
                if (pushConfig != null) {
                    AppUtils.saveAlarmConfig(device.getSN(), pushConfig);
                }
            } else {
                if (pushMessage != null) {
                    AppUtils.saveAlarmConfig(device.getSN(), pushMessage);
                }
            }

            view.onVideoEventChanged(settingKey, channel, unsubscribing);
        } else {
            view.refreshView();
            if (subscribeFlag == 1)
                view.onChannelAction(R.string.preview_subscription_fail);
            else if (subscribeFlag == -1)
                view.onChannelAction(R.string.preview_unsubscription_fail);
        }
    }

    /**
     * On success it runs the shared success handling, then sends a device-path cancel with an
     * empty map and no callback object. On failure the message carries the error code. Exceptions
     * anywhere in here are printed and swallowed.
     */
    @Override
    public void onServerPushConfigResult(int errorNo, int subscribeFlag, HashMap<String, LinkedList<Integer>> map) {
        try {
            if (errorNo == 20000) {
                Log.i("info", "go save config way -" + map.size());
                onAlarmServerConfigResult(errorNo, subscribeFlag);
                String token = HashHelper.md5(AppEnvironment.loginInfo().getString(3).toUpperCase());
                HashMap<String, LinkedList<Integer>> emptyMap = new HashMap<>();
                map.put("VideoMotion", null);
                map.put("AlarmLocal", null);
                map.put("AlarmIPC", null);
                repository.subscribeByDevice(device, null, -1, new String[]{token, device.getSN(), device.getDeviceName()}, emptyMap);
            } else {
                view.refreshView();
                if (subscribeFlag == 1)
                    view.onChannelValue(R.string.preview_subscription_fail, errorNo);
                else if (subscribeFlag == -1)
                    view.onChannelValue(R.string.preview_unsubscription_fail, errorNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On 20000 it starts a human-detect state query when the cached channel supports smart
     * detection, and for things devices checks PIR support. Both use this presenter's serial and
     * channel to choose the entry in the reply map, keyed by channel number.
     */
    @Override
    public void onAlarmTypesResult(int resultCode, String deviceSn, List<String> list, HashMap<Integer, List<String>> map) {
        if (resultCode == 20000) {
            Channel checkChannel = ChannelManager.getInstance().getChannel(device.getSN(), channel);
            if (checkChannel != null && CommonHelper.supportSmartDetect(device, checkChannel)) {
                applyDetectState(deviceSn, channel, map);
            }
            if (CommonHelper.isThingsDevice(device)) {
                handleAlarmPirState(map);
            }
        }
    }

    /**
     * The view is refreshed first; success stores the new PIR state, and a message is shown for
     * any AlarmPIR key (case ignored) whether or not the request succeeded.
     */
    @Override
    public void onPirConfigResult(int resultCode, String deviceSn, HashMap<String, Boolean> map) {
        view.refreshView();
        if (resultCode == 20000) {
            updateAlarmPir(map);
        }
        for (String key : map.keySet()) {
            if (key.equalsIgnoreCase("AlarmPIR")) {
                showSubscribeResult(resultCode, map.get(key));
            }
        }
    }

    /**
     * Copies the AlarmPIR value, matched ignoring case, into the view and the per-channel
     * preference; other keys are ignored.
     */
    private void updateAlarmPir(HashMap<String, Boolean> map) {
        for (String key : map.keySet()) {
            if (key.equalsIgnoreCase("AlarmPIR")) {
                view.setPirSelected(map.get(key));
                AccountPrefs.setPirEnabled(device.getSN(), channel, map.get(key));
            }
        }
    }

    /**
     * humanDetect is checked before headerDetect, the two keys setHumanDetect can send depending
     * on platform. Only success changes the checkbox, but a message is shown either way.
     */
    @Override
    public void onDetectConfigResult(int resultCode, String deviceSn, int channelNum, HashMap<String, Boolean> map) {
        view.refreshView();
        if (resultCode == 20000) {
            if (map.containsKey("humanDetect")) {
                view.setHumanoidSelected(deviceSn, map.get("humanDetect"));
            } else if (map.containsKey("headerDetect")) {
                view.setHumanoidSelected(deviceSn, map.get("headerDetect"));
            }
        }
        if (map.containsKey("humanDetect"))
            showSubscribeResult(resultCode, map.get("humanDetect"));
        else if (map.containsKey("headerDetect")) {
            showSubscribeResult(resultCode, map.get("headerDetect"));
        }

    }

    /**
     * Each entry sets the humanoid checkbox, so with several channels the last one iterated wins.
     * detectEnabled turns true on any successful non-empty reply, whatever the values are.
     */
    @Override
    public void onDetectStateResult(int resultCode, HashMap<Integer, Boolean> map, String deviceSn) {
        if (resultCode == 20000 && map != null) {
            for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
                int handleChannel = entry.getKey();
                view.setHumanoidSelected(deviceSn, map.get(handleChannel));
                detectEnabled = true;
            }
        }
    }

    /**
     * A non-blank reply whose Result is 20000 is saved as the device's alarm config and, when it
     * has a Content object, parsed into channels whose alarm types refresh the cache. The raw
     * string is passed to the view even when blank or when its JSON fails to parse.
     */
    @Override
    public void onAlarmConfigResult(String config) {
        Log.i("info", "config=" + config);
        if (!"".equals(config.trim())) {
            try {
                JSONObject object = new JSONObject(config);
                if (object.getInt("Result") == 20000) {
                    AppUtils.saveAlarmConfig(device.getSN(), config);
                    if (object.optJSONObject("Content") != null) {
                        String content = object.optJSONObject("Content").toString();
                        List<Channel> channelList;
                        // Devices with the new config format use the V2 parser; both produce the
                        // channel list in the same shape.
                        if (CommonHelper.isNewConfigDevice(device)) {
                            channelList = ChannelParser.parseChannelsV2(device, content);
                        } else {
                            channelList = ChannelParser.parseChannels(device, content);
                        }
                        // The list position is used as the channel number, so the parsed order
                        // must follow channel numbering, as updateAlarmTypes also assumes.
                        for (int i = 0; i < channelList.size(); i++) {
                            ChannelManager.getInstance().updateAlarmTypes(device.getSN(), i, channelList.get(i).getAlarmTypes());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        view.onSelectedItem(config);
    }

    @Override
    public void onPirStateResult(int resultCode, HashMap<String, Boolean> map, String deviceSn) {
        if (resultCode == 20000) {
            updateAlarmPir(map);
        }
    }

    /**
     * Success here is errorNo == 1, unlike the 20000 used by the other callbacks. Success shows
     * the message for the flag and notifies the view; this method leaves the channel cache
     * unchanged, unlike onAlarmServerConfigResult.
     */
    @Override
    public void onSaveAlarmConfigResult(int errorNo, int subscribeFlag) {
        if (errorNo == 1) {
            if (subscribeFlag == 1)
                view.onChannelAction(R.string.preview_subscription_success);
            else if (subscribeFlag == -1)
                view.onChannelAction(R.string.preview_unsubscription_success);

            view.onVideoEventChanged(settingKey, channel, unsubscribing);
        } else {
            view.refreshView();
            if (subscribeFlag == 1)
                view.onChannelAction(R.string.preview_subscription_fail);
            else if (subscribeFlag == -1)
                view.onChannelAction(R.string.preview_unsubscription_fail);
        }
    }

    /**
     * On 20000 the map becomes pushConfig and is saved to the server along with the device serial,
     * passing the flag through; nothing is shown on success. On failure the message carries the
     * error code.
     */
    @Override
    public void onDevicePushConfigResult(int errorNo, int subscribeFlag, HashMap<String, LinkedList<Integer>> map) {
        try {
            if (errorNo == 20000) {
                Log.i("info", "go save config way");
                pushConfig = DeviceJsonUtil.toConfigString(map);
                repository.saveServerConfig(this, new String[]{"1", DeviceJsonUtil.buildSaveParams(map, device.getSN())}, subscribeFlag);
            } else {
                view.refreshView();
                if (subscribeFlag == 1)
                    view.onChannelValue(R.string.preview_subscription_fail, errorNo);
                else if (subscribeFlag == -1)
                    view.onChannelValue(R.string.preview_unsubscription_fail, errorNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * subscribed is the requested state, so it picks subscribe or unsubscribe wording; failures
     * also show the result code.
     */
    private void showSubscribeResult(int resultCode, boolean subscribed) {
        if (resultCode == 20000) {
            if (subscribed)
                view.onChannelAction(R.string.preview_subscription_success);
            else
                view.onChannelAction(R.string.preview_unsubscription_success);
        } else {
            if (subscribed)
                view.onChannelValue(R.string.preview_subscription_fail, resultCode);
            else
                view.onChannelValue(R.string.preview_unsubscription_fail, resultCode);
        }
    }

    /**
     * The channel number is sent as decimal text, so channel 3 becomes "3".
     */
    public void queryAlarmType(String deviceSn, int channel) {
        BusinessManager.getInstance().queryAlarmTypes(this, deviceSn, channel + "");
    }

    /**
     * Looks only at the entry for the given channel. If its types include humanDetect or
     * HeaderDetect, the humanoid section is shown and the key to query is chosen by platform,
     * headerDetect on platform 2. Because the loop stops at the match, the section ends visible
     * exactly when this channel lists either type and hidden otherwise; an empty map changes
     * nothing.
     */
    public void applyDetectState(String deviceSn, int channel, HashMap<Integer, List<String>> map) {
        HashMap<Integer, String> typeMap = new HashMap<>();
        for (int channelKey : map.keySet()) {
            //check human detect
            if ((channelKey == channel && map.get(channelKey).contains("humanDetect")) || (channelKey == channel && map.get(channelKey).contains("HeaderDetect"))) {
                view.setHumanoidLayoutVisible(true);
                if (device.getDevPlatform() == 2) {
                    typeMap.put(channelKey, "headerDetect");
                } else {
                    typeMap.put(channelKey, "humanDetect");
                }
                break;
            } else {
                view.setHumanoidLayoutVisible(false);
                continue;
            }
        }
        // No state query is sent when the channel lists neither type.
        if (typeMap.size() > 0) {
            BusinessManager.getInstance().queryDetectStates(this, deviceSn, typeMap);
        }
    }

    /**
     * Before the count reaches the view, the server config is fetched again when the stored one is
     * empty or contains 40114, the same test refreshAlarmConfig uses.
     */
    @Override
    public void onAlarmLocalCountResult(boolean queryResult, int alarmCount) {
        Log.i("info", "query alarmlocal count Result:queryState" + queryResult + "count" + alarmCount);
        String localAlarmConfig = AppUtils.getAlarmConfig(device.getSN());
        if (localAlarmConfig.length() == 0 || localAlarmConfig.contains("40114")) {
            //get config from server
            fetchServerConfig();
        }
        view.onAlarmLocalCount(queryResult, alarmCount);
    }

    public void fetchServerConfig() {
        Log.i("info", "get config from server");
        //get config from server
        repository.fetchServerConfig(this, device.getSN());
    }

    /**
     * The query runs on the IO scheduler and delivers to serverConfigSubscriber on the main
     * thread. unsafeSubscribe does not wrap it in RxJava's SafeSubscriber, which would unsubscribe
     * it after a terminal event, so the same field can receive later queries.
     */
    public void querySensitivity(String deviceSn, String config) {
        new ServerConfigService().queryDetectionStall(deviceSn, config).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsafeSubscribe(serverConfigSubscriber);
    }

    /**
     * Only this presenter's channel is examined. Without AlarmPIRV2 the view is just refreshed;
     * with it, non-PIR devices show the PIR row and query the alarmPIR state. PIR devices that
     * list AlarmPIRV2 get no change here.
     */
    public void handleAlarmPirState(HashMap<Integer, List<String>> map) {
        for (int channelKey : map.keySet()) {
            if (channelKey == channel) {
                if (!map.get(channelKey).contains("AlarmPIRV2")) {
                    view.refreshView();
                } else {
                    if (!CommonHelper.isPirDevice(device)) {
                        view.setPirLayoutVisible(true);
                        List<String> list = new ArrayList<>();
                        list.add("alarmPIR");
                        BusinessManager.getInstance().queryPirStates(this, device.getSN(), list);
                    }
                }
            }
        }
    }

    /**
     * In localOnly mode this only reads the current switch for the first listed type on this
     * channel, so settingList must not be empty; the reply sets the motion-detect checkbox.
     * Otherwise the whole list is sent with subscribeFlag and the reply updates the alarm-local
     * channel list.
     */
    public void subscribeAlarmType(List<String> settingList, int subscribeFlag) {
        if (localOnly) {
            HashMap<Integer, String> map = new HashMap<>();
            map.put(channel, settingList.get(0));
            deviceManager.queryAlarmSwitches(device.getSN(), map, detectionMapSubscriber);
        } else {
            deviceManager.subscribeAlarmTypes(device.getSN(), settingList, subscribeFlag, channelSubscriber);
        }
    }

    /**
     * Adds or removes alarm type names in the cached list for this channel, writes it back and
     * posts a deviceAlarmChange event on the default EventBus. Nothing happens with no device, no
     * types, no cached channels or a channel not below the list size; removing from a null list
     * also returns without an event. Example: cache [VideoMotion], types [VideoMotion,
     * AlarmLocal], adding gives [VideoMotion, AlarmLocal].
     */
    private void updateAlarmTypes(boolean unsubscribed, List<String> types) {
        if (device != null && types != null && types.size() > 0) {
            List<Channel> channelList = ChannelManager.getInstance().getChannels(device.getSN());
            if (channelList != null && channelList.size() > 0) {
                // channel is used as a list index, relying on channel numbers matching list
                // positions.
                if (channelList.size() > channel) {
                    List<String> alarmList = channelList.get(channel).getAlarmTypes();
                    if (!unsubscribed) {
                        if (alarmList == null) {
                            alarmList = new ArrayList<>();
                            channelList.get(channel).setAlarmTypes(alarmList);
                        }
                        for (String alarmType : types) {
                            if (!alarmList.contains(alarmType)) {
                                alarmList.add(alarmType);
                            }
                        }
                    } else if (alarmList == null) {
                        return;
                    } else {
                        for (String alarmType : types) {
                            if (alarmList.contains(alarmType)) {
                                alarmList.remove(alarmType);
                            }
                        }
                    }
                    ChannelManager.getInstance().updateAlarmTypes(device.getSN(), channel, alarmList);
                    SettingChangedEvent event = new SettingChangedEvent(new Bundle());
                    event.setType("deviceAlarmChange");
                    EventBus.getDefault().post(event);
                }
            }
        }
    }

    /**
     * Entry for the alarm-local toggle. It fixes the channel and sets the key to AlarmLocal before
     * entering the push-subscription path, where subscribeSetting stores the same key and
     * direction again.
     */
    public void enableAlarmLocal(boolean unsubscribed, int channel) {
        this.channel = channel;
        this.unsubscribing = unsubscribed;
        this.settingKey = "AlarmLocal";
        subscribeSetting(unsubscribed, this.settingKey);
    }

    /**
     * The task is given this presenter, which implements AlarmLocalCallback, as its listener.
     */
    public void queryAlarmLocalCount() {
        Log.i("info", "get alarmlocal count from device");
        AlarmLocalCountTask alarmCountTask = new AlarmLocalCountTask(device, this);
        alarmCountTask.execute();
    }

    /**
     * Reads the linkageWhiteLight switch at slot 0 and hands the reply to linkageSubscriber, which
     * stores and shows the value.
     */
    public void subscribeLinkageWhiteLight(Device device) {
        HashMap<Integer, String> typeMap = new HashMap<>();
        typeMap.put(0, "linkageWhiteLight");
        deviceApi.querySwitches(device.getSN(), typeMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsafeSubscribe(linkageSubscriber);
    }

    /**
     * Errors and non-20000 replies are ignored, so a failed read leaves the checkbox and
     * preference as they were. Only key 0 of the result map is used.
     */
    private Subscriber<MapResponse> linkageSubscriber = new Subscriber<MapResponse>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(MapResponse mapResponse) {
            handleLinkageResponse(mapResponse);
        }

        public void handleLinkageResponse(MapResponse mapResponse) {
            if (mapResponse != null && mapResponse.getResultCode() == 20000) {
                Map<Integer, Boolean> subscribeMap = mapResponse.getResultMap();
                AccountPrefs.setLinkageWhiteLight(device.getSN(), subscribeMap.get(0));
                view.setLinkageWhiteLightSelected(subscribeMap.get(0));
            }
        }
    };

    /**
     * Receives setLinkageWhiteLight replies. On success the stored and shown state are flipped
     * from the current checkbox rather than read from the reply; errors and other codes show a
     * network message.
     */
    private Subscriber<Integer> alarmSwitchSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            view.refreshView();
            view.onChannelAction(R.string.common_network_exception);
        }

        @Override
        public void onNext(Integer integer) {
            handleAlarmSwitchResult(integer);
        }

        public void handleAlarmSwitchResult(Integer integer) {
            view.refreshView();
            if (integer == 20000) {
                // The new value is derived from the checkbox before it changes: if it reads true,
                // the preference is saved as false and then the checkbox is set to false.
                AccountPrefs.setLinkageWhiteLight(device.getSN(), !view.isLinkageWhiteLightSelected());
                view.setLinkageWhiteLightSelected(!view.isLinkageWhiteLightSelected());
            } else {
                view.onChannelAction(R.string.common_network_exception);
            }
        }
    };


    /**
     * Receives querySensitivity replies. On success with data the detection stall is cached per
     * channel and shown as text; any other outcome goes to showLoadError. The progress indicator
     * is hidden in every case.
     */
    private Subscriber<BaseResponse<ThingsInfo>> serverConfigSubscriber = new Subscriber<BaseResponse<ThingsInfo>>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            view.hideSensitivityProgress();
            showLoadError();
        }

        @Override
        public void onNext(BaseResponse<ThingsInfo> response) {
            handleServerConfigResponse(response);
        }

        public void handleServerConfigResponse(BaseResponse<ThingsInfo> response) {
            view.hideSensitivityProgress();
            if (response.getResult() == 20000) {
                if (response.getData() != null) {
                    int detectionStall = response.getData().getDetectionStall();
                    AccountPrefs.setDetectionStall(device.getSN(), channel, detectionStall);
                    view.setSensitivityText(String.valueOf(detectionStall));
                }
            } else {
                showLoadError();
            }
        }
    };

    /**
     * Keeps a previously cached sensitivity on screen: the failure text appears only when the
     * stored value is outside 1 to 6, so 0 or 7 shows it while 3 leaves the screen unchanged.
     */
    private void showLoadError() {
        int alarmToolTipCount = AccountPrefs.getDetectionStall(device.getSN(), channel);
        if (alarmToolTipCount < 1 || alarmToolTipCount > 6) {
            view.setSensitivityText(activity.getString(R.string.playback_cloud_failed_to_load));
        }
    }

    /**
     * Same continuation as the inline login handlers, but keyed on 20000: things devices resend
     * the saved switch, others resume subscribeSetting, and failures reset the view with the
     * message for the stored direction.
     */
    private ResultCallback<Integer> loginCallback = new ResultCallback<Integer>() {
        @Override
        public void onResult(Integer subscribeFlag) {
            if (subscribeFlag == 20000) {
                AccountPrefs.setLoggedIn(true);
                if (CommonHelper.isThingsDevice(device)) {
                    HashMap<String, Boolean> map = new HashMap<>();
                    map.put(settingKey, subscribed);
                    setAlarmSwitches(channel, map);
                } else {
                    subscribeSetting(unsubscribing, settingKey);
                }
            } else {
                view.refreshView();
                if (unsubscribing) {
                    view.onChannelAction(R.string.preview_unsubscription_fail);
                } else {
                    view.onChannelAction(R.string.preview_subscription_fail);
                }
            }
        }
    };

    /**
     * Turns a status reply into the alarm-local count display: a 20000 code marks alarms as
     * supported, and the count is passed on either way.
     */
    Subscriber<StatusResponse> statusSubscriber = new Subscriber<StatusResponse>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(StatusResponse statusResponse) {
            handleStatusResponse(statusResponse);
        }

        public void handleStatusResponse(StatusResponse statusResponse) {
            boolean supportAlarm = statusResponse.getResultCode() == 20000;
            view.onAlarmLocalCount(supportAlarm, statusResponse.getCount());
        }
    };

    /**
     * Reply to the non-localOnly branch of subscribeAlarmType: refreshes the view and, on success
     * with data, updates the alarm-local channels shown.
     */
    Subscriber<ChannelResponse> channelSubscriber = new Subscriber<ChannelResponse>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(ChannelResponse channelResponse) {
            handleChannelResponse(channelResponse);
        }

        public void handleChannelResponse(ChannelResponse channelResponse) {
            view.refreshView();
            if (channelResponse.getResultCode() == 20000 && channelResponse.getData() != null) {
                view.updateAlarmLocalChannels(channelResponse.getData());
            }
        }
    };


    /**
     * Reply to the localOnly switch query; each entry sets the motion-detect checkbox, so with
     * several entries the last one iterated wins.
     */
    Subscriber<MapResponse> detectionMapSubscriber = new Subscriber<MapResponse>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(MapResponse mapResponse) {
            handleDetectionMapResponse(mapResponse);
        }

        public void handleDetectionMapResponse(MapResponse mapResponse) {
            view.refreshView();
            if (mapResponse.getResultCode() == 20000) {
                for (Map.Entry<Integer, Boolean> entry : mapResponse.getResultMap().entrySet()) {
                    boolean isSubscribed = entry.getValue();
                    view.setMotionDetectSelected(isSubscribed);
                }
            }
        }
    };


    /**
     * Used for the alarmPIR switch on non-PIR devices; like alarmCodeSubscriber it refreshes the
     * view and then runs handleSubscribeResult. onError does nothing.
     */
    Subscriber<Integer> alarmConfigSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Integer integer) {
            handleAlarmConfigCode(integer);
        }

        public void handleAlarmConfigCode(Integer integer) {
            view.refreshView();
            handleSubscribeResult(integer);
        }
    };

    /**
     * Used for switch requests sent by serial number; onError does nothing.
     */
    Subscriber<Integer> alarmCodeSubscriber = new Subscriber<Integer>() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Integer integer) {
            handleAlarmCodeResult(integer);
        }

        public void handleAlarmCodeResult(Integer integer) {
            view.refreshView();
            handleSubscribeResult(integer);
        }
    };

    /**
     * Shared ending of the things-device switch path, reading subscribed and settingKey as saved
     * by setAlarmSwitches. On 20000 it adjusts the humanoid section for motionDetect, shows the
     * message, updates the cache and calls onAlarmChanged with !subscribed as the cancel flag.
     * Only motionDetect, or any key on PIR devices, reaches the cache: alarmPIR on a non-PIR
     * device yields an empty list, which updateAlarmTypes ignores. A mobileDetect toggle from
     * onClick was recorded as motionDetect, so it is cached under that name.
     */
    private void handleSubscribeResult(int result) {
        if (result == 20000) {
            if (subscribed) {
                if (settingKey.equals("motionDetect")) {
                    if (detectEnabled || AccountPrefs.isHumanoidAlarmOpen(device.getSN(), channel)) {
                        view.setHumanoidLayoutVisible(true);
                    }
                }
                view.onChannelAction(R.string.preview_subscription_success);
            } else {
                if (settingKey.equals("motionDetect")) {
                    // Turning off motion detection also turns off human detection
                    if (detectEnabled || AccountPrefs.isHumanoidAlarmOpen(device.getSN(), channel)) {
                        setHumanDetect(false);
                        view.setHumanoidLayoutVisible(false);
                    }
                }
                view.onChannelAction(R.string.preview_unsubscription_success);
            }
            List<String> configList = new ArrayList<>();
            if (CommonHelper.isPirDevice(device)) {
                configList.add(settingKey);
            } else {
                if (settingKey.equals("motionDetect")) {
                    configList.add(settingKey);
                }
            }
            updateAlarmTypes(!subscribed, configList);
            view.onAlarmChanged(settingKey, channel, !subscribed);
        } else {
            if (subscribed) {
                view.onChannelValue(R.string.preview_subscription_fail, result);
            } else {
                view.onChannelValue(R.string.preview_unsubscription_fail, result);
            }
        }
    }

    /**
     * The boolean is sent as the switch value itself: onClick passes true to turn detection on,
     * and the motion-off paths pass false. Platform 2 devices use headerDetect, others
     * humanDetect.
     */
    private void setHumanDetect(boolean cancel) {
        HashMap<String, Boolean> map = new HashMap<>();
        if (device.getDevPlatform() == 2) {
            map.put("headerDetect", cancel);
        } else {
            map.put("humanDetect", cancel);
        }
        BusinessManager.getInstance().setDetectConfig(this, device.getSN(), channel, map);
    }

    /**
     * Routes the screen's buttons. For toggles, v.isSelected() or the view's checkbox gives the
     * current state and the request asks for the opposite.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left:
                activity.finish();
                break;
            case R.id.device_settings_alarm_message_motion_detecion:
                // Things devices send a switch: alarmPIR on PIR devices, else mobileDetect when
                // the channel has that ability, else motionDetect. Other devices take the
                // push-subscription path with VideoMotion as the key, except doorbells, which pass
                // CallNoAnswered and so overwrite settingKey inside subscribeSetting.
                if (CommonHelper.isThingsDevice(device)) {
                    view.onChannelToggle(R.string.common_msg_wait, false);
                    HashMap<String, Boolean> map = new HashMap<>();
                    Channel ipc = ChannelManager.getInstance().getChannel(device.getSN(), channel);
                    if (CommonHelper.isPirDevice(device)) {
                        map.put("alarmPIR", view.isMotionDetectSelected() ? false : true);
                    } else {
                        if (CommonHelper.hasAbility(device, ipc, "mobileDetect")) {
                            map.put("mobileDetect", view.isMotionDetectSelected() ? false : true);
                        } else {
                            map.put("motionDetect", view.isMotionDetectSelected() ? false : true);
                        }
                    }
                    setAlarmSwitches(channel, map);
                } else {
                    settingKey = "VideoMotion";
                    unsubscribing = v.isSelected();
                    if (CommonHelper.isDoorbell(device) || CommonHelper.isSmartDoorbell(device)) {
                        subscribeSetting(v.isSelected(), "CallNoAnswered");
                    } else {
                        subscribeSetting(v.isSelected(), settingKey);
                    }
                }
                break;
            case R.id.device_settings_alarm_message_humanoid_alarm:
                // The key set here is only a marker; the reply goes to onDetectConfigResult, which
                // reads the map keys instead.
                settingKey = "humanDetect";
                unsubscribing = v.isSelected();
                view.onChannelToggle(R.string.common_msg_wait, false);
                setHumanDetect(!unsubscribing);
                break;
            case R.id.device_settings_alarm_message_pir:
                view.showDefaultAlarmLocal();
                HashMap<String, Boolean> map = new HashMap<>();
                // Requests the opposite of the row's selected state for alarmPIR.
                map.put("alarmPIR", v.isSelected() ? false : true);
                BusinessManager.getInstance().setPirConfig(this, device.getSN(), map);
                break;
            case R.id.device_settings_sensitivity_setting_ll:
                Bundle bundle = new Bundle();
                bundle.putString("devSN", device.getSN());
                bundle.putInt("channelNum", channel);
                // Opens the sensitivity screen for this serial and channel, using request code
                // 209.
                CommonHelper.startActivityForResult(activity, DetectionStallActivity.class, bundle, 209);
                break;
            case R.id.device_settings_alarm_message_linkage_white_light:
                view.showDefaultAlarmLocal();
                // Dropping the read subscriber before the write means a pending read can no longer
                // overwrite the checkbox after the toggle; the write reply goes to
                // alarmSwitchSubscriber.
                if (linkageSubscriber != null) {
                    linkageSubscriber.unsubscribe();
                    linkageSubscriber = null;
                }
                setLinkageWhiteLight(device, view.isLinkageWhiteLightSelected() ? false : true);
                break;
        }
    }

    /**
     * cancel is sent as the linkageWhiteLight value at slot 0; onClick passes true when the
     * checkbox is clear.
     */
    private void setLinkageWhiteLight(Device device, boolean cancel) {
        HashMap<String, Boolean> typeMap = new HashMap<>();
        typeMap.put("linkageWhiteLight", cancel);
        deviceApi.setSwitches(device.getSN(), 0, typeMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsafeSubscribe(alarmSwitchSubscriber);
    }

    /**
     * Stops every Subscriber field from receiving further results and clears each reference;
     * loginCallback is not a Subscriber and is left as is.
     */
    public void unsubscribeAll() {
        if (linkageSubscriber != null) {
            linkageSubscriber.unsubscribe();
            linkageSubscriber = null;
        }

        if (alarmSwitchSubscriber != null) {
            alarmSwitchSubscriber.unsubscribe();
            alarmSwitchSubscriber = null;
        }

        if (serverConfigSubscriber != null) {
            serverConfigSubscriber.unsubscribe();
            serverConfigSubscriber = null;
        }

        if (detectionMapSubscriber != null) {
            detectionMapSubscriber.unsubscribe();
            detectionMapSubscriber = null;
        }

        if (channelSubscriber != null) {
            channelSubscriber.unsubscribe();
            channelSubscriber = null;
        }

        if (alarmCodeSubscriber != null) {
            alarmCodeSubscriber.unsubscribe();
            alarmCodeSubscriber = null;
        }

        if (alarmConfigSubscriber != null) {
            alarmConfigSubscriber.unsubscribe();
            alarmConfigSubscriber = null;
        }

        if (statusSubscriber != null) {
            statusSubscriber.unsubscribe();
            statusSubscriber = null;
        }
    }
}
