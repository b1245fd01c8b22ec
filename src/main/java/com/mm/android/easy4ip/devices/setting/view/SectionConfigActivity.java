/*
 * Edits the motion detection grid of one channel over a live preview and shows the camera's
 * current rotation. onCreate first runs loadDevice, which resolves the device, channel and
 * presenter and starts an asynchronous VideoInOptions query answered in onVideoOptionsResult.
 * initViews then sizes the preview and the MotionAreaView overlay to the same box. The presenter
 * gets every click and calls back into the ISectionConfigView methods. Motion data arrives through
 * onMotionInfoResult or onMotionAreasResult and is kept in areaValues, and edited areas are read
 * back with getAreas. The preview runs between onStart and onStop, and picking another channel
 * goes through the channel list with request code 203.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.utils.Analytics;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.devices.setting.presenter.SectionConfigPresenter;
import com.mm.android.easy4ip.devices.setting.view.iview.ISectionConfigView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.motionareaview.CustomHScrollView;
import com.mm.android.easy4ip.share.views.motionareaview.CustomScrollView;
import com.mm.android.easy4ip.share.views.motionareaview.MotionAreaView;
import com.mm.android.logic.buss.config.GetConfigTask;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.play.control.preview.LivePreviewManager;
import com.mm.android.logic.utility.ChannelNames;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.AppConstant;
import com.mm.uc.PlayWindow;

import java.util.List;

public class SectionConfigActivity extends BaseActivity implements ISectionConfigView, GetConfigTask.WlanConnectListener {

    @BindView(id = R.id.channel_selected_container)
    LinearLayout channelContainer;
    @BindView(id = R.id.area_settings_title)
    CommonTitle title;
    @BindView(id = R.id.channel_selected)
    TextView channelSelected;
    @BindView(id = R.id.motion_edit)
    TextView motionEdit;
    @BindView(id = R.id.motion_delete)
    TextView motionDelete;
    @BindView(id = R.id.motion_vScroll)
    CustomScrollView vScroll;
    @BindView(id = R.id.motion_hScroll)
    CustomHScrollView hScroll;
    @BindView(id = R.id.motion_window_parent)
    FrameLayout windowParent;
    @BindView(id = R.id.playwindow)
    PlayWindow playWindow;
    @BindView(id = R.id.motion_areaView)
    MotionAreaView areaView;
    @BindView(id = R.id.camera_rarote_setting)
    RelativeLayout rotateSetting;
    @BindView(id = R.id.degree_show_textview)
    TextView degreeText;
    @BindView(id = R.id.camera_setting_image)
    ImageView settingImage;
    @BindView(id = R.id.rorate_layout)
    LinearLayout rotateLayout;
    @BindView(id = R.id.zero_degree)
    RelativeLayout zeroDegree;
    @BindView(id = R.id.ninety_degree)
    RelativeLayout ninetyDegree;
    @BindView(id = R.id.one_hundred_and_eighty_degree)
    RelativeLayout oneEightyDegree;
    @BindView(id = R.id.two_hundred_and_seventy_degree)
    RelativeLayout twoSeventyDegree;
    @BindView(id = R.id.zero_degree_image)
    ImageView zeroDegreeImage;
    @BindView(id = R.id.ninety_degree_image)
    ImageView ninetyDegreeImage;
    @BindView(id = R.id.one_hundred_and_eighty_degree_image)
    ImageView oneEightyDegreeImage;
    @BindView(id = R.id.two_hundred_and_seventy_degree_image)
    ImageView twoSeventyDegreeImage;

    private LivePreviewManager playControl;
    private SectionConfigPresenter presenter;
    private String devSn;
    private Device device;
    private int channelIndex;
    private Channel channel;
    private List<Channel> channels;
    private CFG_MOTION_INFO motionInfo;
    /**
     * Shared with the LivePreviewManager created in initViews.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last grid received from the device, row by row with one byte per cell; clearRegion
     * restores the overlay to it.
     */
    private byte[][] areaValues;               // 存放当前页面区域操作数据
    /**
     * Size of the preview box in pixels, set in loadDevice; areaHeight is four fifths of
     * areaWidth.
     */
    private int areaWidth;
    private int areaHeight;

    private void loadDevice() {
        devSn = getIntent().getStringExtra("devSN");
        device = DeviceManager.getInstance().getDeviceBySN(devSn);
        channels = ChannelManager.getInstance().getChannels(devSn);
        channelIndex = 0;
        // G type devices take the channel number from the channelNum extra and look the channel up
        // by it; all others use the first channel of the device.
        if (CommonHelper.isDeviceTypeG(device)) {
            channelIndex = getIntent().getIntExtra("channelNum", 0);
            channel = ChannelManager.getInstance().getChannel(devSn, channelIndex);
        } else {
            channel = channels.get(channelIndex);
        }
        presenter = new SectionConfigPresenter(this);
        // The box is the screen width minus a 30 dp margin, at a 5:4 ratio. For example, a 1080 px
        // screen with a 90 px margin gives 990 by 792.
        areaWidth = getWindowManager().getDefaultDisplay().getWidth() - ClickUtil.dp2px(this, 30.0F);
        areaHeight = areaWidth * 4 / 5;
        // The presenter must know the device and channel before the query starts and before any
        // clicks reach it.
        presenter.setDevice(device, channelIndex);
        queryVideoInOptions();
    }

    /**
     * 查询方向镜像，根据查询结果设置相关view
     */
    private void queryVideoInOptions() {
        CFG_VIDEO_IN_OPTIONS config = new CFG_VIDEO_IN_OPTIONS();
        // The wait dialog stays up until onVideoOptionsResult dismisses it.
        showProgressDialog(R.string.common_msg_wait, false);
        new GetConfigTask(device, channelIndex, "VideoInOptions", config, this).execute();
    }

    private void initViews() {
        title.setLeftListener(presenter);
        title.setTitleText(getResources().getString(R.string.device_settings_motion_detect));
        title.setRightVisibility(false);
        channelContainer.setOnClickListener(presenter);
        if (channel != null) {
            channelSelected.setText(channel.getName());
            // The channel label loses its dropdown arrow when there is nothing to choose: a single
            // channel or a G type device.
            if (channels.size() == 1 || CommonHelper.isDeviceTypeG(device)) {
                channelSelected.setCompoundDrawables(null, null, null, null);
            }
        }
        // The rotation row appears only for the one device type that supports rotation; its menu
        // starts collapsed with the down arrow.
        if (device.getDeviceType() == AppConstant.DEVICE_TYPE_ROTATE_SUPPORT) {
            rotateSetting.setVisibility(View.VISIBLE);
        } else {
            rotateSetting.setVisibility(View.GONE);
        }
        rotateSetting.setOnClickListener(presenter);
        settingImage.setBackgroundResource(R.drawable.add_collect_list_down_n);
        rotateLayout.setVisibility(View.GONE);
        zeroDegree.setOnClickListener(presenter);
        ninetyDegree.setOnClickListener(presenter);
        oneEightyDegree.setOnClickListener(presenter);
        twoSeventyDegree.setOnClickListener(presenter);
        motionEdit.setOnClickListener(presenter);
        motionDelete.setOnClickListener(presenter);

        // Each layer of the preview stack gets the same areaWidth by areaHeight size, so the
        // motion grid lines up over the video.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.motion_window_layout);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(areaWidth, areaHeight);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(param);
        vScroll.setLayoutParams(new RelativeLayout.LayoutParams(areaWidth, areaHeight));
        hScroll.setLayoutParams(new FrameLayout.LayoutParams(areaWidth, areaHeight));
        windowParent.setLayoutParams(new FrameLayout.LayoutParams(areaWidth, areaHeight));
        playWindow.setLayoutParams(new FrameLayout.LayoutParams(areaWidth, areaHeight));
        playWindow.initWindow(1, 1, 0);
        areaView.setLayoutParams(new FrameLayout.LayoutParams(areaWidth, areaHeight));
        areaView.bindScrollViews(vScroll, hScroll);
        areaView.setPlayView(playWindow);
        areaView.setMode(0);
        // playControl draws into playWindow and posts through the shared handler; startPreview
        // depends on it being set up here.
        playControl = new LivePreviewManager(this);
        playControl.setHandler(handler);
        playControl.setPlayWindow(playWindow);

        motionEdit.setSelected(true);
    }

    private void startPreview() {
        // Without a resolved channel only a toast is shown; otherwise live video starts in cell 0
        // with its loading indicator.
        if (channel == null) {
            showToast(R.string.no_channel);
        } else {
            playControl.startPreview(channel, 0);
            playWindow.getCell(0).showProgress();
        }
    }

    /**
     * 解析动检区域
     */
    private void parseMotionRegion() {
        // When abDetectRegion is set, the grid comes from the first entry of stuRegion; otherwise
        // it comes from the top-level row, column and region fields of motionInfo.
        if (motionInfo.abDetectRegion) {
            areaValues = new byte[motionInfo.stuRegion[0].nMotionRow][motionInfo.stuRegion[0].nMotionCol];
            for (int i = 0; i < areaValues.length; i++) {
                // Each row is copied into a new array sized by the reported row and column counts,
                // so areaValues shares no row arrays with motionInfo and extra columns in byRegion
                // are left out.
                System.arraycopy(motionInfo.stuRegion[0].byRegion[i], 0, areaValues[i], 0, areaValues[i].length);
            }
        } else {
            areaValues = new byte[motionInfo.nMotionRow][motionInfo.nMotionCol];
            for (int i = 0; i < areaValues.length; i++) {
                System.arraycopy(motionInfo.byRegion[i], 0, areaValues[i], 0, areaValues[i].length);
            }
        }
        // A grid with no rows clears the overlay instead of setting a zero-row size; otherwise the
        // column count comes from the first row.
        if (areaValues.length > 0) {
            areaView.setGridSize(areaValues.length, areaValues[0].length);
            areaView.setAreas(areaValues);
        } else {
            areaView.clearAreas();
        }
    }

    /**
     * 云台旋转菜单项选择
     */
    private void showZeroDegree() {
        // Each of the four show methods sets the degree label and makes exactly one of the four
        // check marks visible.
        degreeText.setText(R.string.zero_degree);
        zeroDegreeImage.setVisibility(View.VISIBLE);
        ninetyDegreeImage.setVisibility(View.GONE);
        oneEightyDegreeImage.setVisibility(View.GONE);
        twoSeventyDegreeImage.setVisibility(View.GONE);
    }

    private void showNinetyDegree() {
        degreeText.setText(R.string.ninety_degree);
        zeroDegreeImage.setVisibility(View.GONE);
        ninetyDegreeImage.setVisibility(View.VISIBLE);
        oneEightyDegreeImage.setVisibility(View.GONE);
        twoSeventyDegreeImage.setVisibility(View.GONE);
    }

    private void showOneEightyDegree() {
        degreeText.setText(R.string.one_hundred_and_eighty);
        zeroDegreeImage.setVisibility(View.GONE);
        ninetyDegreeImage.setVisibility(View.GONE);
        oneEightyDegreeImage.setVisibility(View.VISIBLE);
        twoSeventyDegreeImage.setVisibility(View.GONE);
    }

    private void showTwoSeventyDegree() {
        degreeText.setText(R.string.two_hundred_and_seventy);
        zeroDegreeImage.setVisibility(View.GONE);
        ninetyDegreeImage.setVisibility(View.GONE);
        oneEightyDegreeImage.setVisibility(View.GONE);
        twoSeventyDegreeImage.setVisibility(View.VISIBLE);
    }

    /**
     * 根据查询结果设置界面设值
     */
    @Override
    public void onVideoOptionsResult(int result, int errorcode, Object param) {
        // The dialog opened in queryVideoInOptions is closed before any outcome is shown.
        dismissProgressDialog();
        if (result != 0) {
            showToast(ChannelNames.getErrorText(result, this));
        } else if (!(param instanceof CFG_VIDEO_IN_OPTIONS)) {
            showToast(ChannelNames.getErrorText(60004, this));
        } else {
            CFG_VIDEO_IN_OPTIONS config = (CFG_VIDEO_IN_OPTIONS) param;
            // Flip and quarter-turn count map to the four labels. No flip with 0, 1 or 2 turns
            // gives 0, 90 or 270 degrees, and flip with no turn gives 180. Any other combination
            // leaves the display as it was.
            if (!config.bFlip && config.byRotate90 == 0) {
                // 原始
                showZeroDegree();
            } else if (!config.bFlip && config.byRotate90 == 1) {
                // 顺时针90
                showNinetyDegree();
            } else if (config.bFlip && config.byRotate90 == 0) {
                // 180
                showOneEightyDegree();
            } else if (!config.bFlip && config.byRotate90 == 2) {
                // 270
                showTwoSeventyDegree();
            }
        }
    }

    /**
     * 收到动检区域数据，每行以逗号分隔的十进制数表示
     */
    @Override
    public void onMotionAreasResult(int row, int col, String str) {
        String[] regionStr = null;    // 每行结果按照字符串数字的形式表示
        // An empty string leaves areaValues and the overlay untouched.
        if (str.length() > 0) {
            regionStr = str.split(",");
            // Each comma-separated decimal is one row, read as a bit mask whose leftmost bit is
            // the first column.
            areaValues = new byte[row][col];
            byte[] data = new byte[col];
            for (int i = 0; i < regionStr.length; i++) {
                String binaryStr = Integer.toBinaryString(Integer.valueOf(regionStr[i])); // 得到的为二进制
                StringBuffer buffer = new StringBuffer();
                // Leading zeros pad the binary text to col digits. For example, with col 4 the
                // value 5 gives 101, then 0101, so the cells are 0, 1, 0, 1; the value 12 gives 1,
                // 1, 0, 0.
                for (int j = 0; j < col - binaryStr.length(); j++) {
                    // 补齐字符串长度
                    buffer.append("0");
                }
                binaryStr = buffer.toString().concat(binaryStr);

                for (int j = 0; j < binaryStr.length(); j++) {
                    // 二进制与ASCII 0(48) 做减法
                    data[j] = (byte) (binaryStr.charAt(j) - 48);
                }
                // One data buffer is reused for every row; copying it into areaValues keeps each
                // row separate from the rows parsed after it.
                System.arraycopy(data, 0, areaValues[i], 0, data.length);
            }
            if (areaValues.length > 0) {
                areaView.setGridSize(areaValues.length, areaValues[0].length);
                areaView.setAreas(areaValues);
            } else {
                areaView.clearAreas();
            }
        }
    }

    /**
     * 收到动检配置结果
     */
    @Override
    public void onMotionInfoResult(int result, CFG_MOTION_INFO config) {
        // Results that arrive after the page has started finishing are ignored.
        if (isFinishing()) {
            return;
        }
        if (result != 0) {
            showToast(ChannelNames.getErrorText(60004, this));
        } else {
            // Kept so the presenter can read it back through getMotionInfo.
            motionInfo = config;
            dismissProgressDialog();
            parseMotionRegion();
        }
    }

    @Override
    public void onChannelChosen(Context context, int pos) {
        // The channel list opens only for a tap on position 0 on a multi-channel device that is
        // not of the G type; the reply comes back in onActivityResult under request code 203.
        if (pos == 0 && channels.size() > 1 && !CommonHelper.isDeviceTypeG(device)) {
            CommonHelper.gotoChannelList(this, devSn, 203);
        }
    }

    @Override
    public void onRotateSelected(int id) {
        switch (id) {
            case R.id.zero_degree:
                showZeroDegree();
                break;

            case R.id.ninety_degree:
                showNinetyDegree();
                break;

            case R.id.one_hundred_and_eighty_degree:
                showOneEightyDegree();
                break;

            case R.id.two_hundred_and_seventy_degree:
                showTwoSeventyDegree();
                break;

            default:
                break;
        }
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void closePage() {
        finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    @Override
    public String getDevSn() {
        return devSn;
    }

    @Override
    public int getChannelIndex() {
        return channelIndex;
    }

    @Override
    public byte[][] getAreas() {
        // Returns the grid as currently edited in the overlay, not the last received areaValues.
        return areaView.getAreas();
    }

    @Override
    public CFG_MOTION_INFO getMotionInfo() {
        return motionInfo;
    }

    @Override
    public void clearRegion() {
        if (areaView != null) {
            Analytics.onEvent(this, "devSettingClearRegion");
            // Clearing puts the overlay back to the last grid received from the device, or empties
            // it when no grid with rows has arrived.
            if (areaValues != null && areaValues.length > 0) {
                areaView.resetAreas(areaValues);
            } else {
                areaView.clearAreas();
            }
        }
    }

    @Override
    public void hideRotateMenu() {
        settingImage.setBackgroundResource(R.drawable.add_collect_list_down_n);
        rotateLayout.setVisibility(View.GONE);
    }

    @Override
    public void toggleRotateMenu() {
        // The arrow is switched to up first; when the menu was open, hideRotateMenu sets it back
        // to down, so the arrow matches the new menu state.
        settingImage.setBackgroundResource(R.drawable.add_collect_list_up_n);
        if (rotateLayout.getVisibility() == View.VISIBLE) {
            hideRotateMenu();
        } else {
            rotateLayout.setVisibility(View.VISIBLE);
        }
    }

    public static boolean isAvailable(Context context) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful, non-null reply to request 203 is handled. The channelID extra is the
        // id used to find the channel, and channelNum becomes the new channel index.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK && data != null) {
            int sn = data.getIntExtra("channelID", 0);
            channelIndex = data.getIntExtra("channelNum", 0);
            channel = ChannelManager.getInstance().getChannelById(sn);
            // When the id resolves, the label, the presenter's channel and the live preview all
            // switch to the new channel.
            if (channel != null) {
                channelSelected.setText(channel.getName());
                presenter.setDevice(device, channelIndex);
                startPreview();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_area_settings);
        super.onCreate(savedInstanceState);
        loadDevice();
        // loadDevice must run before initViews, because initViews uses the presenter, channel and
        // box size that it sets.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts each time the page becomes visible, and cell 0 is stopped in onStop,
        // so video runs only while the page is shown.
        startPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        playWindow.stop(0);
    }
}
