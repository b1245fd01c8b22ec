/*
 * Pages a single device's cover images in a ViewPager. Page 0 stands for the whole device, with
 * all of its channels, and page p > 0 stands for channel p - 1. Each page loads its cover through
 * Universal Image Loader from a local file or a remote URL and covers it with an offline or
 * subscription overlay. The alarm button on a page starts a CoverSnapTask, and the adapter
 * receives that task's result through the DeviceCoverListener callbacks. setImageLoader must be
 * called before the first page is instantiated, because instantiateItem uses the loader without a
 * null check.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.easy4ip.devices.homepage.task.CoverSnapTask;
import com.mm.android.easy4ip.devices.homepage.listener.DeviceCoverListener;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.easy4ip.share.views.RoundImageView;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.StorageUtils;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page count comes from items, while channel lookups use channels. Callers must keep items at
 * channel count + 1 for the position - 1 lookups to stay in range.
 */
class DeviceCoverPagerAdapter extends PagerAdapter implements DeviceCoverListener {

    private List<String> items;
    private LayoutInflater inflater;
    private Device device;
    private List<Channel> channels;
    private String coverDir;
    private Context context;
    /**
     * Local copy of the device-level cover, at <coverDir>/<SN>.jpg. It serves as a placeholder and
     * fallback while a remote cover loads.
     */
    private File coverFile;
    /**
     * Cover file for the first channel, used on page 0 of single-channel devices in local cover
     * mode. The constructor reads channels.get(0), so channels must be non-empty.
     */
    private File channelCoverFile;
    /**
     * Keyed by device serial, and this adapter serves one device, so it holds at most one running
     * snapshot task at a time.
     */
    private HashMap<String, CoverSnapTask> channelTasks;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    DeviceCoverPagerAdapter(Context context, Device device, List<Channel> channels, List<String> items) {
        this.items = items;
        this.context = context;
        this.device = device;
        this.channels = channels;

        inflater = LayoutInflater.from(context);
        coverDir = StorageUtils.getCoverDir();
        coverFile = new File(coverDir, this.device.getSN() + ".jpg");
        channelCoverFile = new File(coverDir, this.device.getSN() + "_" + this.channels.get(0).getNum() + ".jpg");
        channelTasks = new HashMap<>();
    }

    void setImageLoader(ImageLoader imageLoader, DisplayImageOptions options) {
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * notifyDataSetChanged rebuilds every page, because getItemPosition always returns
     * POSITION_NONE.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;

        notifyDataSetChanged();
    }

    @Override
    public void onSubscribeChanged(boolean bToOff) {
        if (bToOff) {
            Toast.makeText(context, context.getResources().getString(R.string.subscribe_off), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.subscribe_on), Toast.LENGTH_SHORT).show();
        }
        // The finished task is dropped, so the next alarm tap does not try to cancel it.
        if (channelTasks.containsKey(device.getSN())) {
            channelTasks.remove(device.getSN());
        }
    }

    @Override
    public void showErrorAndRefresh(int resourceId, int errorCode) {
        Toast.makeText(context, context.getResources().getString(resourceId) + "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
        String devSN = device.getSN();
        // The device and its channels are reloaded from the managers by serial. Pages then rebuild
        // with stored values instead of the optimistic toggle state shown on the alarm button.
        device = DeviceManager.getInstance().getDeviceBySN(devSN);
        setChannels(ChannelManager.getInstance().getChannels(devSN));
        if (channelTasks.containsKey(devSN)) {
            channelTasks.remove(devSN);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create every page on
        // notifyDataSetChanged, so each refresh re-runs instantiateItem.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.device_cover_item, container, false);
        final RoundImageView coverImage = (RoundImageView) view.findViewById(R.id.cover);
        final RoundImageView deviceOfflineBg = (RoundImageView) view.findViewById(R.id.device_offline_bg);
        final TextView tvOffline = (TextView) view.findViewById(R.id.device_offline);
        final ImageView alarmImg = (ImageView) view.findViewById(R.id.alarm_btn);
        // The channels the page represents: all of them for page 0, or just its own channel
        // otherwise. Preview and overlay decisions use this list.
        final List<Channel> list = new ArrayList<>();

        if (position == 0) {
            list.addAll(channels);
            // On page 0 the alarm button is shown only for single-channel devices that are not
            // shared. Channel pages show it whenever the device is not shared.
            if (device.getChannelCount() > 1) {
                alarmImg.setVisibility(View.GONE);
            } else {
                if (device.getIsShared() == 1) {
                    alarmImg.setVisibility(View.GONE);
                } else {
                    alarmImg.setVisibility(View.VISIBLE);
                }
            }
        } else {
            list.add(channels.get(position - 1));
            if (device.getIsShared() == 1) {
                alarmImg.setVisibility(View.GONE);
            } else {
                alarmImg.setVisibility(View.VISIBLE);
            }
        }

        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the cover do nothing while the device is offline. The offline overlay
                // below handles those taps instead.
                if (CommonHelper.isDeviceOnline(device))
                    openChannelPreview(position, list);
            }
        });

        Channel channel;
        // For multi-channel devices, page 0 leaves the alarm state unset, because that button is
        // hidden there. A single-channel device takes channel 0 on every page.
        if (channels.size() > 1) {
            if (position != 0) {
                channel = channels.get(position - 1);
                alarmImg.setSelected(CommonHelper.hasMotionAlarm(device, channel));
            }
        } else {
            channel = channels.get(0);
            alarmImg.setSelected(CommonHelper.hasMotionAlarm(device, channel));
        }

        alarmImg.setTag(Integer.valueOf(position));
        alarmImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The channel index follows the page mapping. With 3 channels, page 2 gives index
                // 1. With a single channel the page index is used directly, and G-type
                // single-channel devices are pinned to 0.
                int index;
                if (channels.size() > 1) {
                    index = position - 1;
                } else {
                    index = position;
                }
                if (CommonHelper.isDeviceTypeG(device)&&channels.size()==1){
                    index=0;
                }
                // Any snapshot task still running for this device is cancelled before a new one
                // starts, so only one toggle is in flight.
                if (channelTasks.containsKey(device.getSN())) {
                    CoverSnapTask task = channelTasks.get(device.getSN());
                    if (task != null) {
                        task.cancel();
                    }
                    channelTasks.remove(device.getSN());
                }
                // The button toggles at once. The task then receives the negation of the new
                // state, which is the state before the tap: a selected button becomes unselected
                // and passes true.
                view.setSelected(!view.isSelected());
                CoverSnapTask task = new CoverSnapTask(device, channels.get(index).getNum(), !view.isSelected(), channels, DeviceCoverPagerAdapter.this);
                task.start();
                channelTasks.put(device.getSN(), task);
            }
        });

        String url = "";

        String dirPath = coverDir;
        if (position != 0) {
            // The path is built by plain concatenation, so it points inside coverDir only when
            // coverDir ends with a separator. The memory-cache entry is evicted so a rewritten
            // file with the same name is read again.
            String path = dirPath + device.getSN() + "_" + channels.get(position - 1).getNum() + ".jpg";
            url = ImageDownloader.Scheme.FILE.wrap(path);
            MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
        } else {
            // In local cover mode a non-G single-channel device uses its channel cover file if one
            // exists. Otherwise url stays empty and the default background is shown below.
            if (device.getDevCoverMode() == AppConstant.COVER_MODE_LOCAL) {
                if (CommonHelper.isDeviceTypeG(device)){

                }else {
                    if (channels.size() == 1 && channelCoverFile.exists()) {
                        String path = dirPath + device.getSN() + "_" + channels.get(0).getNum() + ".jpg";
                        url = ImageDownloader.Scheme.FILE.wrap(path);
                    }
                }
            } else {
                // In remote mode the URL's memory-cache entry is evicted only when the device
                // flags that the cover must be downloaded again. Otherwise a cached copy may be
                // shown.
                if (!TextUtils.isEmpty(device.getDevCoverPath()) && device.getIsCoverNeedDown() == 1) {
                    url = device.getDevCoverPath();
                    MemoryCacheUtils.removeFromCache(url, imageLoader.getMemoryCache());
                } else {
                    url = device.getDevCoverPath();
                }
            }
        }

        if (!TextUtils.isEmpty(url)) {
            imageLoader.displayImage(url, coverImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // While a remote cover downloads, the local copy is shown if one exists.
                    if ((imageUri.startsWith("http://") || imageUri.startsWith("https://")) && coverFile.exists()) {
                        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        String frontStr = ImageDownloader.Scheme.FILE.wrap(coverFile.getPath());
                        if (!TextUtils.isEmpty(frontStr)) {
                            Bitmap bitmap = BitmapUtils.decodeFile(coverFile.getPath());
                            coverImage.setImageBitmap(bitmap);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed remote load falls back to the local copy. Without one, only page 0
                    // shows the default background.
                    if ((imageUri.startsWith("http://") || imageUri.startsWith("https://")) && coverFile.exists()) {
                        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        String frontStr = ImageDownloader.Scheme.FILE.wrap(coverFile.getPath());
                        if (!TextUtils.isEmpty(frontStr)) {
                            Bitmap bitmap = BitmapUtils.decodeFile(coverFile.getPath());
                            coverImage.setImageBitmap(bitmap);
                        }
                    } else {
                        if (position == 0) {
                            coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            coverImage.setImageResource(R.drawable.default_bg);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    if (imageUri.startsWith("http://") || imageUri.startsWith("https://")) {
                        // A downloaded remote cover is saved under the device serial and the
                        // download flag is cleared and stored, so later binds can use the cached
                        // copy. The file URL is then evicted from the memory cache so the
                        // placeholder path reads the new file.
                        CommonHelper.saveBitmapWithName(coverDir, device.getSN(), loadedImage);
                        device.setIsCoverNeedDown(0);
                        DeviceManager.getInstance().update(device);
                        if (coverFile.exists()) {
                            MemoryCacheUtils.removeFromCache(ImageDownloader.Scheme.FILE.wrap(coverFile.getPath()), imageLoader.getMemoryCache());
                        }
                    }
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                }
            });
        } else {

            if (position == 0) {
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
                coverImage.setImageResource(R.drawable.default_bg);
            } else {
                coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        //设备不在线
        if (CommonHelper.isDeviceOnline(device)) {
            if (needsSubscribeOverlay(position, device, list)) {
                showSubscribeOverlay(deviceOfflineBg, tvOffline, position, list);
            } else {
                deviceOfflineBg.setVisibility(View.GONE);
                tvOffline.setVisibility(View.GONE);
            }
        } else {
            deviceOfflineBg.setVisibility(View.VISIBLE);
            tvOffline.setVisibility(View.VISIBLE);
            deviceOfflineBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChannelPreview(position, list);
                }
            });
        }
        ((ViewPager) container).addView(view, 0);

        return view;
    }

    /**
     * True only for channel pages (position > 0) of platform-2 devices whose channel reports
     * offline. G-type devices are checked with isChannelOnline and others with
     * isChannelOnlineStatus.
     */
    private boolean needsSubscribeOverlay(int position, Device device, List<Channel> channelList) {
        return CommonHelper.isDevicePlatform2(device) && position > 0
                && channelList != null && channelList.size() > 0
                && (CommonHelper.isDeviceTypeG(device) ? !CommonHelper.isChannelOnline(device, channelList.get(0).getNum()) : !CommonHelper.isChannelOnlineStatus(device, channelList.get(0).getNum()));
    }

    private void showSubscribeOverlay(RoundImageView deviceOfflineBg, TextView tvOffline, final int position, final List<Channel> channelList) {
        deviceOfflineBg.setVisibility(View.VISIBLE);
        tvOffline.setVisibility(View.VISIBLE);
        deviceOfflineBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChannelPreview(position, channelList);
            }
        });
    }

    /**
     * On G-type devices page 0 opens the hub detail screen. Every other case opens the preview
     * with the page's channel list.
     */
    private void openChannelPreview(int position, List<Channel> channelList) {
        if (CommonHelper.isDeviceTypeG(device) && position == 0) {
            CommonHelper.gotoHubDetail(context, device, false);
        } else {
            CommonHelper.openPreview(context, device, channelList);
        }
    }

}
