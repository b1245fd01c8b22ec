/*
 * Holds the views of one device card in the home list, looked up once when the holder is created.
 * These are the cover pager with its left and right buttons, the name and share-state text, the
 * status icons, the AP list area with its scroll arrows and the collapse arrow. The fields are
 * package-private, so binding code in the same package reads and updates them directly.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.qcw1000.R;

public class DeviceCoverViewHolder extends RecyclerView.ViewHolder {

    RelativeLayout coverLayout;
    ViewPager coverPager;
    TextView nameText;
    TextView shareStateText;
    ImageView cloudIcon;
    ImageView wifiIcon;
    ImageView electricityIcon;
    ImageView associatedBellIcon;
    ImageView checkApIcon;
    ImageButton coverLeftButton;
    ImageButton coverRightButton;
    RelativeLayout apWholeLayout;
    RelativeLayout apListLayout;//整个ap列表
    RecyclerView apListView;
    RelativeLayout apLeftArrow;
    RelativeLayout apRightArrow;
    LinearLayout shrinkArrowLayout;
    ImageView shrinkArrowIcon;

    /**
     * Every lookup casts to a fixed view type, so the card layout must declare each of these ids
     * with a matching class, or construction throws.
     */
    public DeviceCoverViewHolder(View convertView) {
        super(convertView);

        coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover_rl);
        coverPager = (ViewPager) convertView.findViewById(R.id.cover_pager);
        nameText = (TextView) convertView.findViewById(R.id.device_name);
        shareStateText = (TextView) convertView.findViewById(R.id.device_share_state);
        cloudIcon = (ImageView) convertView.findViewById(R.id.cloud_img);
        wifiIcon = (ImageView) convertView.findViewById(R.id.wifi_img);
        electricityIcon = (ImageView) convertView.findViewById(R.id.electricity_img);
        associatedBellIcon = (ImageView) convertView.findViewById(R.id.associated_bell_img);
        checkApIcon = (ImageView) convertView.findViewById(R.id.check_ap_img);
        coverLeftButton = (ImageButton) convertView.findViewById(R.id.cover_left_btn);
        coverRightButton = (ImageButton) convertView.findViewById(R.id.cover_right_btn);
        apWholeLayout = (RelativeLayout) convertView.findViewById(R.id.ap_whole_rl);
        apListLayout = (RelativeLayout) convertView.findViewById(R.id.ap_list_rl);
        // Nested RecyclerView holding the AP tiles inside the card.
        apListView = (RecyclerView) convertView.findViewById(R.id.rv_ap_list_rv);
        apLeftArrow = (RelativeLayout) convertView.findViewById(R.id.iv_home_ap_left_arrow);
        apRightArrow = (RelativeLayout) convertView.findViewById(R.id.iv_home_ap_right_arrow);
        shrinkArrowLayout = (LinearLayout) convertView.findViewById(R.id.shrink_arrow_ll);
        shrinkArrowIcon = (ImageView) convertView.findViewById(R.id.shink_arrow_iv);
    }
}
