/*
 * Polls the LAN once a second for the device with a given serial, for about a minute. The
 * presenter is both the Runnable posted on handler and the SDK search callback. run restarts
 * INetSDK's search every fifth tick and schedules the next tick. invoke compares each result's
 * upper-cased serial and posts a ready or not-ready message. Every handled message hides the
 * progress, stops polling and the search, and passes the outcome to the view.
 */
package com.mm.android.easy4ip.devices.adddevices.presenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.easy4ip.devices.adddevices.view.DeviceSearchView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.utility.NetSdkUtils;

public class DeviceSearchPresenter extends BasePresenter implements CB_fSearchDevicesCB, Runnable {
    /**
     * run posts the timeout once pollCount reaches this. The first run is posted without delay, so
     * the timeout comes on the 61st run, about 60 seconds after startPolling.
     */
    private static final int MAX_POLL_TIMES = 60;

    private static final int MSG_DEVICE_READY = 1;
    private static final int MSG_POLL_TIMEOUT = 2;
    private static final int MSG_DEVICE_NOT_READY = 3;

    /**
     * Compared with each result's upper-cased serial, so it only matches if it is upper case
     * itself. A null value never matches.
     */
    private String serialNumber;
    private DeviceSearchView view;
    private DEVICE_NET_INFO_EX foundDevice;

    public DeviceSearchPresenter(DeviceSearchView v, String serialNumber) {
        this.view = v;
        this.serialNumber = serialNumber;
    }

    public void startPolling() {
        view.showSearching();
        deviceFound = false;
        pollCount = 0;
        handler.post(this);
    }

    public void stopPolling() {
        handler.removeCallbacks(this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX device) {
        if (deviceFound) {
            return;
        }
        String sn = NetSdkUtils.bytesToString(device.szSerialNo);
        if (serialNumber != null && serialNumber.equals(sn.toUpperCase())) {
            foundDevice = device;
            deviceFound = true;
            byte[] initStatusBytes = NetSdkUtils.byteToBits(device.byInitStatus);
            if (initStatusBytes[initStatusBytes.length - 1] != 1) {
                Message msg = handler.obtainMessage(MSG_DEVICE_NOT_READY, initStatusBytes[initStatusBytes.length - 1]);
                handler.sendMessage(msg);
            } else {
                handler.obtainMessage(MSG_DEVICE_READY).sendToTarget();
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, including the timeout, ends the poll and closes any open SDK search
            // before the view is told the outcome.
            view.hideSearching();
            stopPolling();
            switch (msg.what) {
                case MSG_DEVICE_READY:
                    view.onDeviceReady(false, foundDevice);
                    break;
                case MSG_POLL_TIMEOUT:
                    view.onSearchTimeout();
                    break;
                case MSG_DEVICE_NOT_READY:
                    view.onDeviceNotReady(false);
                    break;
            }
        }
    };

    private int pollCount;
    private boolean deviceFound;
    private long searchHandle = 0;

    @Override
    public void run() {
        // restart the device search every five polls
        if (pollCount % 5 == 0) {
            // Stops the old search before starting a new one, so at most one is open and its
            // handle is the one stopPolling closes. Ticks 0, 5, 10 … 60 each start a fresh search,
            // including the final tick that times out.
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }

        if (pollCount == MAX_POLL_TIMES) {
            handler.obtainMessage(MSG_POLL_TIMEOUT).sendToTarget();
        } else {
            pollCount++;
            handler.postDelayed(this, 1000);
        }
    }
}
