/*
 * Lists the linkages of one AP as rows named after each linked device, which is looked up through
 * the app's device manager by the linkage's link device id. Callers fill the list with setLinkages
 * and then refresh the view themselves. A tap opens ConfigLinkageVideoActivity with the AP's
 * identifiers and the linkage. A long press asks for confirmation before handing the linkage to
 * the LinkageDeleteListener, and the adapter removes no rows on its own.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.customview.DialogUtils;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.setting.view.linkagevideo.ConfigLinkageVideoActivity;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class LinkageInfoAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setLinkages copies into it, so later changes to the caller's list do
     * not show here.
     */
    private List<LinkageInfo> linkages;
    private Context context;
    private LinkageDeleteListener listener;
    private ApInfo apInfo;
    /**
     * Holds the most recent delete-confirmation dialog; each long press replaces it with a new
     * one.
     */
    private DialogUtils dialog;

    public interface LinkageDeleteListener{
        /**
         * Receives the row position and a one-element list holding that row's linkage; removing
         * the linkage and refreshing the list is up to the implementer.
         */
        void onDelete(int position, List<LinkageInfo> linkageInfos);
    }

    public LinkageInfoAdapter(Context context, ApInfo apInfo, LinkageDeleteListener listener) {
        this.context = context;
        this.apInfo = apInfo;
        this.listener = listener;
        linkages = new ArrayList<LinkageInfo>();
    }

    /**
     * Clears, then copies, so passing an empty list empties the adapter; it does not call
     * notifyDataSetChanged, so callers must refresh afterwards.
     */
    public void setLinkages(List<LinkageInfo> linkages) {
        this.linkages.clear();
        this.linkages.addAll(linkages);
    }

    @Override
    public int getCount() {
        return linkages.size();
    }

    @Override
    public Object getItem(int position) {
        return linkages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinkageHolder holder;
        if (convertView == null) {
            holder = new LinkageHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_linkage_item, null);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.device_linkage_item_rl);
            holder.nameView = (TextView) convertView.findViewById(R.id.device_linkage_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (LinkageHolder) convertView.getTag();
        }

        final LinkageInfo linkageInfo = linkages.get(position);
        UniDeviceInfo linkDeviceInfo;
        try {
            // A BusinessException is handled the same way as a device that is not found.
            linkDeviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(linkageInfo.getLinkDeviceId());
        } catch (BusinessException e) {
            e.printStackTrace();
            linkDeviceInfo = null;
        }
        // When the lookup fails or finds no device, the row's name and listeners are cleared and
        // the row is returned without them.
        if(linkDeviceInfo == null) {
            holder.nameView.setText("");
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setOnLongClickListener(null);
            return convertView;
        }

        final String deviceName = linkDeviceInfo.getName();

        final int shareState = linkDeviceInfo.getShareState();

        String name;
        // Names longer than 15 characters are cut to their first 15 plus "...", so a 20-character
        // name shows 15 characters and an ellipsis, while names of 15 or fewer show whole.
        if(deviceName.length() > 15){
            name = deviceName.substring(0, 15) + "...";
        }else{
            name = deviceName;
        }

        holder.nameView.setText(name);

        // The row's clickability is recomputed on every bind from whether the linked device is
        // Online.
        ClickUtil.setClickable(linkDeviceInfo.getState() == UniDeviceInfo.DeviceState.Online,
                new View[]{holder.itemLayout});
        holder.itemLayout.setBackgroundResource(R.drawable.my_menu_selector_bg);

        // Listeners are set again on every bind so that a recycled row does not keep the closures
        // of an earlier linkage.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ConfigLinkageVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ap_uuid", apInfo.getApSn());
                bundle.putString("devSN", apInfo.getParentSn());
                bundle.putString("ap_name", apInfo.getApName());
                bundle.putSerializable("linkage_info", linkageInfo);
                int currentGroupType;
                // Share state 1 gives group type 1 and any other state gives 4; the type becomes
                // the middle part of channel_uuid, e.g. device "D1", state 1, channel 0 gives
                // "D1$1$0".
                if (shareState == 1) {
                    currentGroupType = 1;
                } else {
                    currentGroupType = 4;
                }
                bundle.putString("channel_uuid", linkageInfo.getLinkDeviceId() + "$" + currentGroupType + "$" + linkageInfo.getLinkChannelId());
                bundle.putString("link_device_name", deviceName);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dialog = new DialogUtils(context, R.style.my_dialog);
                dialog.setMessage(context.getResources().getString(R.string.common_msg_del_confirm)).setCancelable(true).setPositiveButton(context.getString(R.string.common_delete), new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils dialog, int index) {
                        // With no listener, confirming Delete does nothing.
                        if (listener != null) {
                            List<LinkageInfo> linkageInfos = new ArrayList<>();
                            linkageInfos.add(linkageInfo);
                            listener.onDelete(position, linkageInfos);
                        }
                    }
                }).setNegativeButton(context.getString(R.string.common_cancel), null).show();
                // Consumed, so the release does not also open the linkage video as a tap.
                return true;
            }
        });

        return convertView;
    }

    class LinkageHolder {
        RelativeLayout itemLayout;
        TextView nameView;
    }

}
