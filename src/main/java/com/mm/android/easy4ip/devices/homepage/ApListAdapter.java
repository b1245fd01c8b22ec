/*
 * Shows the sub-devices (APs) of one parent device as square tiles in a RecyclerView, with an
 * optional "add" tile. Binding picks each tile's icon, name colour and small status badge from
 * three inputs: the parent device's online state, the AP's type string and the AP's status code.
 * The parent is set through setDevice and read again at bind and click time, so a later setDevice
 * only shows after the items are rebound. Tapping a tile opens the add-device flow or
 * ApSettingsActivity for that AP.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.easy4ip.devices.homepage.adapter.listener.ApItemListener;
import com.mm.android.easy4ip.devices.setting.view.ApSettingsActivity;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;

import java.util.List;

public class ApListAdapter extends RecyclerView.Adapter {
    private List<ApInfo> apInfos;
    private ApItemListener apListener;
    /**
     * Parent device whose online state gates every tile. While it is null, every tile renders as
     * offline and the add tile ignores clicks.
     */
    private Device device;
    private Activity activity;

    public ApListAdapter(List<ApInfo> apInfos,Activity activity) {
        this.apInfos = apInfos;
        this.activity=activity;
    }

    public void setApListener(ApItemListener listener) {
        this.apListener = listener;
    }

    /**
     * Copies into the list the adapter already holds instead of swapping the reference. The
     * identity check matters: clearing a list and then adding its own contents back would leave it
     * empty. No change notification is sent here, so the caller must refresh the view afterwards.
     */
    public void setApInfos(List<ApInfo> apInfos) {
        if (apInfos != this.apInfos) {
            this.apInfos.clear();
            this.apInfos.addAll(apInfos);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles rather than failing.
        return apInfos != null ? apInfos.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createApViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast holds because createApViewHolder is the only place holders are created.
        ApViewHolder holder = (ApViewHolder) viewholder;
        bindApViewHolder(holder, position);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public ApViewHolder createApViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the layout's root params are not applied; the
        // params built below replace them.
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dev_list_rv_item_ap, null);
        int screenWidth=parent.getResources().getDisplayMetrics().widthPixels;
        float densityDpi=parent.getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Four tiles fit across the screen after 60dp of horizontal space is reserved. For
        // example, a 1080px screen at density 3 gives (1080 - 180) / 4 = 225px. The int cast
        // applies before the division by 4, so the result is truncated.
        layoutParams.width= (int) (screenWidth-60*densityDpi)/4;
        // Height equals width, so each tile is square.
        layoutParams.height=layoutParams.width;
        // At density 3 the 11dp gap is 33px.
        layoutParams.rightMargin= (int) (11*densityDpi);
        contentView.setLayoutParams(layoutParams);
        ApViewHolder holder = new ApViewHolder(contentView);
        return holder;
    }

    public void bindApViewHolder(final ApViewHolder holder, int position) {
        // A stale position beyond the list's end leaves the holder as it was instead of throwing.
        if (apInfos == null || apInfos.size() <= position) {
            return;
        }
        final ApInfo apInfo = apInfos.get(position);
        if (apInfo == null) {
            return;
        }
        holder.nameView.setText(apInfo.getApName());
        // The name colour is reset to the layout default first, because a recycled holder may
        // still carry an offline colour. The default stays in place when the AP type is null,
        // since the colour below is set only for typed APs.
        holder.nameView.setTextColor(holder.defaultNameColors);

        boolean isOnline = false;
        if (device != null) {
            isOnline = CommonHelper.isDeviceOnline(device);
        }

        // The add tile looks enabled only while the parent is online, and it never shows a badge.
        if (apInfo.isAddApTag()) {
            holder.iconView.setBackgroundResource(isOnline ? R.drawable.homepage_list_add : R.drawable.homepage_list_add_default);
            holder.tipIconView.setVisibility(View.GONE);
        } else {
            if (apInfo.getApType() != null) {
                // An AP counts as online only when both the parent is online and the AP status is
                // 1.
                boolean isAPOnline = isOnline && apInfo.getApStatus() == 1;
                int apStatus = apInfo.getApStatus();
                switch (apInfo.getApType().toLowerCase()) {
                    case "magnetomer":
                        // Each type maps to three icons. Status 1 on an online parent gives the
                        // normal icon, status -1 on an online parent gives the upgrade icon, and
                        // every other case, including any status when the parent is offline, gives
                        // the offline icon. For example, an online parent with status -1 picks
                        // homepage_list_wd1_upgrade. The same rule applies to the cases below, and
                        // unknown types use the default set.
                        int iconId = isOnline && apStatus == 1 ? R.drawable.homepage_list_wd1 : isOnline && apStatus != 1 && apStatus == -1 ? R.drawable.homepage_list_wd1_upgrade : R.drawable.homepage_list_wd1_offline;
                        holder.iconView.setBackgroundResource(iconId);
                        break;
                    case "alarmbell":
                        int iconId2 = isOnline && apStatus == 1 ? R.drawable.homepage_list_wr1 : isOnline && apStatus != 1 && apStatus == -1 ? R.drawable.homepage_list_wr1_upgrade : R.drawable.homepage_list_wr1_offline;
                        holder.iconView.setBackgroundResource(iconId2);
                        break;
                    case "defence":
                        int iconId3 = isOnline && apStatus == 1 ? R.drawable.homepage_list_wp2 : isOnline && apStatus != 1 && apStatus == -1 ? R.drawable.homepage_list_wp2_upgrade : R.drawable.homepage_list_wp2_offline;
                        holder.iconView.setBackgroundResource(iconId3);
                        break;
                    case "curtainsensor":
                        int iconId4 = isOnline && apStatus == 1 ? R.drawable.homepage_list_wp3 : isOnline && apStatus != 1 && apStatus == -1 ? R.drawable.homepage_list_wp3_upgrade : R.drawable.homepage_list_wp3_offline;
                        holder.iconView.setBackgroundResource(iconId4);
                        break;
                    default:
                        int iconId5 = isOnline && apStatus == 1 ? R.drawable.homepage_list_default : isOnline && apStatus != 1 && apStatus == -1 ? R.drawable.homepage_list_default_upgrade : R.drawable.homepage_list_default_offline;
                        holder.iconView.setBackgroundResource(iconId5);
                        break;
                }
                // Online APs get black text and all others the offline colour.
                holder.nameView.setTextColor(isAPOnline ? activity.getResources().getColor(R.color.common_text_black) : activity.getResources().getColor(R.color.offline_text_color));
            }

            if (apInfo.getApType() != null && !TextUtils.isEmpty(apInfo.getApType().toLowerCase())) {
                // Alarm bells never show a badge, whatever their state.
                if ("alarmbell".equals(apInfo.getApType().toLowerCase())) {
                    holder.tipIconView.setVisibility(View.GONE);
                } else if (isOnline && apInfo.getApStatus() == 1) {
                    holder.tipIconView.setVisibility(View.VISIBLE);
                    if ("on".equals(apInfo.getApEnable())) {
                        holder.tipIconView.setImageResource(R.drawable.homepage_list_device_on);
                    } else if ("off".equals(apInfo.getApEnable())) {
                        holder.tipIconView.setImageResource(R.drawable.homepage_list_device_off);
                    }
                } else if (isOnline && apInfo.getApStatus() == -1) {
                    // Status -1 on an online parent shows the warning badge, matching the upgrade
                    // icon chosen above.
                    holder.tipIconView.setVisibility(View.VISIBLE);
                    holder.tipIconView.setImageResource(R.drawable.homepage_list_device_warning);
                } else {
                    holder.tipIconView.setVisibility(View.GONE);
                }
            }
        }

        // The listener captures this bind's apInfo, and it is replaced on every rebind, so a
        // recycled tile acts on its current item.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (apInfo.isAddApTag()) {
                    // The online check is repeated at click time, because the device may have gone
                    // offline since the bind.
                    if (device != null && CommonHelper.isDeviceOnline(device)) {
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("device",device);
                        CommonHelper.gotoAddDevice(activity,bundle);
                    }
                } else {
                    //跳转到常规设置界面
                    Intent intent=new Intent(activity, ApSettingsActivity.class);
                    // ApSettingsActivity receives the AP serial as "apSN" and the parent's serial
                    // as "devSN".
                    intent.putExtra("apSN",apInfo.getApSn());
                    intent.putExtra("devSN",apInfo.getParentSn());
                    activity.startActivity(intent);
                }
            }
        });
    }

    static class ApViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageView tipIconView;
        ColorStateList defaultNameColors;

        public ApViewHolder(View convertView) {
            super(convertView);
            iconView = (ImageView) convertView.findViewById(R.id.iv_ap);
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            nameView = (TextView) convertView.findViewById(R.id.tv_ap);
            // The layout's original text colours are captured before any binding changes them, so
            // binding can restore them on a recycled holder.
            defaultNameColors = nameView.getTextColors();
            tipIconView = (ImageView) convertView.findViewById(R.id.iv_ap_tip_icon);
        }
    }
}
