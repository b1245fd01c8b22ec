/*
 * Runs the add-device wizard through static helpers that place one screen at a time into the
 * add_device_setup container, post EventBus events for whatever listens to the wizard, and pick
 * icons for device families and sensor types. The wizard starts from showDeviceInfoInActivity,
 * which uses the activity's fragment manager; every other show method is called from a fragment
 * that is already attached and goes through that fragment's manager. Shared wizard state lives in
 * the AddDeviceCache singleton: navigateByNetwork and bindGatewayIfNeeded read it, and
 * showSoftApFragment writes a flag into it. Add-device events carry an int type under the
 * "addDevEventType" bundle key, while rename events use DeviceRenameEvent with a type set on the
 * event itself.
 */
package com.mm.android.easy4ip.devices.adddevices.navigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.common.utils.NetworkHelper;
import com.mm.android.common.utils.Analytics;
import com.mm.android.provider.ProviderManager;
import com.mm.android.easy4ip.devicemanager.DeviceInterfaceManager;
import com.mm.android.easy4ip.devices.adddevices.ap.ApGuideFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApPairFailedFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApPairSucceedFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApPairingFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.ApTypeListFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.GatewayListFragment;
import com.mm.android.easy4ip.devices.adddevices.StepFragment;
import com.mm.android.easy4ip.devices.adddevices.presenter.DeviceRenameEvent;
import com.mm.android.easy4ip.devices.adddevices.event.AddDeviceEvent;
import com.mm.android.easy4ip.devices.adddevices.DeviceDetailFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.softap.SoftApFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.DeviceSettingFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.WlanSettingFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.WlanConfigFragment;
import com.mm.android.easy4ip.devices.adddevices.softap.DevicePickFragment;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigFragment;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigPasswordFragment;
import com.mm.android.easy4ip.devices.adddevices.smartconfig.SmartConfigResultFragment;
import com.mm.android.easy4ip.devices.adddevices.DeviceInfoFragment;
import com.mm.android.easy4ip.devices.adddevices.RegisterFragment;
import com.mm.android.easy4ip.devices.adddevices.NetworkFragment;
import com.mm.android.easy4ip.devices.adddevices.NetInfoFragment;
import com.mm.android.easy4ip.devices.adddevices.DeviceSnFragment;
import com.mm.android.easy4ip.devices.adddevices.ProgressFragment;
import com.mm.android.easy4ip.devices.adddevices.OptionFragment;
import com.mm.android.easy4ip.devices.adddevices.IntroFragment;
import com.mm.android.easy4ip.devices.adddevices.SuccessFragment;
import com.mm.android.easy4ip.devices.adddevices.CompleteFragment;
import com.mm.android.easy4ip.devices.adddevices.GatewayChoiceFragment;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

/**
 * Holds no instance state, since every member is static. Callers use it as a namespace and never
 * need an instance.
 */
public class AddDeviceNavigator {

    /**
     * 添加设备EventBus类型
     */
    public static final int EVENT_TYPE_NONE = 0;//void event type
    /**
     * These are the values stored under the "addDevEventType" bundle key by the post methods
     * below. LAYOUT also carries two visibility extras and a title extra, while CANCEL, SKIP and
     * FINISH carry only the type. No method here posts EVENT_TYPE_NONE.
     */
    public static final int EVENT_TYPE_LAYOUT = 1;//layout event type
    public static final int EVENT_TYPE_CANCEL = 2;//cancel event
    public static final int EVENT_TYPE_SKIP = 3;//skip event
    public static final int EVENT_TYPE_FINISH = 4;//finish event



    /**
     * These family codes are compared case-sensitively with AddDeviceInfo.getDeviceFamily() in
     * getDeviceBodyIconRes and isSupportedFamily. Only A, C and K count as supported. E and S use
     * the s1 and s2 body icons, not icons named after their own letters.
     */
    public static final String FAMILY_A = "A";
    public static final String FAMILY_C = "C";
    public static final String FAMILY_K = "K";
    public static final String FAMILY_E = "E";
    public static final String FAMILY_S = "S";
    public static final String FAMILY_DOORBELL = "Doorbell";
    public static final String FAMILY_GUARDIAN_STATION = "Guardian Station";
    public static final String FAMILY_CHIME = "Chime";
    public static final String FAMILY_C3 = "C3";

    /**
     * Opens the wizard on DeviceInfoFragment with a null device. Because it goes through
     * showDeviceInfoInActivity, this screen becomes the root and has no back-stack entry.
     */
    public static void showAddDeviceHome(FragmentActivity activity) {
        showDeviceInfoInActivity(activity, null);
    }

    /**
     * navigateByNetwork also lands here when there is no network. This uses plain commit(), which
     * throws IllegalStateException if it runs after the activity has saved its state, unlike the
     * commitAllowingStateLoss variants.
     */
    public static void showOptionFragment(Fragment fragment, boolean apMode) {
        OptionFragment optionFragment = OptionFragment.newInstance(apMode);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, optionFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * navigateByNetwork reaches this screen only when network is available, mode is true and the
     * cached family is A, C or K. It uses the strict commit().
     */
    public static void showProgressFragment(Fragment fragment) {
        ProgressFragment progressFragment = new ProgressFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, progressFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The back-stack entry is named "DeviceSNFragment", so a later popBackStack with that name can
     * return the wizard to this point.
     */
    public static void showDeviceSnFragment(Fragment fragment) {
        DeviceSnFragment deviceSnFragment = new DeviceSnFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, deviceSnFragment);
        transaction.addToBackStack("DeviceSNFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Chooses the next screen from connectivity and the flags passed in. With no network it goes
     * to OptionFragment, and mode is passed on as apMode. With network and mode true, family "A"
     * leads to ProgressFragment and family "S" to CompleteFragment. With mode false it goes to
     * GatewayChoiceFragment, with isContainAp passed on as apMode.
     */
    public static void navigateByNetwork(Context context, Fragment refer, boolean mode, boolean isContainAp) {
        if (!NetworkHelper.isNetworkAvailable(context)) {
            showOptionFragment(refer, mode);
        } else {
            if (mode) {
                // This branch needs AddDeviceCache to hold device info with a non-null family.
                // Otherwise getDeviceInfo() or isSupportedFamily's equals call throws
                // NullPointerException.
                if (isSupportedFamily(AddDeviceCache.instance().getDeviceInfo().getDeviceFamily())) {
                    showProgressFragment(refer);
                } else {
                    showCompleteFragment(refer);
                }
            } else {
                showGatewayChoiceFragment(refer, isContainAp);
            }
        }
    }

    /**
     * Delegates to showStepFragmentWithTag with an empty tag.
     */
    public static void showStepFragment(Fragment fragment, int addingMode) {
        showStepFragmentWithTag(fragment, addingMode, "");
    }

    /**
     * Uses commitAllowingStateLoss, so it does not throw after onSaveInstanceState. The
     * transaction can then be lost if the activity is recreated.
     */
    public static void showSuccessFragment(Fragment fragment) {
        SuccessFragment successFragment = SuccessFragment.newInstance();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, successFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Passes both the adding mode and the tag into StepFragment.newInstance. Like most screens
     * here, it replaces the container with the slide animations and pushes an unnamed back-stack
     * entry, so Back returns to the previous screen.
     */
    public static void showStepFragmentWithTag(Fragment fragment, int addingMode, String fragTag) {
        StepFragment stepFragment = StepFragment.newInstance(addingMode, fragTag);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, stepFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens DeviceDetailFragment for the given device, from inside the wizard's current fragment.
     */
    public static void showDeviceDetailFragment(Fragment fragment, Device device) {
        DeviceDetailFragment deviceDetailFragment = DeviceDetailFragment.newInstance(device);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, deviceDetailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens IntroFragment with the shared slide animations and a back-stack entry.
     */
    public static void showIntroFragment(Fragment fragment) {
        IntroFragment guideFragment = IntroFragment.newInstance();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, guideFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows ApPairFailedFragment for the given adding mode. No custom animations are set, so the
     * swap is immediate.
     */
    public static void showAccessoryFragment(Fragment fragment, int addingMode) {
        ApPairFailedFragment apAccessoryFragment = ApPairFailedFragment.newInstance(addingMode);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.add_device_setup, apAccessoryFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Writes the soft-AP flag into the shared cache and then shows SoftApFragment with the mode
     * and serial.
     */
    public static void showSoftApFragment(Fragment fragment, int mode, String serial) {
        // The flag is set before the transaction is even built, so it is already in the cache when
        // the asynchronous commit runs. Nothing in this method clears it again.
        AddDeviceCache.instance().setIsSoftAPConfig(true);
        SoftApFragment softApFragment = SoftApFragment.newInstance(mode, serial);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, softApFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Does the same as showDeviceDetailFragment but goes through the activity's support fragment
     * manager. This means it works before any wizard fragment is attached.
     */
    public static void showDeviceDetailInActivity(FragmentActivity activity, Device device) {
        DeviceDetailFragment detailFragment = DeviceDetailFragment.newInstance(device);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, detailFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * No animation and no addToBackStack, so Back does not undo this replace. The strict commit()
     * throws if the activity state is already saved.
     */
    public static void showDeviceInfoInActivity(FragmentActivity activity, Device device) {
        DeviceInfoFragment detailFragment = DeviceInfoFragment.newInstance(device);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.add_device_setup, detailFragment);
        transaction.commit();
    }

    /**
     * Opens DeviceSettingFragment for the given device with the usual animations and back-stack
     * entry.
     */
    public static void showDeviceSettingFragment(Fragment fragment, Device device) {
        DeviceSettingFragment deviceSettingFragment = DeviceSettingFragment.newInstance(device);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, deviceSettingFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens WlanSettingFragment for the device together with the WlanInfo to show.
     */
    public static void showWlanSettingFragment(Fragment fragment, Device device, WlanInfo wlanInfo) {
        WlanSettingFragment wlanSettingFragment = WlanSettingFragment.newInstance(device, wlanInfo);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, wlanSettingFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens WlanConfigFragment with the same device and WlanInfo pair as WlanSettingFragment.
     */
    public static void showWlanConfigFragment(Fragment fragment, Device device, WlanInfo wlanInfo) {
        WlanConfigFragment wlanConfigFragment = WlanConfigFragment.newInstance(device, wlanInfo);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, wlanConfigFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens DevicePickFragment, passing the network SSID on.
     */
    public static void showDevicePickFragment(Fragment fragment, String networkSSID) {
        DevicePickFragment devicePickFragment = DevicePickFragment.newInstance(networkSSID);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, devicePickFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens NetworkFragment for the given mode flag.
     */
    public static void showNetworkFragment(Fragment fragment, boolean mode) {
        NetworkFragment deviceNetworkFragment = NetworkFragment.newInstance(mode);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, deviceNetworkFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens NetInfoFragment with the mode and the NetSDK device network record.
     */
    public static void showNetInfoFragment(Fragment fragment, boolean mode, DEVICE_NET_INFO_EX deviceNetInfo) {
        NetInfoFragment netInfoFragment = NetInfoFragment.newInstance(mode, deviceNetInfo);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, netInfoFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows ApPairSucceedFragment for the pairing result. As in showAccessoryFragment, no
     * animations are set.
     */
    public static void showApResultFragment(Fragment fragment, AddApResult apResult) {
        ApPairSucceedFragment apResultFragment = ApPairSucceedFragment.newInstance(apResult);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.add_device_setup, apResultFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens RegisterFragment for the accessory gateway serial.
     */
    public static void showRegisterFragment(Fragment fragment, String accessoryGatewaySN) {
        RegisterFragment registerFragment = RegisterFragment.newInstance(accessoryGatewaySN);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, registerFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * navigateByNetwork reaches this screen for families other than A, C and K when network is
     * available and mode is true. It uses the strict commit().
     */
    public static void showCompleteFragment(Fragment fragment) {
        CompleteFragment completeFragment = CompleteFragment.newInstance();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, completeFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows SmartConfigFragment for the device name and AP SSID. It commits with commit(), so it
     * must run before the activity saves its state.
     */
    public static void showCredentialFragment(Fragment fragment, String deviceName, String apSSID) {
        SmartConfigFragment smartConfigFragment = SmartConfigFragment.newInstance(deviceName, apSSID);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, smartConfigFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows SmartConfigPasswordFragment with a strict commit.
     */
    public static void showHelpFragment(Fragment fragment) {
        SmartConfigPasswordFragment smartConfigPasswordFragment = SmartConfigPasswordFragment.newInstance();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, smartConfigPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows SmartConfigResultFragment and tolerates a commit after the state is saved.
     */
    public static void showAuthFragment(Fragment fragment) {
        SmartConfigResultFragment smartConfigResultFragment = SmartConfigResultFragment.newInstance();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, smartConfigResultFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * navigateByNetwork opens this screen when mode is false, passing its isContainAp value as
     * apMode.
     */
    public static void showGatewayChoiceFragment(Fragment fragment, boolean apMode) {
        GatewayChoiceFragment choiceFragment = GatewayChoiceFragment.newInstance(apMode);
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, choiceFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows ApTypeListFragment, built with its no-argument constructor.
     */
    public static void showApListFragment(Fragment fragment) {
        ApTypeListFragment listFragment = new ApTypeListFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, listFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows GatewayListFragment in the container.
     */
    public static void showQrScanFragment(Fragment fragment) {
        GatewayListFragment gatewayListFragment = new GatewayListFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, gatewayListFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows ApGuideFragment. Its back-stack entry is named "GatewayListFragment", so popping by
     * that name stops at this transaction.
     */
    public static void showGatewayListFragment(Fragment fragment) {
        ApGuideFragment guideFragment = new ApGuideFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, guideFragment);
        transaction.addToBackStack("GatewayListFragment");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows ApPairingFragment with a strict commit().
     */
    public static void showFinalFragment(Fragment fragment) {
        ApPairingFragment finalFragment = new ApPairingFragment();
        FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out);
        transaction.replace(R.id.add_device_setup, finalFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }



    /**
     * Posts a DeviceRenameEvent whose bundle holds only the serial under "devSN". The
     * EVENT_DEVICE_NAME type lets subscribers tell it apart from the AP rename event posted by
     * postRenameEvent.
     */
    public static void postDeviceNameEvent(String devSN) {
        Bundle bundle = new Bundle();
        bundle.putString("devSN", devSN);
        DeviceRenameEvent deviceRenameEvent = new DeviceRenameEvent(bundle);
        deviceRenameEvent.setType(AppConstant.EVENT_DEVICE_NAME);
        EventBus.getDefault().post(deviceRenameEvent);
    }

    /**
     * Posts an add-device event carrying the given bundle over EventBus.
     * @param bundle event type and its extra values
     */
    public static void postAddDeviceEvent(Bundle bundle) {
        // Posts on the default EventBus. Subscribers that use the POSTING thread mode run
        // synchronously on the caller's thread before post returns.
        AddDeviceEvent event = new AddDeviceEvent(bundle);
        EventBus.getDefault().post(event);
    }

    /**
     * Sends a type-only bundle with EVENT_TYPE_CANCEL (2).
     */
    public static void postCancelEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("addDevEventType", EVENT_TYPE_CANCEL);
        postAddDeviceEvent(bundle);
    }

    /**
     * Sends a type-only bundle with EVENT_TYPE_SKIP (3).
     */
    public static void postSkipEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("addDevEventType", EVENT_TYPE_SKIP);
        postAddDeviceEvent(bundle);
    }

    /**
     * Sends a type-only bundle with EVENT_TYPE_FINISH (4).
     */
    public static void postFinishEvent() {
        Bundle bundle = new Bundle();
        bundle.putInt("addDevEventType", EVENT_TYPE_FINISH);
        postAddDeviceEvent(bundle);
    }

    /**
     * The three ints are stored as given, with no checking. skipBtn goes under the left-visibility
     * key and cancelBtn under the right-visibility key.
     */
    public static void postLayoutEvent(int skipBtn, int cancelBtn, int mConfigFail) {
        Bundle bundle = new Bundle();
        bundle.putInt("addDevEventType", EVENT_TYPE_LAYOUT);
        bundle.putInt("addDevLeftVisibility", skipBtn);
        bundle.putInt("addDevRightVisibility", cancelBtn);
        // The third argument, whatever its name suggests, is stored as the title value under
        // "addDeviceTitle".
        bundle.putInt("addDeviceTitle", mConfigFail);
        postAddDeviceEvent(bundle);
    }

    /**
     * Posts a {@link DeviceRenameEvent} with the rename result.
     */
    public static void postRenameEvent(String accessoryGatewaySN, String apSerial, boolean isSucceedRename) {
        // The bundle carries both serials and the outcome flag under "apSN", "accessoryGatewaySN"
        // and "isSucceedRename". Subscribers match the event by its EVENT_AP_RENAME type.
        Bundle bundle = new Bundle();
        bundle.putString("apSN", apSerial);
        bundle.putString("accessoryGatewaySN", accessoryGatewaySN);
        bundle.putBoolean("isSucceedRename", isSucceedRename);
        DeviceRenameEvent deviceRenameEvent = new DeviceRenameEvent(bundle);
        deviceRenameEvent.setType(AppConstant.EVENT_AP_RENAME);
        EventBus.getDefault().post(deviceRenameEvent);
    }

    /**
     * [创建设备]
     *
     * @param deviceSn 设备SN
     * @param devicePassword 密码
     * @param deviceName 设备名称
     * @return 设备实体
     */
    public static Device createDevice(String deviceSn, String devicePassword, String deviceName) {
        // Encrypts the password with AesEncrypt256 under the account provider's key, so the Device
        // built here stores only the encrypted value and never the plain password.
        String encrypt = Easy4IpComponentApi.instance().AesEncrypt256(ProviderManager.getAccountProvider().getEncryptKey(), devicePassword);
        Device device = new Device();
        device.setSN(deviceSn);
        device.setDeviceName(deviceName);
        // The user name is the same fixed value for every device this method creates.
        device.setUserName("admin");
        device.setPassWord(encrypt);
        // Preview type, playback type and port are fixed literals, identical for every device
        // built here.
        device.setPreviewType(3);
        device.setPlaybackType(2);
        device.setPort("37777");
        // The alarm subscription field takes a string, so the boolean false is stored as its text
        // form "false".
        device.setAlarmSunscription(String.valueOf(false));

        return device;
    }

    /**
     * [绑定网关]
     */
    public static void bindGatewayIfNeeded() {
        // Both inputs come from the shared AddDeviceCache, so this only does something after
        // earlier wizard steps have filled in the device info and the accessory gateway.
        AddDeviceInfo addDeviceInfo = AddDeviceCache.instance().getDeviceInfo();
        Device device = AddDeviceCache.instance().getAccessoryGateway();

        // If either cached value is null, the method returns without binding or reporting
        // anything.
        if ((addDeviceInfo != null) && (device != null)) {
            // ApInfoManager is checked first so that a pair already recorded as bound is not bound
            // again when this is called more than once.
            if (!ApInfoManager.getInstance().isBound(device.getSN(), addDeviceInfo.getDeviceSN())) {
                // new Handler() attaches to the calling thread's Looper. On a thread without a
                // Looper it throws RuntimeException, so this has to be called on the main thread
                // or another Looper thread.
                ProviderManager.getApProvider().bindAp(device.getSN(), addDeviceInfo.getDeviceSN(), new Handler());
            }
        }
    }

    /**
     * info must be non-null. The family is matched case-sensitively, so "Chime" gives the chime
     * icon while "chime" falls to the default unknown icon.
     */
    public static int getDeviceBodyIconRes(AddDeviceInfo info) {

        int deviceIconRes = R.drawable.device_body_adddevice_unknow_n;

        String deviceFamily = info.getDeviceFamily();
        // A null or empty family skips the switch and keeps the unknown icon set above.
        if (!TextUtils.isEmpty(deviceFamily)) {
            switch (deviceFamily) {
                case FAMILY_A:
                    deviceIconRes = R.drawable.device_body_adddevice_a_n;
                    break;

                case FAMILY_C:
                    deviceIconRes = R.drawable.device_body_adddevice_c_n;
                    break;

                case FAMILY_K:
                    deviceIconRes = R.drawable.device_body_adddevice_k_n;
                    break;

                case FAMILY_E:
                    deviceIconRes = R.drawable.device_body_adddevice_s1_n;
                    break;

                case FAMILY_S:
                    deviceIconRes = R.drawable.device_body_adddevice_s2_n;
                    break;

                case FAMILY_DOORBELL:
                    // Doorbells are split by serial: DeviceSerialUtils.isDb11 picks the db11 icon,
                    // and any other doorbell serial gets the generic doorbell icon.
                    deviceIconRes = com.mm.easy4ip.dhcommonlib.util.DeviceSerialUtils.isDb11(info.getDeviceSerial())
                            ? R.drawable.device_body_adddevice_db11_n
                            : R.drawable.device_body_adddevice_doorbell_n;
                    break;

                case FAMILY_GUARDIAN_STATION:
                    deviceIconRes = R.drawable.device_body_adddevice_guardian_station_n;
                    break;

                case FAMILY_CHIME:
                    deviceIconRes = R.drawable.device_body_adddevice_chime_n;
                    break;

                case FAMILY_C3:
                    deviceIconRes = R.drawable.device_body_adddevice_c3_n;
                    break;

                default:
                    deviceIconRes = R.drawable.device_body_adddevice_unknow_n;
                    break;
            }
        }
        return deviceIconRes;
    }

    /**
     * Lower-cases both strings with the default locale before comparing, so ("Chime", "CHIME")
     * returns true. A null argument throws NullPointerException.
     */
    public static boolean equalsIgnoreCase(String expected, String actual) {
        String a = expected.toLowerCase();
        String b = actual.toLowerCase();
        return a.equals(b);
    }

    /**
     * Case-sensitive exact match: "A" is supported but "a" and "A " are not. A null family throws
     * NullPointerException.
     */
    public static boolean isSupportedFamily(String family) {
        return family.equals(FAMILY_A) || family.equals(FAMILY_C) || family.equals(FAMILY_K);
    }

    /**
     * Logs the analytics event and then asks DeviceInterfaceManager to set the time zone for the
     * device's serial.
     */
    public static void setDeviceTimeZone(Context context, Device device, String timeZone) {
        // The event is recorded before the request starts, so it is logged whether or not the
        // request later succeeds.
        Analytics.onEvent(context, "addDeviceSetTimeZone");
        DeviceInterfaceManager deviceInterfaceManager = new DeviceInterfaceManager(device);
        // All three callbacks are empty, so neither success nor error reaches the caller, and the
        // method returns without waiting for the request.
        deviceInterfaceManager.setTimeZone(device.getSN(), timeZone, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Integer result) {

            }
        });
    }

    /**
     * Maps a sensor type string to an icon. Null, empty or unknown strings return the small
     * common-device icon.
     */
    public static int getSensorIconRes(String msgInfo) {
        int deviceIconRes = R.drawable.adddevice_icon_commondevice_small;

        // Returning here before the switch keeps null out of toLowerCase and switch, where it
        // would throw NullPointerException.
        if ((msgInfo == null) || (msgInfo.length() == 0)) {
            return deviceIconRes;
        }

        // The input is lower-cased first, so "AlarmBell" and "alarmbell" both match the
        // "alarmbell" case and give the wr1 icon.
        switch (msgInfo.toLowerCase()) {
            case "magnetomer":
                deviceIconRes = R.drawable.adddevice_icon_device_wd1;
                break;
            case "alarmbell":
                deviceIconRes = R.drawable.adddevice_icon_device_wr1;
                break;
            case "defence":
                deviceIconRes = R.drawable.adddevice_icon_device_wp2;
                break;
            case "curtainsensor":
                deviceIconRes = R.drawable.adddevice_icon_device_wp3;
                break;
            default:
                break;
        }
        return deviceIconRes;
    }
}
