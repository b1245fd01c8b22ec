/*
 * Shows the accessory being added and lets the user pick the gateway to pair it through, acting as
 * the view for a GatewayListPresenter. initGatewayList, run from onActivityCreated, keeps only the
 * devices that CommonHelper reports as having gateway ability and sorts them. It then either shows
 * them, with the presenter handling row and next-button clicks, or shows an empty message. The
 * view methods give the presenter the selected row and a progress dialog. onGatewaySelected stores
 * the chosen gateway in the shared add-device cache.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.adapter.GatewayListAdapter;
import com.mm.android.easy4ip.devices.adddevices.ap.comparator.GatewaySortComparator;
import com.mm.android.easy4ip.devices.adddevices.ap.presenter.GatewayListPresenter;
import com.mm.android.easy4ip.devices.adddevices.ap.view.GatewayListView;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GatewayListFragment extends BaseFragment implements GatewayListView {
    @BindView(value = R.id.gateway_list)
    private ListView gatewayListView;

    @BindView(value = R.id.gateway_list_next)
    private TextView nextButton;

    @BindView(value = R.id.gateway_list_no_data)
    private TextView emptyText;

    /**
     * Shows the accessory's serial number, with its sensor icon set as the top compound drawable.
     */
    @BindView(value = R.id.gateway_list_type_image)
    private TextView deviceSnText;

    /**
     * Created only when the list is shown; it stays null in the empty case, which getSelectedIndex
     * and setSelectedIndex both allow for.
     */
    private GatewayListAdapter gatewayAdapter;


    private void initGatewayList() {
        AddDeviceInfo deviceInfo = AddDeviceCache.instance().getDeviceInfo();
        deviceSnText.setCompoundDrawables(null,
                CommonHelper.getDrawableWithBounds(getActivity(), AddDeviceNavigator.getSensorIconRes(deviceInfo.getmClass())), null, null);
        deviceSnText.setText(AddDeviceCache.instance().getDeviceInfo().getDeviceSN());

        List<Device> devices = DeviceManager.getInstance().getAll();
        List<Device> gatewayList = new ArrayList<>();
        for (Device dt : devices) {
            if (CommonHelper.hasAgwAbility(dt)) {
                gatewayList.add(dt);
            }
        }
        // The gateways were copied into their own list, so the list from getAll is emptied once
        // filtering is done.
        devices.clear();
        Collections.sort(gatewayList, new GatewaySortComparator());

        final GatewayListPresenter presenter = new GatewayListPresenter(gatewayList, this, getActivity());
        // The decision rests only on the first gateway after sorting and on getIsOnline being the
        // string "true": an empty list, or one whose first entry is offline, gives the empty view
        // with the next button disabled.
        if (gatewayList.size() > 0 && "true".equals(gatewayList.get(0).getIsOnline())) {
            ViewUtils.setViewsEnabled(true, nextButton);
            nextButton.setOnClickListener(presenter);
            gatewayListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            gatewayAdapter = new GatewayListAdapter(gatewayList, getActivity());
            gatewayListView.setAdapter(gatewayAdapter);
            gatewayListView.setOnItemClickListener(presenter);
        } else {
            ViewUtils.setViewsEnabled(false, nextButton);
            gatewayListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(0,0,R.string.add_accessory);

        return inflater.inflate(R.layout.device_add_ap_gateway_list,container,false);
    }

    @Override
    public void onRefresh() {
        dismissProgressDialog();
    }

    @Override
    public void setSelectedIndex(int position) {
        // Redraws only when the selection changes; e.g. tapping row 2 while row 2 is already
        // selected does nothing.
        if (gatewayAdapter != null && position != gatewayAdapter.getSelectedPosition()) {
            gatewayAdapter.setSelectedPosition(position);
            gatewayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onGatewaySelected(Device gateway) {

        // Later screens read this cached gateway for its serial number and name.
        AddDeviceCache.instance().setAccessoryGateway(gateway);
        AddDeviceNavigator.showGatewayListFragment(this);
    }

    @Override
    public void onDone() {

    }

    @Override
    public void showLoading(String title) {
        showProgressDialog("", false);
    }

    @Override
    public void showErrorToast(String error, int val) {
        showToast(error, val);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public int getSelectedIndex() {
        // With no adapter there is no list on screen, and 0 is returned as the index.
        if (gatewayAdapter == null) {
            return 0;
        }
        return gatewayAdapter.getSelectedPosition();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initGatewayList();
    }
}
