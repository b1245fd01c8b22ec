/*
 * Binds each accessory row through BaseMessageAdapter's convert callback. The online flag is fixed
 * at construction, and setData swaps the whole list through replaceData.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

/** A gateway's accessories: name, and offline when the gateway or the accessory is. */
public class ApInfoAdapter extends BaseMessageAdapter<ApInfo> {
    /**
     * Fixed for the adapter's life. When false, every row reads offline, whatever the accessory's
     * own status.
     */
    private final boolean online;

    public ApInfoAdapter(int layoutId, List<ApInfo> list, Context context, boolean online) {
        super(layoutId, list, context);
        this.online = online;
    }

    public void setData(List<ApInfo> list) {
        replaceData(list);
    }

    /**
     * The state text is empty only when the gateway is online and getApStatus() is exactly 1. Any
     * other status, for example 0 or 2, shows the offline string.
     */
    @Override
    public void convert(CommonViewHolder holder, ApInfo info, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.ap_item_name)).setText(info.getApName());
        ((TextView) holder.getView(R.id.ap_item_state)).setText(online && info.getApStatus() == 1 ? "" : 
                parent.getContext().getString(R.string.device_offline));
    }
}
