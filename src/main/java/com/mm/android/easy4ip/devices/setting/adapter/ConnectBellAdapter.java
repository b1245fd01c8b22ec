/*
 * Binds each linked chime row's name through BaseMessageAdapter's convert callback.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.easy4ip.devices.setting.presenter.ConnectBellPresenter;
import com.mm.android.logic.db.ConnectBellInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

/** The chimes linked to a doorbell, by name. */
public class ConnectBellAdapter extends BaseMessageAdapter<ConnectBellInfo> {

    public ConnectBellAdapter(int layoutId, List<ConnectBellInfo> list, Context context, ConnectBellPresenter presenter) {
        super(layoutId, list, context);
    }

    /**
     * Sets only the chime's name, so the layout given to the constructor must hold a
     * connect_bell_name TextView.
     */
    @Override
    public void convert(CommonViewHolder holder, ConnectBellInfo info, int position, ViewGroup parent) {
        ((TextView) holder.getView(R.id.connect_bell_name)).setText(info.getBellName());
    }
}
