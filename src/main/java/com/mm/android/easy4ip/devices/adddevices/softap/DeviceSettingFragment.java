/*
 * Lists the SSIDs the device reports and routes the user on from that list. The fragment is only
 * the view of a WlanListPresenter, built in onActivityCreated from the "device" argument. The
 * presenter handles list taps and retries from the loading view, and calls back onStartLoading,
 * showLoadFailed, showWlanList and then onWlanConnected or goInputWifiPassword. It is released in
 * onDestroyView.
 */
package com.mm.android.easy4ip.devices.adddevices.softap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.devices.adddevices.presenter.WlanListPresenter;
import com.mm.android.easy4ip.devices.adddevices.view.WlanListView;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

/** The Wi-Fi networks the device sees; an open one is joined at once, a secured one asks for its password. */
public class DeviceSettingFragment extends BaseAddDeviceFragment implements WlanListView {
    @BindView(id = R.id.add_device_wlan_list)
    private ListView listView;
    @BindView(id = R.id.add_device_wlan_loading)
    private CommonLoadingView loadingView;
    private WlanListPresenter presenter;

    /**
     * The device is kept as a Serializable argument under "device", so onActivityCreated and
     * onWlanConnected can read it back from the arguments later.
     */
    public static DeviceSettingFragment newInstance(Device device) {
        DeviceSettingFragment fragment = new DeviceSettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("device", device);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the shared add-device header for this step, with the Wi-Fi list title, each time
        // the view is created.
        AddDeviceNavigator.postLayoutEvent(View.VISIBLE, View.VISIBLE, R.string.add_device_wlan_title);
        return inflater.inflate(R.layout.device_add_wlan_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // listView and loadingView are used on the next lines, so they must already be bound here;
        // the one presenter serves as both the list's item-click listener and the loading view's
        // handler.
        presenter = new WlanListPresenter(this, (Device) getArguments().getSerializable("device"), getActivity());
        listView.setOnItemClickListener(presenter);
        loadingView.setLoadingHandler(presenter);
    }

    @Override
    public void onDestroyView() {
        // Releases the presenter while the view still exists; a new presenter is made whenever the
        // view is created again.
        presenter.release();
        super.onDestroyView();
    }

    @Override
    public void onStartLoading() {
        loadingView.showLoading();
    }

    @Override
    public void showLoadFailed() {
        loadingView.showFailedView();
    }

    @Override
    public void showWlanList(List<WlanInfo> list) {
        loadingView.hideLoading();
        // Only the SSIDs are shown, in the order of the given list, so row i on screen is entry i
        // of that list.
        List<String> names = new ArrayList<String>();
        for (WlanInfo wlan : list) {
            names.add(wlan.getWlanSSID());
        }
        // A new adapter replaces the old one on each call, so a second result list fully replaces
        // the first.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onWlanConnected(WlanInfo wlan) {
        // The device comes from this fragment's arguments here, while goInputWifiPassword receives
        // it from the presenter.
        AddDeviceNavigator.showWlanConfigFragment(this, (Device) getArguments().getSerializable("device"), wlan);
    }

    @Override
    public void goInputWifiPassword(Device device, WlanInfo wlan) {
        AddDeviceNavigator.showWlanSettingFragment(this, device, wlan);
    }
}
