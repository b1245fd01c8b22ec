/*
 * Binds each Device to one home_device_item row. Channels and accessories are queried by serial
 * from ChannelManager and ApInfoManager on every bind, so the adapter itself keeps only the Device
 * list. Each row gets a long press that opens the settings route, an accessory strip when the
 * device has accessories or the AGW ability, and a cover pager. The pager's first page is the
 * whole device, with one more page per channel only when there is more than one channel.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.easy4ip.devices.setting.view.ApListActivity;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: one row a device, with its cover pages (the whole device, then each channel when
 * it has several) and its name and share state.
 */
class HomeDeviceAdapter extends RecyclerView.Adapter<DeviceCoverViewHolder> {

    private final Activity activity;
    /**
     * The adapter's own list: setDevices replaces its contents, so later changes to a caller's
     * list do not reach the adapter.
     */
    private final List<Device> devices = new ArrayList<>();
    /**
     * One options object shared by all rows' pagers; it asks ImageLoader to keep loaded images in
     * its memory cache.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

    HomeDeviceAdapter(Activity activity) {
        this.activity = activity;
    }

    void setDevices(List<Device> list) {
        devices.clear();
        devices.addAll(list);
        // Redraws every row, since any device may have been added, removed or changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceCoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceCoverViewHolder(LayoutInflater.from(activity).inflate(R.layout.home_device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final DeviceCoverViewHolder holder, int position) {
        final Device device = devices.get(position);
        // A long press on the row opens the device's settings page.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ARouter.getInstance().build("/app/activity/SettingActivity")
                        .withString("devSN", device.getSN()).withInt("channelNum", -1).navigation(activity);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        List<Channel> channels = ChannelManager.getInstance().getChannels(device.getSN());
        holder.nameText.setText(device.getDeviceName());
        holder.shareStateText.setText(device.getIsShared() == 1 ? activity.getString(R.string.home_device_shared) : "");
        List<ApInfo> aps = ApInfoManager.getInstance().getApInfos(device.getSN());
        // This visibility follows only the stored accessories; the AGW check below can still show
        // the layout with just the add tile.
        holder.apWholeLayout.setVisibility(aps.isEmpty() ? View.GONE : View.VISIBLE);
        // A gateway's "check accessories" icon opens the list of its accessories.
        holder.checkApIcon.setVisibility(aps.isEmpty() ? View.GONE : View.VISIBLE);
        holder.checkApIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, ApListActivity.class).putExtra("devSN", device.getSN()));
            }
        });
        // A device that pairs accessories ends its grid with the add tile (adding one with this gateway).
        if (CommonHelper.hasAgwAbility(device)) {
            ApInfo addTile = new ApInfo();
            addTile.setAddApTag(true);
            // The add tile goes after the real accessories in the list ApInfoManager returned, so
            // that list must be modifiable; a gateway with two accessories shows three tiles.
            aps.add(addTile);
            holder.apWholeLayout.setVisibility(View.VISIBLE);
        }
        // With an empty list the strip keeps whatever adapter it had before, but its layout was
        // hidden above.
        if (!aps.isEmpty()) {
            ApListAdapter apAdapter = new ApListAdapter(aps, activity);
            apAdapter.setDevice(device);
            holder.apListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            holder.apListView.setAdapter(apAdapter);
        }
        // A device with no stored channels gets no cover pager, and the early return also skips
        // the arrow listeners.
        if (channels.isEmpty()) {
            holder.coverLayout.setVisibility(View.GONE);
            return;
        }
        holder.coverLayout.setVisibility(View.VISIBLE);
        List<String> pages = new ArrayList<>();
        pages.add(device.getSN());
        // Channel pages are added only with two or more channels. One channel gives just "SN".
        // Channels 0, 1 and 2 give four pages: "SN", "SN_0", "SN_1" and "SN_2".
        for (int i = 0; channels.size() > 1 && i < channels.size(); i++) {
            pages.add(device.getSN() + "_" + channels.get(i).getNum());
        }
        DeviceCoverPagerAdapter pagerAdapter = new DeviceCoverPagerAdapter(activity, device, channels, pages);
        pagerAdapter.setImageLoader(ImageLoader.getInstance(), options);
        holder.coverPager.setAdapter(pagerAdapter);
        // The arrows appear only with more than one page, which means two or more channels.
        int arrows = pages.size() > 1 ? View.VISIBLE : View.GONE;
        holder.coverLeftButton.setVisibility(arrows);
        holder.coverRightButton.setVisibility(arrows);
        holder.coverLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager one page back from its current item; the pager is read from the
                // holder at click time.
                holder.coverPager.setCurrentItem(holder.coverPager.getCurrentItem() - 1);
            }
        });
        holder.coverRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.coverPager.setCurrentItem(holder.coverPager.getCurrentItem() + 1);
            }
        });
    }
}
