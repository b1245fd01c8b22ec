/*
 * Shows and toggles one device's alarm message switches: motion detection, humanoid, PIR, linkage
 * white light, detection sensitivity and the list of alarm-local inputs. initData reads the
 * serial, channel number and optional capacity map from the Intent and builds an
 * AlarmSettingPresenter2 that handles every click. It fills the first state from values cached in
 * AccountPrefs, then has the presenter query or subscribe for live values. The presenter reports
 * back through the AlarmSettingView methods, which set the images' selected state, update the
 * AlarmLocalAdapter and write results to AccountPrefs.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.AlarmLocalAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.AlarmSettingPresenter2;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.AlarmSettingView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.logic.utility.AppUtils;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmMessageSwitchActivity
  extends BaseActivity
  implements AlarmSettingView
{
  @BindView(id = R.id.device_settings_alarm_message_humanoid_alarm)
  private ImageView humanoidAlarmImage;
  @BindView(id = R.id.device_settings_alarm_message_humanoid_alarm_layout)
  private RelativeLayout humanoidAlarmLayout;
  /**
   * True when the screen is opened for one channel of a multi-channel device; it decides where the
   * channel number comes from, the title text, and whether the alarm-local list is built.
   */
  private boolean multiChannel;
  @BindView(id = R.id.device_settings_alarm_message_pir)
  private ImageView pirImage;
  @BindView(id = R.id.device_settings_alarm_message_pir_layout)
  private RelativeLayout pirLayout;
  @BindView(id = R.id.device_settings_alarm_message_motion_detecion)
  private ImageView motionDetectImage;
  @BindView(id = R.id.device_settings_sensitivity_tv)
  private TextView sensitivityText;
  @BindView(id = R.id.device_settings_sensitivity_pb)
  private ProgressBar sensitivityProgress;
  @BindView(id = R.id.device_settings_sensitivity_setting_ll)
  private LinearLayout sensitivityLayout;
  /**
   * Built from the input indexes 0..count-1 in onAlarmLocalCount or initAlarmLocalList; all later
   * check updates go through it.
   */
  private AlarmLocalAdapter alarmLocalAdapter;
  @BindView(id = R.id.device_settings_alarm_message_linkage_white_light)
  private ImageView linkageWhiteLightImage;
  @BindView(id = R.id.device_settings_alarm_message_linkage_white_light_ll)
  private LinearLayout linkageWhiteLightLayout;
  private String devSn;
  private Device device;
  /**
   * Optional capability map from the Intent; when present it is handed to the presenter instead of
   * querying the device for the alarm type and PIR state.
   */
  private HashMap<Integer, List<String>> channelCapacities;
  /**
   * Set by onAlarmLocalCount and initAlarmLocalList; refreshAlarmLocalState applies AlarmLocal
   * config only while this is true.
   */
  private boolean alarmLocalEnabled;
  private String selectedItem;
  @BindView(id = R.id.device_settings_alarm_messgae_alarmlocal_list)
  private ListView alarmLocalList;
  private AlarmSettingPresenter2 presenter;
  @BindView(id = R.id.device_settings_alarm_message_channel_title)
  private CommonTitle titleBar;
  /**
   * Stays 0 on a single-channel view unless the device is type G; otherwise it comes from the
   * Intent.
   */
  private int channelNum;
  @BindView(id = R.id.device_settings_alarm_message_motion_text)
  private TextView motionText;
  

  private void initData()
  {
    // The channel number is read from the Intent only for multi-channel views here; type-G devices
    // also read it below.
    this.multiChannel = getIntent().getBooleanExtra("multiChannel", false);
    if (this.multiChannel) {
      this.channelNum = getIntent().getIntExtra("channelNum", 0);
    } else {
      this.channelNum = 0;
    }
    this.devSn = getIntent().getStringExtra("devSN");
    this.channelCapacities = ((HashMap)getIntent().getSerializableExtra("ChannelCapacitySet"));
    this.device = DeviceManager.getInstance().getDeviceBySN(this.devSn);
    // Type-G devices relabel the motion row as the alarm-local switch and always take the channel
    // number from the Intent.
    if (CommonHelper.isDeviceTypeG(this.device))
    {
      this.channelNum = getIntent().getIntExtra("channelNum", 0);
      this.motionText.setText(R.string.alarm_message_alarm_local);
    }
    // The presenter is the click listener for every switch, so it must exist before any listener
    // is set.
    this.presenter = new AlarmSettingPresenter2(this, this, this.device, this.multiChannel, this.channelNum);
    this.motionDetectImage.setOnClickListener(this.presenter);
    this.humanoidAlarmImage.setOnClickListener(this.presenter);
    this.pirImage.setOnClickListener(this.presenter);
    // The white light row is shown only when the device has one; the cached preference sets its
    // first state and the presenter then subscribes for updates.
    if (CommonHelper.hasWhiteLight(this.device))
    {
      this.linkageWhiteLightLayout.setVisibility(0);
      this.linkageWhiteLightImage.setOnClickListener(this.presenter);
      boolean whiteLightOn = AccountPrefs.isLinkageWhiteLightOpen(this.devSn);
      this.linkageWhiteLightImage.setSelected(whiteLightOn);
      this.presenter.subscribeLinkageWhiteLight(this.device);
    }
    // channel may be null. The motion-alarm check below guards against that, but hasAbility
    // gets it unchecked.
    Channel channel = ChannelManager.getInstance().getChannel(this.device.getSN(), this.channelNum);
    // The sensitivity row is shown only for channels with the mobileDetect ability; the motion row
    // is relabelled to match.
    if (CommonHelper.hasAbility(this.device, channel, "mobileDetect"))
    {
      this.motionText.setText(R.string.device_settings_mobile_detect);
      this.sensitivityLayout.setVisibility(0);
      int i = AccountPrefs.getDetectionStall(this.devSn, this.channelNum);
      // A cached stall from 1 to 6 is shown at once and the spinner hidden; any other value keeps
      // the spinner visible while querySensitivity fetches the real one.
      if ((i >= 1) && (i <= 6))
      {
        this.sensitivityProgress.setVisibility(8);
        this.sensitivityText.setText(String.valueOf(i));
      }
      else
      {
        this.sensitivityProgress.setVisibility(0);
      }
      // The channel goes to the presenter as a string, e.g. channel 2 becomes "2".
      this.presenter.querySensitivity(this.devSn, "" + this.channelNum);
      this.sensitivityLayout.setOnClickListener(this.presenter);
    }
    else
    {
      this.sensitivityLayout.setVisibility(8);
    }
    // With motion alarm on, the motion switch starts selected; the humanoid row appears only on
    // non-G devices whose cached prefs say it is supported.
    if ((channel != null) && (CommonHelper.hasMotionAlarm(this.device, channel)))
    {
      this.motionDetectImage.setSelected(true);
      if (!CommonHelper.isDeviceTypeG(this.device))
      {
        if (AccountPrefs.isHumanoidSupported(this.devSn, this.channelNum))
        {
          this.humanoidAlarmLayout.setVisibility(0);
          boolean humanoidOn = AccountPrefs.isHumanoidAlarmOpen(this.devSn, this.channelNum);
          this.humanoidAlarmImage.setSelected(humanoidOn);
        }
        // D and H devices skip the detect-state lookup; other devices use the passed capacities if
        // there are any and otherwise query the alarm type.
        if ((!CommonHelper.isDeviceTypeD(this.device)) && (!CommonHelper.isDeviceTypeH(this.device))) {
          if (this.channelCapacities != null) {
            this.presenter.applyDetectState(this.devSn, this.channelNum, this.channelCapacities);
          } else {
            this.presenter.queryAlarmType(this.devSn, this.channelNum);
          }
        }
      }
    }
    else
    {
      // With motion alarm off, or no channel record, the motion switch starts off and the humanoid
      // row stays hidden.
      this.motionDetectImage.setSelected(false);
      this.humanoidAlarmLayout.setVisibility(8);
    }
    // Platform-2 devices build PIR and alarm-local state from cache and subscriptions; all other
    // devices reload the whole config through refreshAlarmConfig.
    if (CommonHelper.isDevicePlatform2(this.device))
    {
      if (AccountPrefs.isPirSupported(this.devSn, this.channelNum))
      {
        setPirLayoutVisible(true);
        setPirSelected(AccountPrefs.isPirOpen(this.devSn, this.channelNum));
      }
      // The alarm-local list exists only on the single-channel view. A cached count builds it from
      // preferences; without one, a progress dialog waits for onAlarmLocalCount.
      if (!this.multiChannel)
      {
        if (AccountPrefs.hasAlarmLocalCount(this.device.getSN())) {
          initAlarmLocalList();
        } else {
          showDefaultAlarmLocal();
        }
        if (this.channelCapacities != null)
        {
          this.presenter.handleAlarmPirState(this.channelCapacities);
        }
        else if ((CommonHelper.hasMotionAlarm(this.device, channel)) || (CommonHelper.isDeviceTypeG(this.device)) || (CommonHelper.isDeviceTypeD(this.device)) || (CommonHelper.isDeviceTypeH(this.device))) {
          // refreshView only dismisses the progress dialog, so these device kinds just close the
          // wait, while the rest query the alarm type.
          refreshView();
        } else {
          this.presenter.queryAlarmType(this.devSn, this.channelNum);
        }
        // A positive count on the device record (except type H) rebuilds the list through
        // onAlarmLocalCount; otherwise the cached count is reset to 0 and the dialog closed.
        if ((this.device.getAlarmLocalCount() > 0) && (!CommonHelper.isDeviceTypeH(this.device)))
        {
          onAlarmLocalCount(true, this.device.getAlarmLocalCount());
        }
        else
        {
          AccountPrefs.setAlarmLocalCount(this.device.getSN(), 0);
          refreshView();
        }
      }
      else if ((!CommonHelper.hasMotionAlarm(this.device, channel)) && (!CommonHelper.isDeviceTypeG(this.device)))
      {
        // Multi-channel platform-2 views query the alarm type only when motion alarm is off and
        // the device is not type G.
        this.presenter.queryAlarmType(this.devSn, this.channelNum);
      }
    }
    else
    {
      this.presenter.refreshAlarmConfig();
    }
  }
  
  private void initTitle()
  {
    this.titleBar.setLeftListener(this.presenter);
    this.titleBar.setRightVisibility(false);
    // Multi-channel views use the channel's name as the title; single views use the fixed alarm
    // message string.
    String str = this.multiChannel ? ChannelManager.getInstance().getChannelName(this.devSn, this.channelNum) : getResources().getString(R.string.device_settings_alarm_message);
    this.titleBar.setTitleText(str);
  }
  
  @Override
  public void onAlarmChanged(String key, int channelNum, boolean isCancelPush)
  {
    // Switches are flipped from their current state rather than set to a value, so each call has
    // to answer exactly one toggle request.
    refreshView();
    if (key.equals("motionDetect"))
    {
      this.motionDetectImage.setSelected(!this.motionDetectImage.isSelected());
    }
    else if (key.equals("alarmPIR"))
    {
      if (CommonHelper.isDeviceTypeG(this.device))
      {
        this.motionDetectImage.setSelected(!this.motionDetectImage.isSelected());
      }
      else
      {
        // isCancelPush true means push was turned off, so this input's check and its cached push
        // flag both become false.
        this.alarmLocalAdapter.setChecked(channelNum, !isCancelPush);
        this.alarmLocalAdapter.notifyDataSetChanged();
        AccountPrefs.setAlarmLocalPush(this.devSn, channelNum, !isCancelPush);
      }
    }
  }
  
  @Override
  public void updateAlarmLocalChannels(HashMap<Integer, Boolean> alarmChannels)
  {
    boolean pushOn;
    // Each entry maps an input index to its push state; the adapter check and the cached flag are
    // updated for each entry.
    for (Map.Entry<Integer, Boolean> entry : alarmChannels.entrySet())
    {
      this.alarmLocalAdapter.setChecked(entry.getKey(), entry.getValue());
      this.alarmLocalAdapter.notifyDataSetChanged();
      pushOn = entry.getValue();
      AccountPrefs.setAlarmLocalPush(this.devSn, entry.getKey(), pushOn);
    }
  }
  
  @Override
  public void setMotionDetectSelected(boolean isSelected)
  {
    this.motionDetectImage.setSelected(isSelected);
  }
  
  @Override
  public void onAlarmLocalCount(boolean isSupport, int localNum)
  {
    if (CommonHelper.isDevicePlatform2(this.device))
    {
      this.alarmLocalEnabled = isSupport;
      if (isSupport)
      {
        // Input indexes run from 0 to localNum-1, e.g. localNum 3 gives [0, 1, 2].
        ArrayList channelIndexes = new ArrayList();
        for (int i = 0; i < localNum; i++) {
          channelIndexes.add(Integer.valueOf(i));
        }
        // A new adapter with every input unchecked is built only when no count was cached yet;
        // otherwise the existing adapter is kept and given the new index list if the count
        // changed.
        if (!AccountPrefs.hasAlarmLocalCount(this.devSn))
        {
          this.alarmLocalAdapter = new AlarmLocalAdapter(this, channelIndexes);
          this.alarmLocalList.setAdapter(this.alarmLocalAdapter);
          for (int i = 0; i < channelIndexes.size(); i++) {
            this.alarmLocalAdapter.setChecked(i, false);
          }
        }
        if (localNum != AccountPrefs.getAlarmLocalCount(this.devSn)) {
          this.alarmLocalAdapter.setChannels(channelIndexes);
        }
        // The count is cached after the comparison above, so the next call with the same count
        // leaves the adapter's list alone.
        AccountPrefs.setAlarmLocalCount(this.devSn, localNum);
        List alarmTypes = new ArrayList();
        alarmTypes.add("alarmPIR");
        // On platform 2 the presenter then subscribes to alarmPIR for all localNum inputs.
        this.presenter.subscribeAlarmType(alarmTypes, localNum);
      }
      else
      {
        // When unsupported, 0 is cached only if no count was cached, so an earlier known count is
        // kept.
        if (!AccountPrefs.hasAlarmLocalCount(this.devSn)) {
          AccountPrefs.setAlarmLocalCount(this.devSn, 0);
        }
      }
    }
    else
    {
      this.alarmLocalEnabled = isSupport;
      // On other platforms the device's last error code decides extra work: a non-empty code
      // without 40114 fetches the server config when no count is cached yet.
      String str = AppUtils.getLastErrorCode(this.devSn);
      if (isSupport)
      {
        if ((str.length() != 0) && (!str.contains("40114")))
        {
          if (!AccountPrefs.hasAlarmLocalCount(this.devSn)) {
            this.presenter.fetchServerConfig();
          }
        }
        ArrayList channelIndexes = new ArrayList();
        for (int i = 0; i < localNum; i++) {
          channelIndexes.add(Integer.valueOf(i));
        }
        if (!AccountPrefs.hasAlarmLocalCount(this.devSn))
        {
          this.alarmLocalAdapter = new AlarmLocalAdapter(this, channelIndexes);
          this.alarmLocalList.setAdapter(this.alarmLocalAdapter);
          for (int i = 0; i < channelIndexes.size(); i++) {
            this.alarmLocalAdapter.setChecked(i, false);
          }
        }
        if (localNum != AccountPrefs.getAlarmLocalCount(this.devSn)) {
          this.alarmLocalAdapter.setChannels(channelIndexes);
        }
        AccountPrefs.setAlarmLocalCount(this.devSn, localNum);
      }
      else
      {
        // The same error condition closes the progress dialog when alarm-local is unsupported.
        if ((str.length() != 0) && (!str.contains("40114"))) {
          refreshView();
        }
        if (!AccountPrefs.hasAlarmLocalCount(this.devSn)) {
          AccountPrefs.setAlarmLocalCount(this.devSn, 0);
        }
      }
    }
  }
  
  @Override
  public void onChannelAction(int requestCode)
  {
    showToast(requestCode);
  }
  
  @Override
  public void onChannelValue(int channel, int value)
  {
    showToast(channel, value);
  }
  
  @Override
  public void onChannelToggle(int channel, boolean value)
  {
    showProgressDialog(channel, value);
  }
  
  @Override
  public void refreshAlarmLocalState(String selectedItem)
  {
    // The config maps an alarm type name to the channel or input indexes that have it on; an empty
    // map changes nothing.
    Map<String, List<Integer>> alarmConfig = this.presenter.loadAlarmConfig(this.device, selectedItem);
    if (alarmConfig.size() > 0)
    {
      if (CommonHelper.isDeviceTypeD(this.device))
      {
        // only the PassiveInfrared entry decides this channel's state
        Iterator<Map.Entry<String, List<Integer>>> iterator = alarmConfig.entrySet().iterator();
        Map.Entry<String, List<Integer>> entry;
        // Scans for the PassiveInfrared entry; if there is none, the method returns without
        // touching the motion switch.
        do
        {
          if (!iterator.hasNext()) {
            return;
          }
          entry = iterator.next();
        } while (!entry.getKey().equals("PassiveInfrared"));
        // The switch is on only when this channel is in the list, e.g. channelNum 1 with [0, 1]
        // selects it.
        if (entry.getValue().contains(Integer.valueOf(this.channelNum))) {
          this.motionDetectImage.setSelected(true);
        } else {
          this.motionDetectImage.setSelected(false);
        }
        return;
      }
      for (Map.Entry<String, List<Integer>> entry : alarmConfig.entrySet())
      {
        // AlarmLocal entries are applied only on the single-channel view, after the input list has
        // been enabled.
        if (("AlarmLocal".equals(entry.getKey())) && (this.alarmLocalEnabled) && (!this.multiChannel))
        {
          List<Integer> enabledChannels = entry.getValue();
          // First checks every listed input and caches its push flag as on.
          for (int i = 0; i < enabledChannels.size(); i++)
          {
            this.alarmLocalAdapter.setChecked(enabledChannels.get(i).intValue(), true);
            this.alarmLocalAdapter.notifyDataSetChanged();
            AccountPrefs.setAlarmLocalPush(this.devSn, enabledChannels.get(i).intValue(), true);
          }
          // Then unchecks every other input below the cached count, e.g. count 4 with list [0, 2]
          // turns off inputs 1 and 3.
          int j = AccountPrefs.getAlarmLocalCount(this.devSn);
          for (int i = 0; i < j; i++) {
            if (!enabledChannels.contains(Integer.valueOf(i)))
            {
              this.alarmLocalAdapter.setChecked(i, false);
              this.alarmLocalAdapter.notifyDataSetChanged();
              AccountPrefs.setAlarmLocalPush(this.devSn, i, false);
            }
          }
        }
      }
    }
  }
  
  @Override
  public void onEventAction(String type, int channel)
  {
    showToast(type, channel);
  }
  
  @Override
  public void onVideoEventChanged(String type, int channel, boolean isCancelPush)
  {
    // Same flip-on-result approach as onAlarmChanged: VideoMotion and CallNoAnswered both flip the
    // motion switch, AlarmLocal sets one input from isCancelPush, and any other type only closes
    // the dialog.
    refreshView();
    if (type.equals("VideoMotion")) {
      this.motionDetectImage.setSelected(!this.motionDetectImage.isSelected());
    } else if (type.equals("AlarmLocal")) {
      this.alarmLocalAdapter.setChecked(channel, !isCancelPush);
      this.alarmLocalAdapter.notifyDataSetChanged();
      AccountPrefs.setAlarmLocalPush(this.devSn, channel, !isCancelPush);
    } else if (type.equals("CallNoAnswered")) {
      this.motionDetectImage.setSelected(!this.motionDetectImage.isSelected());
    }
  }
  
  @Override
  public void setHumanoidSelected(String devSn, boolean isSelected)
  {
    this.humanoidAlarmImage.setSelected(isSelected);
    // The state is also cached for this channel, so initData shows it the next time the screen
    // opens.
    AccountPrefs.setHumanoidAlarmOpen(devSn, this.channelNum, isSelected);
  }
  
  @Override
  public void setPirLayoutVisible(boolean isVisible)
  {
    this.pirLayout.setVisibility(isVisible ? 0 : 8);
  }
  
  @Override
  public void setSensitivityText(String text)
  {
    this.sensitivityText.setText(text);
  }
  
  @Override
  public void setPirSelected(boolean isSelected)
  {
    this.pirImage.setSelected(isSelected);
  }
  
  @Override
  public void onSettingAction(String action)
  {
    showToast(action);
  }
  
  @Override
  public void setLinkageWhiteLightSelected(boolean isSelected)
  {
    this.linkageWhiteLightImage.setSelected(isSelected);
  }
  
  @Override
  public void onSelectedItem(String selectedItem)
  {
    this.selectedItem = selectedItem;
    refreshAlarmLocalState(selectedItem);
    refreshView();
  }
  
  @Override
  public void setHumanoidLayoutVisible(boolean isVisible)
  {
    if (isVisible) {
      this.humanoidAlarmLayout.setVisibility(0);
    } else {
      this.humanoidAlarmLayout.setVisibility(8);
    }
  }
  
  @Override
  public boolean isMotionDetectSelected()
  {
    return this.motionDetectImage.isSelected();
  }
  
  @Override
  public boolean isLinkageWhiteLightSelected()
  {
    return this.linkageWhiteLightImage.isSelected();
  }
  
  @Override
  public void hideSensitivityProgress()
  {
    this.sensitivityProgress.setVisibility(8);
  }
  
  @Override
  public void showDefaultAlarmLocal()
  {
    // Shows the progress dialog that a later refreshView closes.
    showProgressDialog("", false);
  }
  
  @Override
  public void refreshView()
  {
    // Only dismisses the progress dialog opened by showDefaultAlarmLocal or onMessageEvent.
    dismissProgressDialog();
  }
  
  @Override
  public void initAlarmLocalList()
  {
    this.alarmLocalEnabled = true;
    // Builds the list only for single-channel, non-D devices that have a cached count; all inputs
    // start unchecked, then platform-2 devices take each input's cached push flag.
    if ((!this.multiChannel) && (!CommonHelper.isDeviceTypeD(this.device))) {
      if (AccountPrefs.hasAlarmLocalCount(this.devSn))
      {
        int i = AccountPrefs.getAlarmLocalCount(this.devSn);
        ArrayList channelIndexes = new ArrayList();
        for (int j = 0; j < i; j++) {
          channelIndexes.add(Integer.valueOf(j));
        }
        this.alarmLocalAdapter = new AlarmLocalAdapter(this, channelIndexes);
        this.alarmLocalList.setAdapter(this.alarmLocalAdapter);
        for (int j = 0; j < i; j++) {
          this.alarmLocalAdapter.setChecked(j, false);
        }
        if (CommonHelper.isDevicePlatform2(this.device)) {
          for (int j = 0; j < i; j++)
          {
            boolean pushOn = AccountPrefs.isAlarmLocalPushOpen(this.devSn, j);
            this.alarmLocalAdapter.setChecked(j, pushOn);
          }
        }
      }
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Result from the sensitivity screen (request 209, RESULT_OK); if the extra is missing, the
    // cached stall for this channel is shown instead.
    if ((resultCode == -1) && (209 == requestCode) && (data != null))
    {
      int i = data.getIntExtra("DetectionStall", AccountPrefs.getDetectionStall(this.devSn, this.channelNum));
      this.sensitivityText.setText(String.valueOf(i));
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // initData must run before initTitle, because the title's left listener is the presenter that
    // initData creates.
    setContentView(R.layout.device_settings_alarm_message_channel);
    super.onCreate(savedInstanceState);
    initData();
    initTitle();
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.presenter != null)
    {
      // Ends the presenter's subscriptions and drops the reference so nothing reaches the
      // presenter after destroy.
      this.presenter.unsubscribeAll();
      this.presenter = null;
    }
  }
  
  @Override
  public void onMessageEvent(CoverChangedEvent event)
  {
    super.onMessageEvent(event);
    // Handles only SettingChangedEvent with the code alarmLocal, showing a wait dialog before
    // sending the change.
    if (((event instanceof SettingChangedEvent)) && ("alarmLocal".equals(event.getCode())))
    {
      showProgressDialog(R.string.common_msg_wait, false);
      Bundle bundle = event.getBundle();
      if (CommonHelper.isDevicePlatform2(this.device))
      {
        // On platform 2 the change goes out as an alarmPIR switch map holding the inverse of
        // isCancelPush, e.g. false becomes alarmPIR=true; other devices pass the flag unchanged to
        // enableAlarmLocal. Missing extras default to false and input 0.
        HashMap<String, Boolean> switches = new HashMap<String, Boolean>();
        switches.put("alarmPIR", Boolean.valueOf(!bundle.getBoolean("isCancelPush", false)));
        this.presenter.setAlarmSwitches(bundle.getInt("channelNum", 0), switches);
      }
      else
      {
        this.presenter.enableAlarmLocal(bundle.getBoolean("isCancelPush", false), bundle.getInt("channelNum", 0));
      }
    }
  }
}
