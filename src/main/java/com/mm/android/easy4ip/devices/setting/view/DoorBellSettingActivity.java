/*
 * Edits a doorbell chime's ring volume and selected ring file through DeviceConfigManager.
 * initData asks the device for its ring file list. onQueryResult fills the list with numbered
 * labels and then requests the current bell-sound config, and onGetConfigResult checks the
 * matching volume button and restores the saved list position. Submit sends the chosen volume and
 * list index. onSetResult stores that index in shared preferences under the device serial, and the
 * selected file is restored from there rather than read from the device. One progress dialog spans
 * the query chain and another covers each save.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.company.NetSDK.CFG_DOOR_BELLSOUND_INFO;
import com.company.NetSDK.NET_IN_GET_RINGFILELIST;
import com.company.NetSDK.NET_OUT_GET_RINGFILELIST;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.setting.adapter.RecordTimeAdapter;
import com.mm.android.logic.buss.config.DeviceConfigManager;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;

public class DoorBellSettingActivity extends BaseActivity implements DeviceConfigManager.ConfigListener {

    private Device device;
	
	/**
	 * Ring volume sent on submit: 100, 80 or 60 from the radio buttons, and 0 until a button is
	 * checked.
	 */
	private int volumeLevel;
	/**
	 * Not changed anywhere in this class, so submit sends sound as enabled.
	 */
	private boolean enableSound = true;

	private CommonTitle title;
	private ListView ringFileList;
	private Button submitButton;
	private RecordTimeAdapter ringFileAdapter;
	private RadioButton highVolumeButton, middleVolumeButton, lowVolumeButton;
	private RadioGroup volumeGroup;

	private NET_OUT_GET_RINGFILELIST ringFileInfo;
	private byte[][] ringFileData;
	private ArrayList<String> ringFileNames = new ArrayList<String>();
	/**
	 * 0-based index into the ring file list; it stays 0 until the saved value is read or the user
	 * taps a row.
	 */
	private int selectedPosition = 0;

	private void initView() {

		ringFileList = (ListView) findViewById(R.id.record_file_list);

		volumeGroup = (RadioGroup) findViewById(R.id.group);
		highVolumeButton = (RadioButton) findViewById(R.id.highvolume);
		middleVolumeButton = (RadioButton) findViewById(R.id.middlevolume);
		lowVolumeButton = (RadioButton) findViewById(R.id.lowvolume);

		volumeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == highVolumeButton.getId()) {
							volumeLevel = 100;
						} else if (checkedId == middleVolumeButton.getId()) {
							volumeLevel = 80;
						} else if (checkedId == lowVolumeButton.getId()) {
							volumeLevel = 60;
						}
					}
				});

		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgressDialog(R.string.common_msg_wait, false);
				CFG_DOOR_BELLSOUND_INFO bellSound = new CFG_DOOR_BELLSOUND_INFO();
				// Sends channel -1 and the "DoorBellSound" name along with the chosen volume and
				// index, the ringFileInfo from the query and a fresh CFG_DOOR_BELLSOUND_INFO; the
				// answer comes back through onSetResult.
				DeviceConfigManager.getInstance().setDoorBellSound(device, -1, "DoorBellSound",
                        volumeLevel, enableSound, selectedPosition, ringFileInfo, bellSound);

			}
		});

		title = (CommonTitle) findViewById(R.id.title);
		title.setTitleText(getResources().getString(
				R.string.doorbell_setting));
		title.setLeftListener(new TitleClickListener() {
			@Override
			public void onClick(View v) {
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
				finish();
			}

		});

	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		// The extras bundle and its Serializable "mDevice" entry are both needed here, since later
		// calls dereference device.
		device = (Device) bundle.getSerializable("mDevice");

		showProgressDialog(R.string.common_msg_wait, false);

		NET_IN_GET_RINGFILELIST ringFileIn = new NET_IN_GET_RINGFILELIST();
		ringFileInfo = new NET_OUT_GET_RINGFILELIST();
        DeviceConfigManager.getInstance().queryRingFileList(device, ringFileIn, ringFileInfo);
		// The listener is registered on the shared manager instance; the list answer comes back
		// through onQueryResult.
		DeviceConfigManager.getInstance().setConfigListener(this);

		ringFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ringFileAdapter.setSelectedPosition(position);
				selectedPosition = position;
			}
		});

	}

	@Override
	public void onProgress(int id, int what, Object obj) {

	}

	@Override
	public void onSetResult(int id, int what, Object obj) {
		// id 0 means success: the chosen index is saved per device under "currentPosition"
		// followed by the serial, so index 2 on serial X is stored as key "currentPositionX" with
		// value 2.
		if(id == 0) {
			dismissProgressDialog();
			SharedPreferences.Editor editor = getSharedPreferences("currentPosition", 0).edit();
			editor.putInt("currentPosition" + device.getSN(), selectedPosition);
			editor.commit();
			showToast(R.string.setting_success);
		} else {
			dismissProgressDialog();
			showToast(R.string.setting_failed);
		}

	}

	@Override
	public void onQueryResult(int id, Object obj) {
		if (id == 0) {
			if (obj != null) {
				if (obj instanceof NET_OUT_GET_RINGFILELIST) {
					ringFileInfo = (NET_OUT_GET_RINGFILELIST) obj;
					ringFileData = ringFileInfo.szRingFileList;
					// Labels are 1-based while positions are 0-based: with nRingFileNum 3 the rows
					// read label 1, label 2 and label 3 at positions 0 to 2. New labels are
					// appended to ringFileNames.
					for (int i = 0; i < ringFileInfo.nRingFileNum; i++) {
						int temp = i + 1;
						try {
							String tempName = this.getResources().getString(R.string.doorbell_ring_file) + " " + temp;
							ringFileNames.add(new String(tempName));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ringFileAdapter = new RecordTimeAdapter(this, ringFileNames);
					ringFileList.setAdapter(ringFileAdapter);
					ringFileAdapter.setSelectedPosition(selectedPosition);

                    CFG_DOOR_BELLSOUND_INFO door = new CFG_DOOR_BELLSOUND_INFO();
                    // Second step of the chain; the progress dialog stays up until
                    // onGetConfigResult answers this request.
                    DeviceConfigManager.getInstance().getDoorBellSound(device, -1, door);
                    DeviceConfigManager.getInstance().setConfigListener(this);
				}
			}
		} else {
			dismissProgressDialog();
			showToast(R.string.query_failed);
		}
	}

	@Override
	public void onPauseResult(int id, int what, Object obj) {

	}

	@Override
	public void onPlayStarted(int id) {

	}

	@Override
	public void onGetConfigResult(int id, int what, Object obj) {
		if(id == 0) {
			if(obj instanceof  CFG_DOOR_BELLSOUND_INFO) {
				// Only 100 and 80 map to their own buttons, and any other volume checks the low
				// one. Checking a button fires the group listener, so volumeLevel follows the
				// loaded value.
				int vol = ((CFG_DOOR_BELLSOUND_INFO)obj).nRingVolume;
				if (vol == 100) {
					highVolumeButton.setChecked(true);
					middleVolumeButton.setChecked(false);
					lowVolumeButton.setChecked(false);
				} else if (vol == 80) {
					highVolumeButton.setChecked(false);
					middleVolumeButton.setChecked(true);
					lowVolumeButton.setChecked(false);
				} else {
					highVolumeButton.setChecked(false);
					middleVolumeButton.setChecked(false);
					lowVolumeButton.setChecked(true);
				}

				// Restores the index saved by onSetResult, or 0 if none exists for this serial.
				// ringFileAdapter is set here because this request is sent only after
				// onQueryResult builds it.
				selectedPosition = getSharedPreferences("currentPosition", 0).getInt("currentPosition" + device.getSN(), 0);
				ringFileAdapter.setSelectedPosition(selectedPosition);

				dismissProgressDialog();
			}
		} else {
			showToast(R.string.query_failed);
			dismissProgressDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views here are found with findViewById, so initView must follow setContentView and
		// precede initData, which uses ringFileList.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_doorbell_chimebox_setting);
		initView();
		initData();
	}

	@Override
	public void onStopResult(int id, int what, Object obj) {

	}
}
