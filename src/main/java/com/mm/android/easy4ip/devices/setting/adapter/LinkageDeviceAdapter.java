/*
 * Adapts a fixed list of linkable cameras for a list view. getView inflates the layout passed in,
 * sets the name, and attaches a click listener that hands the row's item and position to
 * LinkageDeviceListener. The list reference and the listener are fixed at construction, so the
 * host owns and changes the list contents.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.LinkageDeviceInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

/** The cameras an accessory can be linked to, one name a row (layout given); a tap goes to the listener. */
public class LinkageDeviceAdapter extends BaseAdapter {
    private final int layoutId;
    private final List<LinkageDeviceInfo> devices;
    private final Context context;
    private final LinkageDeviceListener listener;

    /**
     * Implemented by the host screen; it receives the tapped device and its row index.
     */
    public interface LinkageDeviceListener {
        void onItemClick(LinkageDeviceInfo item, int position);
    }

    public LinkageDeviceAdapter(int layoutId, List<LinkageDeviceInfo> devices, Context context, LinkageDeviceListener listener) {
        this.layoutId = layoutId;
        this.devices = devices;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The list passed in must not be null; getCount does not guard against it.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates against the parent without attaching, so the layout's own layout params
            // apply. The layout must contain linkage_device_name.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        final LinkageDeviceInfo item = devices.get(position);
        ((TextView) convertView.findViewById(R.id.linkage_device_name)).setText(item.getName());
        // A new listener is set on every bind, so a recycled row reports the item and position it
        // shows now, not the ones from its earlier use.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, position);
            }
        });
        return convertView;
    }
}
