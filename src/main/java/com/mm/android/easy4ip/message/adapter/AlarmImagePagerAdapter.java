/*
 * Shows a list of alarm image addresses as swipeable pages, each with an image, a progress bar and
 * a retry button. Addresses that start with "http" go through Universal Image Loader with memory
 * and disk caching and a decrypting downloader keyed from the device serial. Any other address is
 * treated as a local file path and loaded without those options. setUrls and refreshAdjacentPage
 * trigger notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so each refresh
 * rebuilds every live page.
 */
package com.mm.android.easy4ip.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.mm.android.qcw1000.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AlarmImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<String> urls; // 图片地址，http链接或本地文件路径
    private String deviceId;
    private String deviceSn;
    /**
     * Used only for remote loads; local loads call displayImage without options.
     */
    private DisplayImageOptions displayOptions;

    public AlarmImagePagerAdapter(Context context, String imageDevid, String imageDevSn) {
        inflater = LayoutInflater.from(context);
        urls = new ArrayList<>();
        deviceId = imageDevid;
        deviceSn = imageDevSn;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private void loadLocalImage(String url, ImageView image, final ProgressBar progressBar) {
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(url), image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The listener switches the page between three states: loading shows the image and spinner,
     * success hides the spinner, and failure or cancellation hides both and shows the retry
     * button. The refresh click listener calls this method again with the same views.
     */
    private void loadRemoteImage(final String url, final ImageView image, final ProgressBar progressBar, final ImageView refreshButton) {
        ImageLoader.getInstance().displayImage(url, image, displayOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                image.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                image.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                image.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        }, new ImageDecryptLoader(ImageDecryptLoader.getKey(deviceSn), deviceId, null));
    }

    /**
     * Rebuilds the pages when currentUrl sits at currentPage or at a direct neighbour. For
     * example, with urls [a, b, c], currentPage 2 and currentUrl b, index 1 matches and the pages
     * refresh. The single-page check comes before any neighbour lookup, so no index outside the
     * list is read. currentPage itself must be a valid index.
     */
    public void refreshAdjacentPage(int currentPage, String currentUrl) {
        if (urls.get(currentPage).equals(currentUrl))
            notifyDataSetChanged();
        else if (getCount() == 1)
            return;
        else if (currentPage == getCount() - 1) {
            // On the last page only the left neighbour exists.
            if (urls.get(currentPage - 1).equals(currentUrl))
                notifyDataSetChanged();
        } else if (currentPage == 0) {
            // On the first page only the right neighbour exists.
            if (urls.get(currentPage + 1).equals(currentUrl))
                notifyDataSetChanged();
        } else {
            if (urls.get(currentPage - 1).equals(currentUrl))
                notifyDataSetChanged();
            // If both neighbours match, notifyDataSetChanged runs twice.
            if (urls.get(currentPage + 1).equals(currentUrl))
                notifyDataSetChanged();
        }
    }

    public void setUrls(List<String> urls) {
        // The caller's list is kept as is, not copied, so later changes to it show up on the next
        // rebuild.
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and re-create every page on each notifyDataSetChanged, because
        // pages keep no reference to the position of their url.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        final String url = urls.get(position);
        View imageLayout = inflater.inflate(R.layout.message_image_playbck_item_layout, view, false);
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.message_image_playback_image);
        final ImageView refreshButton = (ImageView) imageLayout.findViewById(R.id.message_image_playback_refresh);
        final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.message_image_playback_pb);

        // Only remote addresses get a working retry button, which restarts the same remote load on
        // click.
        if (url.startsWith("http")) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadRemoteImage(url, imageView, progressBar, refreshButton);
                }
            });
            loadRemoteImage(url, imageView, progressBar, refreshButton);
        }
        else {
            // Local files have no retry, so the button stays hidden.
            refreshButton.setVisibility(View.GONE);
            loadLocalImage(url, imageView, progressBar);
        }

        // The inflated layout is both added to the pager and returned as the page key, which is
        // what isViewFromObject compares by identity.
        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
