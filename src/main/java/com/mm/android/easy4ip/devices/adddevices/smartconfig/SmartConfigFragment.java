/*
 * Drives the Wi-Fi hand-off for a new camera. It sends the SSID, the password and the access
 * point's capabilities string through LinkIPC and SmartConfigHelper at full media volume. It then
 * polls the LAN with INetSDK for a device whose serial matches the one in AddDeviceCache.
 * Arguments are read in onCreate and the work starts in onActivityCreated, and run() ticks once a
 * second on the handler. A serial match or the timeout task posts a message, and handleMessage
 * calls stopAll before any navigation, which restores the volume and stops the senders, the search
 * and the animation.
 */
package com.mm.android.easy4ip.devices.adddevices.smartconfig;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.utils.Analytics;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.service.DeviceSearchHelper;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.lc.smartConfig.LinkIPC;
import com.mm.android.lc.smartConfig.SmartConfigHelper;
import com.mm.android.logic.utility.NetSdkUtils;
import com.mm.android.qcw1000.R;

import java.util.List;

public class SmartConfigFragment extends BaseFragment implements Runnable{
    /**
     * Two minutes in milliseconds, used as the postDelayed delay for searchTimeoutTask.
     */
    private static final int TIMEOUT_MS = 1000*120;

    /**
     * Message codes for handler: a matching device whose last status bit is 1, no match in time,
     * and a matching device whose last status bit is anything else.
     */
    private static final int MSG_DEVICE_FOUND   = 1;
    private static final int MSG_TIMEOUT        = 2;
    private static final int MSG_ERROR          = 3;

    @BindView(id = R.id.add_device_wifi_config_image)
    private ImageView configImage;

    private DeviceSearchHelper deviceSearchHelper;
    private LinkIPC linkIpc;
    private SmartConfigHelper smartConfigHelper;

    private String ssid;
    private String ssidPassword;

    /**
     * Set by the search callback on the first serial match so later callbacks are ignored; it is
     * never reset, so one instance acts on at most one found device.
     */
    private boolean deviceFound;

    /**
     * Handle from INetSDK.StartSearchDevices; 0 means no search was started, and run() and stopAll
     * check it before stopping one.
     */
    private long searchHandle = 0;
    private DEVICE_NET_INFO_EX foundDevice;
    private AudioManager audioManager;
    /**
     * Media stream volume saved by raiseVolume so stopAll can put it back.
     */
    private int originalVolume;

    /**
     * Each search restart queues another copy of this task with a TIMEOUT_MS delay; the earliest
     * copy, queued with the first search, fires 120 s later unless stopAll removes them first.
     */
    private Runnable searchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_TIMEOUT);
        }
    };

    /**
     * Built when the fragment object is constructed, so it handles messages on that thread's
     * looper; the SDK search callback reaches the screen only through messages sent to it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Tear-down runs first so the senders, the search ticks and any duplicate found or
            // timeout message are gone before another fragment is shown.
            stopAll();
            switch (msg.what) {
                case MSG_DEVICE_FOUND:
                    if (foundDevice != null) {
                        AddDeviceNavigator.showNetInfoFragment(SmartConfigFragment.this, false, foundDevice);
                    }
                    break;
                case MSG_TIMEOUT:
                    AddDeviceNavigator.showAuthFragment(SmartConfigFragment.this);
                    break;
                case MSG_ERROR:
                    AddDeviceNavigator.showNetworkFragment(SmartConfigFragment.this, false);
                    break;
            }
        }

    };


    /**
     * Stores the network name and password under the keys that readArguments reads back.
     */
    public static SmartConfigFragment newInstance(String ssid, String pwd) {
        SmartConfigFragment fragment = new SmartConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("ssidPassword", pwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called from onCreate; the helpers are built only when arguments exist, and startConfig and
     * stopAll use them without null checks, so the fragment has to be created through newInstance.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            deviceSearchHelper = new DeviceSearchHelper();

            ssid = args.getString("ssid");
            ssidPassword = args.getString("ssidPassword");
            linkIpc = new LinkIPC(1000 * 300);
            smartConfigHelper = new SmartConfigHelper();
        }
    }

    /**
     * Both senders get the same mode, which is empty when no scan result is found; posting this
     * runs run() at once with tick 0, which starts the first device search.
     */
    private void startConfig(String sn, String ssid, String ssidPassword){
        ScanResult wifiInfo = findScanResult(ssid);
        String mode = "";
        if (wifiInfo != null){
            mode = wifiInfo.capabilities;
        }
        linkIpc.start(ssid, ssidPassword, mode, sn);
        raiseVolume();
        smartConfigHelper.start(ssid, ssidPassword, mode, sn, getActivity().getApplicationContext(), handler);
        handler.post(this);
    }

    /**
     获取当前Wi-Fi网络的扫描结果。

     @param wifiSSID 当前Wi-Fi网络的SSID。
     @return 返回当前Wi-Fi网络的扫描结果。
     */
    private ScanResult findScanResult(String wifiSSID){
        if (getActivity() == null || getActivity().getApplicationContext() == null) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null){
            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null || wifiInfo.getSSID() == null){
            return null;
        }
        // WifiInfo.getSSID wraps names in double quotes, so quotes are stripped before comparing;
        // scan results are searched only when the phone is connected to the requested network.
        if (wifiInfo.getSSID().replaceAll("\"", "").equals(wifiSSID)){
            try {
                List<ScanResult> scanResultList = wifiManager.getScanResults();
                // startScan is asynchronous, so the immediate second read can still be null or
                // stale.
                if (scanResultList == null) {
                    wifiManager.startScan();
                    scanResultList = wifiManager.getScanResults();
                }
                if (scanResultList != null) {
                    for (ScanResult scanResult : scanResultList){
                        if (scanResult.SSID.replaceAll("\"", "").equals(wifiSSID)){
                            return scanResult;
                        }
                    }
                }
            } catch (Exception e){
                // Any exception from the Wi-Fi calls yields null, which leaves the mode empty.
                return null;
            }
        }
        return null;
    }

    /**
     * Needs configImage bound with an AnimationDrawable background and a device serial in
     * AddDeviceCache; linkIpc reports to the same handler that receives the search results.
     */
    private void startSmartConfig() {
        ((AnimationDrawable) configImage.getBackground()).start();


        startConfig(AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), ssid, ssidPassword);
        linkIpc.setHandler(AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), handler);

    }

    /**
     * Called from handleMessage and from onDetach, so it can run twice; the volume is restored
     * only if raiseVolume obtained an AudioManager.
     */
    private void stopAll(){
        if(audioManager != null) {

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    originalVolume, 0);
        }
        linkIpc.stop();
        smartConfigHelper.stop();
        linkIpc.setHandler(AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), null);
        handler.removeCallbacks(searchTimeoutTask);
        handler.removeCallbacks(this);
        // A null token clears every callback and message on this handler, so the two removals
        // above are covered as well.
        handler.removeCallbacksAndMessages(null);
        if (searchHandle != 0) {
            deviceSearchHelper.stopSearch(searchHandle);
        }
        if (configImage != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) configImage.getBackground();
            if (animationDrawable != null) {
                animationDrawable.stop();
                configImage.clearAnimation();
            }
        }
        AddDeviceNavigator.postSkipEvent();
    }

    /**
     * Saves the current media volume before setting it to the stream maximum; if any step throws,
     * the error is logged and configuration goes on at the current volume.
     */
    private void raiseVolume() {
        try {
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume, 0);
        } catch (Exception e) {
            Log.e("lc Exception", "init audio error", e);
        }
    }

    /**
     * Starts one LAN search and queues another timeout copy; the callback converts each result's
     * serial bytes and compares them with the cached serial.
     */
    private void startDeviceSearch() {
        searchHandle = INetSDK.StartSearchDevices(new CB_fSearchDevicesCB() {
            @Override
            public void invoke(DEVICE_NET_INFO_EX deviceNetInfoEX) {
                Log.e("36851c35-deviceEX", "" + deviceNetInfoEX);
                String deviceSN = NetSdkUtils.bytesToString(deviceNetInfoEX.szSerialNo);
                Log.e("36851c35-sn", deviceSN);
                if (!deviceFound && AddDeviceCache.instance().getDeviceInfo().getDeviceSN().equals(deviceSN)) {
                    foundDevice = deviceNetInfoEX;
                    deviceFound = true;

                    // Only the last element of the bit array built from byInitStatus picks the
                    // route: 1 sends MSG_DEVICE_FOUND for the network-info screen, any other value
                    // sends MSG_ERROR for the network screen.
                    byte[] devStatus = NetSdkUtils.byteToBits(deviceNetInfoEX.byInitStatus);
                    Log.e("36851c35-ssssss", "" + devStatus);
                    if (devStatus[devStatus.length - 1] != 1){
                        handler.obtainMessage(MSG_ERROR, devStatus[devStatus.length - 1]).sendToTarget();
                    } else {
                        handler.obtainMessage(MSG_DEVICE_FOUND).sendToTarget();
                    }
                }
            }
        });

        handler.postDelayed(searchTimeoutTask, TIMEOUT_MS);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(0, 0, R.string.add_devices_enter_code_setup);
        return inflater.inflate(R.layout.device_add_smartconfig, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startSmartConfig();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching stops everything so the volume is restored and no search or tick outlives the
        // fragment.
        stopAll();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The duration event runs from onStart to onStop under the same key.
        Analytics.startEvent(getActivity(), "addDeviceConfigDeviceNetDuration");
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.endEvent(getActivity(), "addDeviceConfigDeviceNetDuration");
    }

    /**
     * The tick count lives in configImage's tag between posts; ticks 0, 5, 10 and so on stop any
     * running search and start a fresh one, while tick 7, for example, only becomes 8 and reposts
     * after one second.
     */
    @Override
    public void run() {
        int sec = 0;
        if (configImage.getTag() != null) {
            sec = (Integer) configImage.getTag();
        }

        if (sec % 5 == 0){
            if (searchHandle != 0){
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            startDeviceSearch();
        }
        if(sec == TIMEOUT_MS){
            handler.obtainMessage(MSG_TIMEOUT).sendToTarget();
        } else {
            sec++;
            configImage.setTag(sec);
            handler.postDelayed(this, 1000);
        }
    }
}
