/*
 * Fills each network row through BaseMessageAdapter's convert callback. It derives lock visibility
 * from auth mode and encryption, and picks one of three signal icons from the quality value.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.logic.db.WlanInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

/** The networks a device sees: SSID, a lock for secured ones and the signal icon. */
public class WifiListAdapter extends BaseMessageAdapter<WlanInfo> {

    public WifiListAdapter(int layoutId, List<WlanInfo> list, Context context) {
        super(layoutId, list, context);
    }

    /**
     * Signal icons by quality: below 35 gives wifi2, 35 to 74 gives wifi1, and 75 or more gives
     * the plain wifi icon. For example, 50 shows wifi1.
     */
    @Override
    public void convert(CommonViewHolder holder, WlanInfo info, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.wifi_item_ssid)).setText(info.getWlanSSID());
        // A network counts as open only when both auth mode and encryption algorithm are 0; either
        // being non-zero shows the lock. INVISIBLE keeps the lock's space, so the row layout does
        // not shift.
        boolean open = info.getWlanAuthMode() == 0 && info.getWlanEncrAlgr() == 0;
        holder.getView(R.id.wifi_item_lock).setVisibility(open ? View.INVISIBLE : View.VISIBLE);
        ((ImageView) holder.getView(R.id.wifi_item_signal)).setImageResource(info.getWlanQuality() < 35
                ? R.drawable.device_body_wifi_list_wifi2_n : info.getWlanQuality() < 75
                ? R.drawable.device_body_wifi_list_wifi1_n : R.drawable.device_body_wifi_list_wifi_n);
    }
}
