/*
 * Drives the alarm-push settings screen of one device. It loads cached and server alarm
 * configuration for display, and subscribes or unsubscribes alarm types per channel. A subscribe
 * request first checks the push token and the login, then takes one of three routes.
 * subscribeAlarmPush switches alarms on the device through DeviceInterfaceManager. Devices on
 * platform 1 or higher go through the server. Platform 0 devices go through the device, and the
 * result is then saved to the server. The fields channelIndex, alarmType, isCancel and
 * isSubscribed are set when a request starts and are read again by the asynchronous callbacks that
 * report its outcome.
 */
package com.mm.android.easy4ip.devices.setting.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.util.HashHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devicemanager.response.ChannelResponse;
import com.mm.android.easy4ip.devicemanager.response.StatusResponse;
import com.mm.android.easy4ip.devices.setting.model.AlarmSettingRepository;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.AlarmMessageSwitchActivity;
import com.mm.android.easy4ip.devices.setting.view.contract.AlarmView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.alarm.BusinessManager;
import com.mm.android.logic.buss.alarm.motion.MotionSettingCallback;
import com.mm.android.logic.buss.alarm.serverconfig.ServerConfigCallback;
import com.mm.android.logic.buss.alarm.subscribe.SubscribeCallback;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.task.AlarmLocalCountTask;
import com.mm.android.logic.task.count.AlarmCountCallback;
import com.mm.android.logic.task.alarmlocal.AlarmLocalCallback;
import com.mm.android.logic.task.settings.AlarmSettingsCallback;
import com.mm.android.logic.task.channel.ChannelQueryCallback;
import com.mm.android.logic.task.status.DeviceStatusCallback;
import com.mm.android.logic.task.linkage.LinkageCallback;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.callback.UserModuleHandler;
import com.mm.easy4ip.dhcommonlib.AppConstant;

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

public class AlarmSettingPresenter extends BasePresenter implements AdapterView.OnItemClickListener, ServerConfigCallback, MotionSettingCallback, SubscribeCallback, AlarmSettingsCallback, ChannelQueryCallback, AlarmLocalCallback, DeviceStatusCallback, AlarmCountCallback, LinkageCallback {
  private AlarmView                     alarmView;
  private Activity                      activity;
  /**
   * Channel the current request targets; the view and the local channel store use it as a
   * zero-based index.
   */
  private int                           channelIndex;
  private String                        deviceSN;
  private DeviceInterfaceManager        deviceManager;
  private List<Channel>                 channels;
  private Device                        device;
  /**
   * Subscribe (true) or unsubscribe (false) flag for the subscribeAlarmPush route;
   * showSubscribeResult reads it when the device answers.
   */
  private boolean                       isSubscribed  = false;
  /**
   * Cancel flag for the server and device routes; the result callbacks read it to pick toasts and
   * the switch state.
   */
  private boolean                       isCancel;
  private String                        alarmType;
  private AlarmSettingRepository        configManager;
  /**
   * Maps each alarm type to the channel indexes that have push enabled. It is null until
   * loadPushMap runs, so buildPushMap needs that call first.
   */
  private Map<String, List<Integer>>    packagePushMap;
  /**
   * Config text built on the device route; onAlarmServerConfigResult caches it when the platform
   * is 0.
   */
  private String                        pushConfigString;
  /**
   * Subscribe JSON built on the server route; onAlarmServerConfigResult caches it for platforms
   * other than 0.
   */
  private String                        pushConfigJson;
  /**
   * Result code 20000 means the login step succeeded. The request is then retried on the route
   * that fits the device, and any other code ends the progress with a failure toast chosen by
   * isCancel.
   */
  private ResultCallback<Integer>       subscribeCallback = new ResultCallback<Integer>() {
    @Override
    public void onResult(Integer integer) {
      if (integer.intValue() == 20000) {
        AccountPrefs.setLoggedIn(true);
        // 设备推送
        if(CommonHelper.isThingsDevice(device)){
          HashMap<String, Boolean> subscribePIR = new HashMap<>();
          subscribePIR.put(alarmType, isSubscribed);
          subscribeAlarmPush(channelIndex, subscribePIR);
        }else{
          subscribeAlarm(isCancel, alarmType);
        }
      } else {
        alarmView.dismissProgress();
        if (isCancel) {
          alarmView.showToast(R.string.preview_unsubscription_fail);
        } else {
          alarmView.showToast(R.string.preview_subscription_fail);
        }
      }

    }
  };

  public AlarmSettingPresenter(Activity activity, String deviceSN, AlarmView alarmView) {
    this.activity = activity;
    this.deviceSN = deviceSN;
    this.alarmView = alarmView;
    channels = ChannelManager.getInstance().getChannels(this.deviceSN);
    device = DeviceManager.getInstance().getDeviceBySN(this.deviceSN);
    configManager = new AlarmSettingRepository();
    deviceManager = new DeviceInterfaceManager(device);
  }

  @Override
  public void onClick(View view) {
    super.onClick(view);
    switch (view.getId()) {
      case R.id.title_left:
        activity.finish();
        break;
      default:
        break;

    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.device_settings_alarm_message_list:
        if (position < device.getChannelCount()) {
          Bundle bundle = new Bundle();
          bundle.putString("devSN", device.getSN());
          bundle.putBoolean("multiChannel", true);
          bundle.putInt("channelNum", position);
          Intent intent = new Intent();
          intent.setClass(activity, AlarmMessageSwitchActivity.class);
          intent.putExtras(bundle);
          activity.startActivity(intent);
        }

        break;
    }

  }

  /**
   * Reports the result of the subscribeAlarmPush route. Passing !isSubscribed makes the third
   * argument of updateAlarmSwitch carry the same cancel meaning as the isCancel passed by the
   * other callbacks.
   */
  private void showSubscribeResult(int result) {
    if (result == 20000) {
      //订阅成功
      if (isSubscribed) {
        alarmView.showToast(R.string.preview_subscription_success);
      } else {
        //取消订阅成功
        alarmView.showToast(R.string.preview_unsubscription_success);
      }
      alarmView.updateAlarmSwitch(alarmType, channelIndex, !isSubscribed);
    } else {
      //订阅失败
      if (isSubscribed) {
        alarmView.showErrorToast(R.string.preview_subscription_fail, result);
      } else {
        alarmView.showErrorToast(R.string.preview_unsubscription_fail, result);
      }
    }
  }

  /**
   * Entry point for the server and device routes. The progress dialog is shown first so every
   * early exit below must dismiss it.
   */
  private void subscribeAlarm(boolean isCancel, String alarmType) {
    alarmView.showProgress(R.string.common_msg_wait, false);
    // An empty push token means the phone cannot receive pushes, so the request stops before any
    // network call.
    if (CommonHelper.getPushToken().equals("")) {
      alarmView.showToast(R.string.device_settings_push_google_error);
      alarmView.dismissProgress();
      return;
    }
    // The flags are stored before the login so that the login callback can retry with the same
    // request.
    this.isCancel = isCancel;
    this.alarmType = alarmType;
    if (AccountPrefs.isLoggedIn()) {
      sendSubscribeRequest(isCancel, alarmType);
    } else {
      AppEnvironment.getUserModule().login(new UserModuleHandler() {
        @Override
        public void onResult(Message msg) {
          // A message with what == 1 is treated as a successful login.
          if (1 == msg.what) {
            AccountPrefs.setLoggedIn(true);
            // 设备推送
            if(CommonHelper.isThingsDevice(device)){
              HashMap<String, Boolean> subscribePIR = new HashMap<>();
              subscribePIR.put(AlarmSettingPresenter.this.alarmType, isSubscribed);
              subscribeAlarmPush(channelIndex, subscribePIR);
            }else{
              subscribeAlarm(AlarmSettingPresenter.this.isCancel, AlarmSettingPresenter.this.alarmType);
            }
          } else {
            alarmView.dismissProgress();
            if (AlarmSettingPresenter.this.isCancel) {
              alarmView.showToast(R.string.preview_unsubscription_fail);
            } else {
              alarmView.showToast(R.string.preview_subscription_fail);
            }
          }
        }
      });
    }
  }

  /**
   * Mirrors a confirmed subscribe change into the cached channel's alarm type list. It adds on
   * subscribe and removes on cancel, with no duplicates, then persists the list and posts a
   * "deviceAlarmChange" event so other screens refresh. Empty input or an out-of-range channel
   * index leaves everything unchanged.
   */
  private void updateLocalAlarmTypes(boolean isCancel, List<String> alarmTypes) {
    if (device == null || alarmTypes == null || alarmTypes.size() <= 0) {
      return;
    }
    List<Channel> channelList = ChannelManager.getInstance().getChannels(device.getSN());
    // Guards the index. For example, with 2 cached channels, channelIndex 2 fails the size check
    // and nothing is updated.
    if (channelList != null && channelList.size() > 0 && channelList.size() > channelIndex) {
      List<String> localAlarmTypes = channelList.get(channelIndex).getAlarmTypes();
      if (!isCancel) {
        // A channel with no list yet gets a new one, attached to the channel before types are
        // added.
        if (localAlarmTypes == null) {
          localAlarmTypes = new ArrayList<>();
          channelList.get(channelIndex).setAlarmTypes(localAlarmTypes);
        }

        for (String currentType : alarmTypes) {
          if (!localAlarmTypes.contains(currentType)) {
            localAlarmTypes.add(currentType);
          }
        }
      } else {
        // Cancelling on a channel with no list has nothing to remove, so neither the store update
        // nor the event happens.
        if (localAlarmTypes == null) {
          return;
        }
        for (String currentType : alarmTypes) {
          if (localAlarmTypes.contains(currentType)) {
            localAlarmTypes.remove(currentType);
          }
        }
      }
      ChannelManager.getInstance().updateAlarmTypes(device.getSN(), channelIndex, localAlarmTypes);
      SettingChangedEvent event = new SettingChangedEvent(new Bundle());
      event.setType("deviceAlarmChange");
      EventBus.getDefault().post(event);
    }
  }

  /**
   * Picks the route by platform and action. Platform 1 or higher sends the JSON to the server,
   * with 1 for subscribe and -1 for cancel. Platform 0 subscribes through the device, except for
   * video doors, which get no request on that path. Exceptions are only printed and leave the
   * progress dialog showing.
   */
  private void sendSubscribeRequest(boolean isCancel, String aAlarmType) {
    //设备要使用新通路
    if (device.getDevPlatform() >= 1) {
      if (isCancel) {
        if (device.getDeviceType() == AppConstant.VIDEO_DOOR_TYPE) {
          try {
            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            // Video doors build the JSON with 0 as the last argument and every other type with 10.
            pushConfigJson = DeviceJsonUtil.buildSubscribeJson(device, pushMap, 0);
            // The login-info string at index 3, which the code names language, is passed with the
            // JSON and serial; the server answers in onServerPushConfigResult.
            String language = AppEnvironment.loginInfo().getString(3);
            configManager.subscribeByServer(this, -1, new String[] {pushConfigJson, device.getSN(), language}, pushMap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {

            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            pushConfigJson = DeviceJsonUtil.buildSubscribeJson(device, pushMap, 10);
            String language = AppEnvironment.loginInfo().getString(3);
            configManager.subscribeByServer(this, -1, new String[] {pushConfigJson, device.getSN(), language}, pushMap);
          } catch (Exception e) {
            Log.i("info", "" + e.getMessage());
            e.printStackTrace();
          }
        }
      } else {
        Log.i("info", "");
        if (device.getDeviceType() == AppConstant.VIDEO_DOOR_TYPE) {
          try {
            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            pushConfigJson = DeviceJsonUtil.buildSubscribeJson(device, pushMap, 0);
            String language = AppEnvironment.loginInfo().getString(3);
            configManager.subscribeByServer(this, 1, new String[] {pushConfigJson, device.getSN(), language}, pushMap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            pushConfigJson = DeviceJsonUtil.buildSubscribeJson(device, pushMap, 10);
            String language = AppEnvironment.loginInfo().getString(3);
            configManager.subscribeByServer(this, 1, new String[] {pushConfigJson, device.getSN(), language}, pushMap);
          } catch (Exception e) {
            Log.i("info", "" + e.getMessage());
            e.printStackTrace();
          }
        }

      }
    } else {
      Log.i("info", "go device way");
      if (device.getDeviceType() == AppConstant.VIDEO_DOOR_TYPE) {
        Log.i("info", "video door no device way");
      } else {
        //走设备通路
        if (isCancel) {
          try {
            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            // The device route sends a hash of the upper-cased login-info string instead of the
            // raw value; the answer arrives in onDevicePushConfigResult.
            String language = HashHelper.hash(AppEnvironment.loginInfo().getString(3).toUpperCase());
            configManager.subscribeByDevice(device, this, -1, new String[] {language, device.getSN(), device.getDeviceName()}, pushMap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
            HashMap<String, LinkedList<Integer>> pushMap = buildPushMap(isCancel, aAlarmType);
            String language = HashHelper.hash(AppEnvironment.loginInfo().getString(3).toUpperCase());
            Log.i("info", "" + language);
            configManager.subscribeByDevice(device, this, 1, new String[] {language, device.getSN(), device.getDeviceName()}, pushMap);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

    }

  }

  /**
   * Applies the request to packagePushMap in place and returns a copy with LinkedList values. For
   * example, with {"VideoMotion":[0,2]} and channelIndex 1, a subscribe gives [0,2,1]. Cancelling
   * channel 2 gives [0]. An absent key gets a new single-entry list on subscribe and stays absent
   * on cancel.
   */
  private HashMap<String, LinkedList<Integer>> buildPushMap(boolean isCancel, String aAlarmType) {
    Log.i("info", "before onPackagePushMap");
    if (packagePushMap.size() > 0 && packagePushMap.containsKey(aAlarmType)) {
      for (Map.Entry<String, List<Integer>> entry : packagePushMap.entrySet()) {
        if (aAlarmType.equals(entry.getKey())) {
          List<Integer> channelList = entry.getValue();
          if (isCancel) {
            // Integer.valueOf makes this remove the matching value rather than the element at that
            // position.
            channelList.remove(Integer.valueOf(channelIndex));
          } else {
            if (!channelList.contains(channelIndex)) {
              channelList.add(channelIndex);
            }
          }
          packagePushMap.put(aAlarmType, channelList);
        }
      }
    } else {
      // This branch reads the isCancel and alarmType fields instead of the parameters; the callers
      // set the fields to the same values beforehand.
      if (this.isCancel) {
        Log.i("info", "onPackagePushMap no key and cancel");
      } else {
        List<Integer> channelList = new ArrayList<>();
        channelList.add(channelIndex);
        packagePushMap.put(alarmType, channelList);
      }
    }
    Log.i("info", "after onPackagePushMap");
    // The returned lists are new LinkedLists, so later changes to packagePushMap do not alter a
    // map already handed to a request.
    HashMap<String, LinkedList<Integer>> map = new HashMap();
    for (Map.Entry<String, List<Integer>> entry : packagePushMap.entrySet()) {
      LinkedList<Integer> list = new LinkedList<>();
      for (int i = 0; i < entry.getValue().size(); i++) {
        list.add(entry.getValue().get(i));
      }
      map.put(entry.getKey(), list);
    }
    return map;
  }

  /**
   * Must run before any server or device subscribe request, because buildPushMap reads the map
   * this call stores.
   */
  public Map<String, List<Integer>> loadPushMap(Device device, String type) {
    packagePushMap = configManager.loadAlarmConfig(device, type);
    return packagePushMap;
  }

  /**
   * Shows the cached config and then always starts the local PIR count query. An empty cache, or
   * one containing "40114", shows the unsupported state only. When push is not open, the
   * unsupported state is shown and the local config is still shown after it.
   */
  public void loadAlarmConfig() {    //配置本地获取配置
    String alarmConfig = AppUtils.getAlarmConfig(device.getSN());
    Log.i("info", "alarmConfig=" + alarmConfig);
    if (alarmConfig.length() == 0 || alarmConfig.contains("40114")) {
      alarmView.showUnsupported();
    } else {
      if (!AccountPrefs.isAlarmPushOpen(device.getSN())) {
        //未开通功能
        alarmView.showUnsupported();

      }
      //成功
      alarmView.showLocalConfig(alarmConfig);
    }
    queryServerConfig();
  }

  @Override
  public void onAlarmServerConfigResult(int result, int subscribeOrNot) {
    Log.i("info", "alarmServer set config Result:" + result);
    if (result == 20000) {
      List<String> alarmTypes = new ArrayList<>();
      // Video doors update three fixed alarm types together; other devices update only the type of
      // the current request.
      if (device.getDeviceType() == AppConstant.VIDEO_DOOR_TYPE) {
        alarmTypes.add("PassiveInfrared");
        alarmTypes.add("PreventRemove");
        alarmTypes.add("CallNoAnswered");
      } else {
        alarmTypes.add(alarmType);
      }
      if (subscribeOrNot == 1) {
        alarmView.showToast(R.string.preview_subscription_success);
        updateLocalAlarmTypes(false, alarmTypes);
      } else if (subscribeOrNot == -1) {
        updateLocalAlarmTypes(true, alarmTypes);
        alarmView.showToast(R.string.preview_unsubscription_success);
      }
      //走设备通路
      if (device.getDevPlatform() == 0) {
        if (pushConfigString != null) {
          AppUtils.saveAlarmConfig(device.getSN(), pushConfigString);
        }
      } else {
        //走新通路
        if (pushConfigJson != null) {
          AppUtils.saveAlarmConfig(device.getSN(), pushConfigJson);
        }
      }
      alarmView.updateAlarmSwitch(alarmType, channelIndex, isCancel);
    } else {
      alarmView.dismissProgress();
      if (subscribeOrNot == 1) {
        alarmView.showToast(R.string.preview_subscription_fail);
      } else if (subscribeOrNot == -1) {
        alarmView.showToast(R.string.preview_unsubscription_fail);
      }
    }
  }

  @Override
  public void onServerPushConfigResult(int result, int subscribeOrNot, HashMap<String, LinkedList<Integer>> pushMap) {
    try {
      if (result == 20000) {
        HashMap<String, LinkedList<Integer>> pushMap1 = new HashMap<>();
        Log.i("info", "go save config way -" + pushMap.size());
        onAlarmServerConfigResult(result, subscribeOrNot);
        String language = HashHelper.hash(AppEnvironment.loginInfo().getString(3).toUpperCase());
        pushMap.put("VideoMotion", null);
        pushMap.put("AlarmLocal", null);
        pushMap.put("AlarmIPC", null);
        configManager.subscribeByDevice(device, null, -1, new String[] {language, device.getSN(), device.getDeviceName()}, pushMap1);
      } else {
        alarmView.dismissProgress();
        if (subscribeOrNot == 1) {
          alarmView.showErrorToast(R.string.preview_subscription_fail, result);
        } else if (subscribeOrNot == -1) {
          alarmView.showErrorToast(R.string.preview_unsubscription_fail, result);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAlarmTypesResult(int result, String monitorHostId, List<String> alarmTypes, HashMap<Integer, List<String>> pushConfig) {
    if (result == 20000) {
      // The reported types are compared in lower case, so "alarmpir" or "alarmpirv2" enables the
      // device state query. Otherwise the PIR state is stored as 0. Any result other than 20000
      // does nothing here.
      if (alarmTypes.contains("AlarmPIR".toLowerCase()) || alarmTypes.contains("AlarmPIRV2".toLowerCase())) {
        loadDeviceAlarmState();  //调用设备接口查询状态
      } else {
        //未开通功能
        alarmView.dismissProgress();
        AccountPrefs.setPirState(deviceSN, 0);
      }
    }
  }

  /**
   * Route for switching alarms on the device. isSubscribed takes the value of the last map entry,
   * and only a first key of "alarmPIR" sends a request. That request records "AlarmLocal" as the
   * type and reports through alarmResultSubscriber.
   */
  public void subscribeAlarmPush(int index, HashMap<String, Boolean> alarmTypeMap) {
    alarmView.showProgress(R.string.common_msg_wait, false);

    if (CommonHelper.getPushToken().equals("")) {
      alarmView.showToast(R.string.device_settings_push_google_error);
      alarmView.dismissProgress();
      return;
    }
    channelIndex = index;  //通道
    Iterator<Map.Entry<String, Boolean>> iterators = alarmTypeMap.entrySet().iterator();  //true or false
    while (iterators.hasNext()) {
      boolean isSubscribe = iterators.next().getValue();
      isSubscribed = isSubscribe;
    }
    // Set before the login branch so that the login callback re-enters with "alarmPIR" as the key
    // that this method recognises.
    alarmType = "alarmPIR";
    //认证过的登录
    if (AccountPrefs.isLoggedIn()) {
      Iterator<Map.Entry<String, Boolean>> it = alarmTypeMap.entrySet().iterator();
      if (it.hasNext()) {
        String type = it.next().getKey();
        if (type.equals("alarmPIR")) {
          alarmType = "AlarmLocal";
          deviceManager.setAlarmSwitchesByDevice(device, index, alarmTypeMap, alarmResultSubscriber);
        }
      }
    } else {
      AppEnvironment.getUserModule().login(new UserModuleHandler() {
        @Override
        public void onResult(Message msg) {
          if (1 == msg.what) {
            AccountPrefs.setLoggedIn(true);
            // 设备推送
            if(CommonHelper.isThingsDevice(device)){
              HashMap<String, Boolean> subscribePIR = new HashMap<>();
              subscribePIR.put(alarmType, isSubscribed);
              subscribeAlarmPush(channelIndex, subscribePIR);
            }else{
              subscribeAlarm(isCancel, alarmType);
            }
          } else {
            alarmView.dismissProgress();
            if (isCancel) {
              alarmView.showToast(R.string.preview_unsubscription_fail);
            } else {
              alarmView.showToast(R.string.preview_subscription_fail);
            }
          }
        }
      });
    }
  }

  /**
   * Receives the answer to queryAlarmTypes and shows the data only for code 20000 with a non-null
   * payload; errors and completion are ignored.
   */
  Subscriber<ChannelResponse> alarmConfigSubscriber = new Subscriber<ChannelResponse>() {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(ChannelResponse channelResponse) {
      alarmView.dismissProgress();
      if (channelResponse.getResultCode() == 20000) {
        if (channelResponse.getData() != null) {
          alarmView.showAlarmConfig(channelResponse.getData());
        }
      }
    }
  };

  /**
   * The state passed to the view is true only for code 20000, and the count is passed through
   * unchanged.
   */
  Subscriber<StatusResponse> alarmStateSubscriber = new Subscriber<StatusResponse>() {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(StatusResponse statusResponse) {
      boolean state = statusResponse.getResultCode() == 20000;
      alarmView.updateAlarmState(state, statusResponse.getCount());
    }
  };

  /**
   * Receives the result code of setAlarmSwitchesByDevice and always dismisses progress before
   * reporting.
   */
  Subscriber<Integer> alarmResultSubscriber = new Subscriber<Integer>() {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onNext(Integer result) {
      alarmView.dismissProgress();
      showSubscribeResult(result);
    }
  };

  public void queryAlarmTypes(List<String> types, int index) {
    deviceManager.subscribeAlarmTypes(device.getSN(), types, index, alarmConfigSubscriber);
  }

  @Override
  public void onAlarmLocalCountResult(boolean bPIR, int runState) {
    Log.i("nxw_alarm", "queryState" + bPIR + "count" + runState);
    if (bPIR) {
      alarmView.showPirState(bPIR, runState);
    }
    if (AppUtils.getAlarmConfig(device.getSN()).length() == 0) {
      //查询后台配置
      requestServerConfig();
    } else {
      alarmView.dismissProgress();
    }
  }

  public void queryServerConfig() {
    new AlarmLocalCountTask(device, this).execute();
  }

  @Override
  public void onSaveAlarmConfigResult(int result, int subscribeOrNot) {
    if (result == 1) {
      if (subscribeOrNot == 1) {
        alarmView.showToast(R.string.preview_subscription_success);
      } else if (subscribeOrNot == -1) {
        alarmView.showToast(R.string.preview_unsubscription_success);
      }
      alarmView.updateAlarmSwitch(alarmType, channelIndex, isCancel);
    } else {
      alarmView.dismissProgress();
      if (subscribeOrNot == 1) {
        alarmView.showToast(R.string.preview_subscription_fail);
      } else if (subscribeOrNot == -1) {
        alarmView.showToast(R.string.preview_unsubscription_fail);
      }
    }

  }

  @Override
  public void onDevicePushConfigResult(int result, int subscribeOrNot, HashMap<String, LinkedList<Integer>> pushMap) {
    try {
      if (result == 20000) {
        Log.i("info", "go save config way");
        pushConfigString = DeviceJsonUtil.toConfigString(pushMap);
        configManager.saveServerConfig(this, new String[] {"1", DeviceJsonUtil.buildSaveParams(pushMap, device.getSN())}, subscribeOrNot);
      } else {
        alarmView.dismissProgress();
        if (subscribeOrNot == 1) {
          alarmView.showErrorToast(R.string.preview_subscription_fail, result);
        } else if (subscribeOrNot == -1) {
          alarmView.showErrorToast(R.string.preview_unsubscription_fail, result);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Local-alarm switch for a channel. It sets the request fields and the type "AlarmLocal" before
   * subscribeAlarm, which reads them again after a login.
   */
  public void setAlarmLocal(boolean isCancel, int index) {
    channelIndex = index;
    this.isCancel = isCancel;
    alarmType = "AlarmLocal";
    subscribeAlarm(isCancel, "AlarmLocal");
  }

  public void requestServerConfig() {
    Log.i("info", "get config from server");
    configManager.fetchServerConfig(this,device.getSN());
  }

  public void bindAlarmService() {
    // Starts the alarm-type query with an empty third argument; the answer arrives in
    // onAlarmTypesResult.
    BusinessManager.getInstance().queryAlarmTypes(this, deviceSN, "");
  }

  public void loadDeviceAlarmState() {
    deviceManager.queryAlarmState(device, alarmStateSubscriber);
  }

  @Override
  public void onDetectStateResult(int result, HashMap<Integer, Boolean> subscribeOrNot, String monitorHostId) {
    alarmView.dismissProgress();
  }


  @Override
  public void onAlarmConfigResult(String result) {
    Log.i("info", "config=" + result);
    if (!("".equals(result.trim()))) {
      JSONObject mJSONObject = null;
      try {
        mJSONObject = new JSONObject(result);
        int res = mJSONObject.getInt("Result");
        if (res == 20000) { // 是否返回正确信息
          // The whole response is cached before parsing, so loadAlarmConfig finds it on the next
          // visit even if the content has no channels.
          AppUtils.saveAlarmConfig(device.getSN(), result);
          if (mJSONObject.optJSONObject("Content") != null) {
            String content = mJSONObject.optJSONObject("Content").toString();

            List<Channel> channels;
            // Newer-config devices use the V2 parser; each parsed channel's types are written by
            // list position, so channel i updates stored channel index i.
            if (CommonHelper.isNewConfigDevice(device)) {
              channels = ChannelParser.parseChannelsV2(device, content);
            } else {
              channels = ChannelParser.parseChannels(device, content);
            }

            for (int i = 0; i < channels.size(); i++) {
              ChannelManager.getInstance().updateAlarmTypes(device.getSN(), i, channels.get(i).getAlarmTypes());
            }

          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    alarmView.showServerConfig(result);
  }
}
