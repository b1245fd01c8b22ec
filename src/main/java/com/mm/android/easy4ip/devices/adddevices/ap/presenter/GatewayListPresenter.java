/*
 * Handles taps on the gateway list and its Next button. A row tap moves the view's selection only
 * when that gateway is online. Next passes the gateway at the view's selected index on, or shows a
 * toast if that gateway is offline. The list is matched to the view by index, so its order must be
 * the same as the rows.
 */
package com.mm.android.easy4ip.devices.adddevices.ap.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.easy4ip.devices.adddevices.ap.view.GatewayListView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

import java.util.List;

/** Selects a gateway from the list (online ones only) and hands the selected one on with Next. */
public class GatewayListPresenter extends BasePresenter implements AdapterView.OnItemClickListener {
    private final List<Device> gateways;
    private final GatewayListView view;
    private final Context context;

    public GatewayListPresenter(List<Device> gateways, GatewayListView view, Context context) {
        this.gateways = gateways;
        this.view = view;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The base presenter handles the click first; only after that is the Next id checked.
        super.onClick(v);
        if (v.getId() == R.id.gateway_list_next) {
            Device gateway = gateways.get(view.getSelectedIndex());
            // Online state is checked again here because the view's index can be set without a row
            // tap, for example by its default.
            if ("true".equals(gateway.getIsOnline())) {
                view.onGatewaySelected(gateway);
            } else {
                view.showToast(context.getString(R.string.add_device_ap_gateway_none));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if ("true".equals(gateways.get(position).getIsOnline())) {
            // A tap on an offline row is ignored, leaving the previous selection in place.
            view.setSelectedIndex(position);
        }
    }
}
