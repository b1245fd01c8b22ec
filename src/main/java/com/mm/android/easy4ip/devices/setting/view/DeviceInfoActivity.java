/*
 * Shows a device's settings page: cover, name, channel name, serial number and password entry,
 * plus a channel's battery and paired hub for type-G devices. onCreate looks the device up by the
 * "devSN" extra and builds a DeviceInfoPresenter that takes the row clicks and the title's left
 * button. refreshUi then fills the rows and enables or hides them. The presenter reports back
 * through the DeviceInfoView callbacks (battery result, finish request, name input). Edits made in
 * other screens return through onActivityResult, which rereads names and the cover from
 * ChannelManager and DeviceManager.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.presenter.DeviceInfoPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.DeviceInfoView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.MLImageView;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;

public class DeviceInfoActivity extends BaseTitleActivity implements DeviceInfoView{

    @BindView(id = R.id.device_settings_info_title)
    private CommonTitle title;

    @BindView(id = R.id.device_settings_info_cover)
    private LinearLayout coverLayout;

    @BindView(id = R.id.device_settings_info_cover_img)
    private MLImageView coverImageView;

    @BindView(id = R.id.device_settings_info_device_name)
    private LinearLayout deviceNameLayout;

    @BindView(id = R.id.device_settings_info_name_tx)
    private TextView deviceNameTV;

    @BindView(id = R.id.device_settings_info_channel_name)
    private LinearLayout channelNameLayout;

    @BindView(id = R.id.device_settings_info_channel_name_tx)
    private TextView channelNameTV;

    @BindView(id = R.id.device_settings_info_serial_sn_img)
    private ImageView snImageView;

    @BindView(id = R.id.device_settings_info_serial_sn_tx)
    private TextView snTV;

    @BindView(id = R.id.device_settings_info_modify_psw)
    private TextView modifyPsw;

    @BindView(id = R.id.device_settings_info_battery_layout)
    private LinearLayout batteryLayout;

    @BindView(id = R.id.device_settings_info_battery_level)
    private TextView batteryNumTV;

    @BindView(id = R.id.device_settings_info_pair_hub_layout)
    private LinearLayout pairHubLayout;

    @BindView(id = R.id.device_settings_info_pair_hub)
    private TextView pairHubTV;

    @BindView(id = R.id.device_settings_info_serial_sn)
    private LinearLayout modifyPw;

    @BindView(id = R.id.device_info_electric_progress)
    private ProgressBar electricProgress;

    /**
     * Serial number from the launching intent, used as the key for the DeviceManager and
     * ChannelManager lookups here.
     */
    private String devSN;
    private Device mDevice;
    private DeviceInfoPresenter presenter;
    /**
     * Channel index for type-G devices, read from the "channelNum" extra in refreshUi; -1 means
     * the page describes the device itself rather than one channel, and it stays 0 for other
     * device types.
     */
    private int channelnum;


    /**
     * When no device matches the serial, presenter stays null and no listeners are attached;
     * refreshUi checks the same condition, so it does not reach the null presenter.
     */
    private void initDevice() {
        devSN = getIntent().getStringExtra("devSN");
        mDevice = DeviceManager.getInstance().getDeviceBySN(devSN);

        if(mDevice != null) {
            presenter = new DeviceInfoPresenter(this, this, mDevice);
            coverLayout.setOnClickListener(presenter);
            deviceNameLayout.setOnClickListener(presenter);
            channelNameLayout.setOnClickListener(presenter);
            snImageView.setOnClickListener(presenter);
            modifyPsw.setOnClickListener(presenter);
        }
    }

    private void refreshUi() {
        if (mDevice != null) {
            initTitle();
            CommonHelper.loadDeviceCover(mDevice, coverImageView);
            deviceNameTV.setText(mDevice.getDeviceName());
            // Channel 0's name fills this row; type-G channel pages hide the row and show their
            // own channel's name in the device-name field instead.
            channelNameTV.setText(ChannelManager.getInstance().getChannelName
                    (devSN, 0));
            snTV.setText(devSN);
            // Offline devices cannot change channel name or password, and renaming stays allowed
            // offline unless the device is on platform 2.
            if (CommonHelper.isDeviceOnline(mDevice)) {
                channelNameLayout.setEnabled(true);
                modifyPsw.setEnabled(true);
                deviceNameLayout.setEnabled(true);
            } else {
                channelNameLayout.setEnabled(false);
                modifyPsw.setEnabled(false);
                deviceNameLayout.setEnabled(!CommonHelper.isDevicePlatform2(mDevice));
            }
            if (CommonHelper.isDeviceTypeD(mDevice)) {
                modifyPsw.setVisibility(View.GONE);
            }
            // For type G the channel extra picks one of two layouts: -1 gives the device page with
            // password entry, any other value gives a per-channel page with battery and paired
            // hub.
            if (CommonHelper.isDeviceTypeG(mDevice)) {
                channelnum = getIntent().getIntExtra("channelNum",
                        -1);
                presenter.setChannelNum(channelnum);
                // Hidden here and shown again below for the device page, so the password row ends
                // up hidden only on channel pages.
                modifyPsw.setVisibility(View.GONE);
                pairHubTV.setText(mDevice.getDeviceName());
                // A shared device (getIsShared() == 1) cannot be renamed here: the row stops
                // taking clicks and its text loses its compound drawables.
                if (mDevice.getIsShared() == 1) {
                    deviceNameLayout.setClickable(false);
                    deviceNameTV.setCompoundDrawables(null, null, null, null);
                }
                if (channelnum == -1) {
                    modifyPsw.setVisibility(View.VISIBLE);
                    channelNameLayout.setVisibility(View.GONE);
                    if (!CommonHelper.isDeviceOnline(mDevice)) {
                        snImageView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // On a channel page the name field shows the channel's name, while pairHubTV
                    // above holds the device's name.
                    deviceNameTV.setText(ChannelManager.getInstance().getChannelName(devSN, channelnum));
                    coverLayout.setVisibility(View.GONE);
                    channelNameLayout.setVisibility(View.GONE);
                    modifyPw.setVisibility(View.GONE);
                    batteryLayout.setVisibility(View.VISIBLE);
                    pairHubLayout.setVisibility(View.VISIBLE);
                    // The battery row is shown only for an online channel; its value arrives later
                    // through onElectricResult.
                    if (!CommonHelper.isChannelOnline(mDevice, channelnum)) {
                        batteryLayout.setVisibility(View.GONE);
                    } else {
                        presenter.queryElectric(channelnum);
                    }
                }
            }
        }
    }


    private void initTitle() {
        title.setTitleText(getResources().getString(
                R.string.device_settings_title));
        title.setRightVisibility(false);
        // The presenter handles the back button, so it must exist before this runs; refreshUi
        // calls this only after the mDevice check that guarantees it.
        title.setLeftListener(presenter);
    }

    /**
     * Picks a cover file in the image directory: in channel cover mode only a single-channel
     * device has one, named SN_0.jpg, and any other channel count gets the default background;
     * other modes use SN.jpg. The default is set first and replaced by the decoded file only when
     * the file exists, and uri is non-empty exactly in that case.
     */
    public void loadCover(Device mDevice) {
        String imagePath = StorageUtils.getImageDir();
        File devFile = null;
        if (mDevice.getDevCoverMode() == AppConstant.DEV_COVER_MODE_CHANNEL) {
            if (mDevice.getChannelCount() != 1) {
                coverImageView.setImageResource(R.drawable.default_bg);
                return;
            }

            devFile = new File(imagePath, mDevice.getSN() + "_0.jpg");
        } else {
            devFile = new File(imagePath, mDevice.getSN() + ".jpg");
        }

        String uri = "";
        if (devFile.exists()) {
            uri = ImageDownloader.Scheme.FILE.wrap(devFile.getPath());
        }
        coverImageView.setImageResource(R.drawable.default_bg);
        if (!TextUtils.isEmpty(uri)) {
            Bitmap bitmap = BitmapUtils.decodeFile(devFile.getPath());
            coverImageView.setImageBitmap(bitmap);
        }

    }

    @Override
    public void onElectricResult(int result, int cap) {
        // The spinner hides on every result. 20000 is treated as success and -1 as no capacity;
        // for example result 20000 with cap 85 shows "85%" and stores 85 in the cached Channel for
        // (devSN, channelnum).
        electricProgress.setVisibility(View.GONE);
        if (result == 20000 && cap != -1) {
            batteryNumTV.setText(cap + "%");
            Channel channel = ChannelManager.getInstance().getChannel(devSN, channelnum);
            if(channel != null){
                channel.setElectric(cap);
                ChannelManager.getInstance().updateChannel(channel);
            }
        } else {
            batteryNumTV.setText(R.string.playback_cloud_failed_to_load);
        }
    }

    @Override
    public void onFinishRequest() {
        finish();
    }

    @Override
    public String getNameInput() {
        return deviceNameTV.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 200: // cover edited
                // Refetches the device by serial so the cover reflects what the edit screen saved,
                // not the mDevice object held here.
                CommonHelper.loadDeviceCover(DeviceManager.getInstance().getDeviceBySN(mDevice.getSN()), coverImageView);
                break;
            case 201: // device name edited
                if (data != null) {
                    String deviceName = data.getStringExtra("devName");
                    deviceNameTV.setText(deviceName);
                    // Also updates the in-memory device so later reads of mDevice see the new
                    // name.
                    mDevice.setDeviceName(deviceName);
                }
                break;
            case 202: // channel name edited
                // Type-G channel pages show the channel name in the device-name field, so that
                // field is refreshed using channelnum; other devices refresh channel 0's row.
                if (CommonHelper.isDeviceTypeG(mDevice)) {
                    deviceNameTV.setText(ChannelManager.getInstance().getChannelName(devSN, channelnum));
                } else {
                    channelNameTV.setText(ChannelManager.getInstance().getChannelName(devSN, 0));
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the @BindView fields are first read after
        // it, in initDevice and refreshUi.
        setContentView(R.layout.device_settings_info);
        super.onCreate(savedInstanceState);

        initDevice();
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
