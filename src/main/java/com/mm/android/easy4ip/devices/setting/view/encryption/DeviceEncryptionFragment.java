/*
 * Shows and changes the recording encryption setting of the device whose serial arrives as the
 * host activity's "devSN" extra. onViewCreated first looks up the device and wires a
 * DevicePasswordPresenter as the click listener on the title, the toggle and the two password
 * rows, then draws the wording and toggle state. The presenter calls back into onEncryptionToggle,
 * onModifyPassword and onForgetPassword. Turning encryption on goes through a risk dialog to
 * EncryptionPasswordActivity. Turning it off, or modifying the password, opens a PasswordDialog
 * whose entry is checked on a worker thread. The isUpdatingPassword flag, set just before that
 * dialog opens, decides what an accepted password leads to.
 */
package com.mm.android.easy4ip.devices.setting.view.encryption;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.baseclass.ResultCallback;
import com.mm.android.common.utils.ThreadHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.presenter.DevicePasswordPresenter;
import com.mm.android.easy4ip.devices.setting.view.contract.EncryptionCallback;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.buss.device.DeviceNameManager;
import com.mm.android.logic.utility.ChannelParser;
import com.mm.android.logic.utility.DeviceJsonUtil;
import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.easy4ip.dhcommonlib.base.BaseResponse;

import rx.Observable;
import rx.Subscriber;

/**
 * 功能：设备安全加密
 */
public class DeviceEncryptionFragment extends BaseFragment implements EncryptionCallback, PasswordDialog.PasswordCallback {

    /**
     * Request code for the set-password screen; only a RESULT_OK that comes back with this code
     * switches the toggle on in onActivityResult.
     */
    public static int PASSWORD_REQUEST_CODE = 1000;
    private ImageView encryptionToggle;
    private CommonTitle titleBar;
    private TextView encryptionLabel;
    private TextView tipText;
    private LinearLayout passwordLayout;
    private TextView modifyPasswordText;
    private TextView forgetPasswordText;

    /**
     * Created in initDevice only when a matching device is found; otherwise no view gets a click
     * listener.
     */
    private DevicePasswordPresenter clickHandler;
    /**
     * Read once from the device record; later toggle changes update only the views, never this
     * field.
     */
    private int encryptMode;  //1--开启加密
    private String deviceSerial;
    /**
     * Created lazily by showModifyDialog and reused by both the disable flow and the modify flow.
     */
    private PasswordDialog modifyDialog;
    private Device device;
    /**
     * Set to false by onEncryptionToggle(false) and to true by onModifyPassword, each time before
     * the dialog opens; onPasswordAccepted reads it after verification succeeds.
     */
    private boolean isUpdatingPassword;


    /**
     * The toggle's selected state and the visibility of the modify/forget password rows always
     * change together.
     */
    private void setEncryptionEnabled(boolean b) {
        encryptionToggle.setSelected(b);
        passwordLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void initDevice() {
        // If the serial is empty or no stored device matches it, device and clickHandler stay null
        // and no listeners are attached.
        deviceSerial = getActivity().getIntent().getExtras().getString("devSN");
        if (!TextUtils.isEmpty(deviceSerial)) {
            device = DeviceManager.getInstance().getDeviceBySN(deviceSerial);
            if (device != null) {
                clickHandler = new DevicePasswordPresenter(this, device);
                titleBar.setOnTitleClickListener(clickHandler);
                encryptionToggle.setOnClickListener(clickHandler);
                modifyPasswordText.setOnClickListener(clickHandler);
                forgetPasswordText.setOnClickListener(clickHandler);
                encryptMode = device.getEncryptMode();
            }
        }
    }

    /**
     * Expects initDevice to have set device, because the channel-count check reads it directly.
     */
    private void refreshViews() {
        // Serials that support user encryption get the video-encryption wording; all others get
        // the cloud-storage password wording.
        if (CommonHelper.supportsUserEncryption(deviceSerial)) {
            titleBar.initView(R.drawable.common_title_back, 0, R.string.device_settings_user_video_encryption);
            encryptionLabel.setText(R.string.device_settings_user_video_encryption);
            tipText.setText(R.string.device_settings_video_encryption_tip);
        } else {
            titleBar.initView(R.drawable.common_title_back, 0, R.string.device_setting_cloud_storage_safe);
            encryptionLabel.setText(R.string.device_settings_cloud_password_title);
            tipText.setText(R.string.device_settings_cloud_psw_tip);
        }
        // Only encryptMode 1 shows the toggle as on; any other value shows it off and hides the
        // password rows.
        setEncryptionEnabled(encryptMode == 1);
        //单通道且不支持MT/MTS的设备不显示提示
        if(device.getChannelCount() == 1 && !hasMtAbility()){
            tipText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finishPage() {
        getActivity().finish();
    }

    @Override
    public void showMessage(int messageId) {
        showToast(messageId);
    }

    @Override
    public void onConfirm(int dialogId, String psw) {
        // dialogId is not checked, so every confirmation from the password dialog is verified
        // against the device.
        verifyPassword(psw);//验证密码
    }

    @Override
    public void onEncryptionToggle(boolean b) {
        if (b) {//可选择开启密码
            showRiskTipDialog();
        } else {//可选择修改或取消密码
            isUpdatingPassword = false;
            showModifyDialog();
        }
    }

    @Override
    public void onModifyPassword() {
        isUpdatingPassword = true;
        showModifyDialog();
    }

    /**
     * Shows a non-cancelable progress dialog, runs CheckRecordCryptKey through ThreadHelper and
     * passes the parsed result code to onResult. onResult closes the progress dialog and the
     * password dialog whatever the code is.
     */
    public void verifyPassword(final String strPas) {
        showProgressDialog(R.string.common_msg_wait, false);
        ThreadHelper.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                dismissProgressDialog();
                if (modifyDialog != null && modifyDialog.isVisible()) {
                    modifyDialog.dismiss();
                }
                // 20000 counts as accepted and hands over to onPasswordAccepted. 40216 gets its
                // own retry toast. Any other code is shown in a generic failure toast.
                if (integer == 20000) {
                    onPasswordAccepted("");
                } else if (integer == 40216) {
                    showToast(R.string.playback_pwd_error_try_again);
                } else {
                    showToast(R.string.common_verify_failed, integer);
                }
            }
        }, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                // The password is wrapped in JSON by DeviceJsonUtil before the call, and
                // ChannelParser reduces the returned string to an int code.
                String str = Easy4IpComponentApi.instance().CheckRecordCryptKey(deviceSerial, DeviceJsonUtil.createPasswordJson(strPas).toString());
                subscriber.onNext(ChannelParser.parseResultCode(str));
            }
        });
    }

    /**
     * In the modify flow, opens EncryptionPasswordActivity with IS_UPDATE_PASSWORD and the serial.
     * Otherwise it disables encryption, which is the only branch that uses the argument.
     */
    public void onPasswordAccepted(String passWord){
        if (modifyDialog != null && modifyDialog.isVisible()) {
            modifyDialog.dismiss();
        }
        if (isUpdatingPassword) {
            Bundle bunde = new Bundle();
            bunde.putBoolean("IS_UPDATE_PASSWORD", true);
            bunde.putString("devSN", deviceSerial);
            CommonHelper.startActivityWithExtras(getActivity(), EncryptionPasswordActivity.class, bunde);
        } else {
            disableEncryption(passWord);
        }
    }

    /**
     * Uses the same progress and worker pattern as verifyPassword. On 20000 the toggle and
     * password rows switch off; any other code is shown in a close-failed toast.
     */
    public void disableEncryption(String password) {
        showProgressDialog(R.string.common_msg_wait, false);
        ThreadHelper.execute(new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer integer) {
                dismissProgressDialog();
                if (integer == 20000) {
                    showToast(R.string.common_close_success);
                    setEncryptionEnabled(false);
                } else {
                    showToast(R.string.common_close_failed, integer);
                }
            }
        }, new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                String str = Easy4IpComponentApi.instance().SetRecordCryptKey(deviceSerial, deviceSerial);
                int errId = ChannelParser.parseResultCode(str);
                // Local cleanup runs on the worker thread only after the device returns 20000. It
                // also needs a logged-in user with a non-empty name and a non-empty serial. It
                // writes an empty key with mode 0 into the device record and saves an empty string
                // under the serial in DeviceNameManager.
                if (errId == 20000) {
                    String username = AppEnvironment.account().getUserName();
                    if (username != null && username.length() != 0 && deviceSerial != null && deviceSerial.length() != 0) {
                        DeviceManager.getInstance().updateEncryptInfo("", 0, deviceSerial);
                        DeviceNameManager.getInstance().save(deviceSerial, "");
                        DeviceManager.getInstance().updateEncryptInfo("", 0, deviceSerial);
                    }
                }
                // The code is emitted on success and on failure, so onResult always closes the
                // progress dialog.
                subscriber.onNext(errId);
            }
        });
    }

    @Override
    public void onForgetPassword() {
        Bundle bunde = new Bundle();
        bunde.putBoolean("IS_FORGET_PASSWORD", true);
        bunde.putString("devSN", deviceSerial);
        CommonHelper.startActivityWithExtras(getActivity(), EncryptionPasswordActivity.class, bunde);
    }

    public void showModifyDialog() {
        // The dialog cannot be cancelled, so it only closes through a confirmation or through
        // onCancel2.
        if (modifyDialog == null) {
            modifyDialog = new PasswordDialog(this, R.string.device_settings_video_encrypt, R.string.dev_encryption_modify_content);
            modifyDialog.setCancelable(false);
        }
        // Skips showing when the fragment is already added, visible or being removed, such as on a
        // quick double tap.
        if (!modifyDialog.isAdded() && !modifyDialog.isVisible() && !modifyDialog.isRemoving()) {
            modifyDialog.show(getActivity().getSupportFragmentManager(), modifyDialog.getClass().getName());
        }
    }

    @Override
    public void onCancel2() {
        // Relies on modifyDialog existing, which holds because the dialog can only have been shown
        // through showModifyDialog.
        modifyDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled set-password screen leaves the toggle off.
        if (requestCode == PASSWORD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setEncryptionEnabled(true);
        }
    }

    private void showRiskTipDialog() {
        // Cancel closes the dialog with no action; confirming goes straight to the set-password
        // screen.
        new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.dev_encryption_risk_tip_title)
                .setMessage(R.string.dev_encryption_risk_tip_content)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.settings_device_share_sure_text, new CommonDialog.DialogButtonListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int btnId, boolean dontRemindAgain) {
                        openPasswordSetting();
                    }
                }).create().show(getActivity().getSupportFragmentManager(), null);

    }

    private void checkBeforeOpen(){
        // Devices with more than one channel get the live warning at once. A single-channel device
        // with MT/MTS ability first has its public live info fetched on a worker thread. Every
        // other device goes straight to the set-password screen.
        if(device.getChannelCount() > 1) {
            showLiveWarningDialog();
        } else if(hasMtAbility()) {
            showProgressDialog(R.string.common_msg_wait, false);
            ThreadHelper.execute(liveInfoCallback, new Observable.OnSubscribe<BaseResponse<UniPublicLiveInfo>>() {
                @Override
                public void call(Subscriber<? super BaseResponse<UniPublicLiveInfo>> subscriber) {
                    BaseResponse<UniPublicLiveInfo> response = new BaseResponse<>();
                    try {
                        // A BusinessException is turned into the response's result code, and
                        // success stores 20000 plus the info. This lets liveInfoCallback handle
                        // both cases from one response object.
                        UniPublicLiveInfo info = AppEnvironment.getLiveService().getPublicLiveInfo(deviceSerial, String.valueOf(0), 15000);
                        response.setResult(20000);
                        response.setData(info);
                    } catch (BusinessException exception) {
                        exception.printStackTrace();
                        response.setResult(exception.errorCode);
                    }
                    subscriber.onNext(response);
                }
            });
        } else {
            openPasswordSetting();
        }
    }

    private void showLiveWarningDialog() {
        // Both branches open the set-password screen on continue; only multi-channel devices get
        // the dev_encryption_if_live_content message.
        if(device.getChannelCount() > 1) {
            new CommonDialog.CommonDialogBuilder(getActivity())
                    .setTitle(R.string.device_settings_video_encrypt)
                    .setMessage(R.string.dev_encryption_if_live_content)
                    .setNegativeButton(R.string.common_cancel, null)
                    .setPositiveButton(R.string.add_devices_setup_continue, new CommonDialog.DialogButtonListener() {
                        @Override
                        public void onClick(CommonDialog dialog, int btnId, boolean dontRemindAgain) {
                            openPasswordSetting();
                        }
                    }).create().show(getActivity().getSupportFragmentManager(), null);
        } else {
            new CommonDialog.CommonDialogBuilder(getActivity()).setTitle(R.string.device_settings_video_encrypt).setMessage(R.string.dev_encryption_live_content).setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.add_devices_setup_continue, new CommonDialog.DialogButtonListener() {
                public void onClick(CommonDialog dialog, int btnId, boolean dontRemindAgain) {
                    openPasswordSetting();
                }
            }).create().show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private void openPasswordSetting(){
        Intent intent = new Intent(getContext(), EncryptionPasswordActivity.class);
        Bundle bunde = new Bundle();
        bunde.putString("devSN", deviceSerial);
        bunde.putBoolean("IS_SETTING_PASSWORD", true);
        intent.putExtras(bunde);
        // Started for a result with PASSWORD_REQUEST_CODE so that onActivityResult can turn the
        // toggle on afterwards.
        startActivityForResult(intent, PASSWORD_REQUEST_CODE);
    }

    /**
     * Handles the public live query from checkBeforeOpen. On 20000, info with a positive public
     * expiry shows the live warning, while null info or an expiry of 0 or less goes straight to
     * the set-password screen. Any other code shows an open-failed toast with that code.
     */
    ResultCallback<BaseResponse<UniPublicLiveInfo>> liveInfoCallback = new ResultCallback<BaseResponse<UniPublicLiveInfo>>() {
        @Override
        public void onResult(BaseResponse<UniPublicLiveInfo> response) {
            dismissProgressDialog();
            int errId = response.getResult();
            if (errId == 20000) {
                UniPublicLiveInfo info = response.getData();
                if (info != null && info.getPublicExpire() > 0) {
                    showLiveWarningDialog();
                } else {
                    openPasswordSetting();
                }
            } else {
                showToast(R.string.common_open_failed, errId);
            }
        }
    };

    private boolean hasMtAbility(){
        Channel channel = ChannelManager.getInstance().getChannel(deviceSerial, 0);
        // False when the device or its channel 0 record is missing; otherwise true when either
        // ability string contains "MT" or "MTS".
        return device != null && channel != null && (device.getAbilityString().contains("MT") || device.getAbilityString().contains("MTS")
                || channel.getAbilityString().contains("MT") || channel.getAbilityString().contains("MTS"));
    }

    // 布局由onCreateView创建
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views; texts and listeners are set in onViewCreated once the device is
        // known.
        View view = inflater.inflate(R.layout.fragment_device_encryption, container, false);
        titleBar = view.findViewById(R.id.encryption_title);
        encryptionLabel = view.findViewById(R.id.video_encryption_tx);
        encryptionToggle = view.findViewById(R.id.video_encryption_img);
        tipText = view.findViewById(R.id.video_encryption_tip);
        passwordLayout = view.findViewById(R.id.password_function_layout);

        modifyPasswordText = view.findViewById(R.id.device_settings_modify_psw_tx);
        forgetPasswordText = view.findViewById(R.id.device_settings_forget_psw_tx);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initDevice must run first because refreshViews reads the deviceSerial, device and
        // encryptMode values it sets.
        initDevice();
        refreshViews();
    }
}
