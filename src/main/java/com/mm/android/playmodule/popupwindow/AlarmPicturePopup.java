/*
 * Shows alarm-message pictures in a popup, either as a swipeable pager over a message list or as
 * one standalone image, and lets the user save or share the picture on screen. Every picture is
 * fetched through Universal Image Loader with an ImageDecryptLoader built from the current
 * password. A decrypt error on the visible page sets loadFailed and shows the lock icon, and
 * tapping that icon opens a PasswordDialog whose onConfirm reloads the page with the typed
 * password. Each page that gets selected has its message id recorded, and these ids are marked
 * read when the popup is dismissed. The dismiss callback then receives the current message, the
 * failure flag and, if a password was verified, that password. setActivity must be called before
 * any load, save or dialog, because those paths post to and start from the stored activity.
 */
package com.mm.android.playmodule.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.popup.BasePopupWindow;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.mobilecommon.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.utils.FileNameUtils;
import com.mm.android.playmodule.utils.ImageDecryptLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlarmPicturePopup extends BasePopupWindow implements ViewPager.OnPageChangeListener, PopupWindow.OnDismissListener, PasswordDialog.PasswordCallback {

    /**
     * Receives the result of a plain save. shareOrDownload does nothing unless it is set, and on a
     * share it is told only of failure.
     */
    SaveCallback callback;
    /**
     * Built once by getDisplayOptions and shared by every load, so the placeholder and caching
     * settings stay the same on all pages.
     */
    DisplayImageOptions imageOptions;
    private Context context;
    private JazzyViewPager pager;
    private PhotoView photoView;
    private View contentView;
    private ImagePagerAdapter pagerAdapter;
    private PhotoViewAttacher photoViewAttacher;
    private Activity activity;
    private ImageView saveButton;
    private ImageView downloadButton;
    private PopupListener popupListener;
    private static final String EMPTY = "";
    /**
     * Used as a set of message ids, with each key mapped to itself. Turning to the same page twice
     * adds no new entry. The keys are reported as read in dismiss.
     */
    private HashMap<Long, Long> selectedIds = new HashMap<Long, Long>();

    private ImageView lockedIcon;
    /**
     * True while the visible picture could not be decrypted. It blocks save and share, lets the
     * lock icon open the password dialog, and is passed to the dismiss callback.
     */
    private boolean loadFailed = false;
    DismissCallback dismissCallback;
    /**
     * Password given to every ImageDecryptLoader. It starts from setPassword and is replaced by a
     * dialog password once that password decrypts the image.
     */
    private String password;
    /**
     * 声明密码框
     */
    private PasswordDialog passwordDialog;
    /**
     * Set only when a password entered in the dialog decrypts an image. It decides whether
     * onDismiss passes the password on or passes "".
     */
    private boolean passwordVerified = false;

    /**
     * Stores only the activity; the fragment manager argument is not kept. The activity is needed
     * for UI-thread posts, toasts, the share chooser and the dialog's fragment manager.
     */
    public void setActivity(FragmentManager fragmentManager, Activity activity) {
        this.activity = activity;
    }

    /**
     * A non-empty value puts getPicUrl and getDeviceIdAt into single-image mode, where they ignore
     * messageList.
     */
    private String singleImageUrl;  //单个图片的Url
    private String singleDeviceId;  //设备Id
    private UniAlarmMessageInfo alarmInfo;
    /**
     * Backs the pager adapter. The show methods append to it, so entries from an earlier call stay
     * in the list.
     */
    private List<UniAlarmMessageInfo> messageList = new ArrayList<UniAlarmMessageInfo>();

    /**
     * In the shown code only onDismissed is called, from onDismiss.
     */
    public interface PopupListener {
        void onShown();

        void onDismissed();
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.callback = saveCallback;
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Set this before any show method, because loads capture the password when they start.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The name is the path, then a timestamp down to milliseconds, then the device id and the
     * channel id separated by underscores. After that come the channel id again, a number and a
     * shorter timestamp, then ".jpg". The number is getYear() minus 115 plus one, zero-padded to
     * at least two digits by %02d. The full path string is also passed to FileNameUtils.createFile
     * before it is returned.
     */
    private String buildImageFileName(String path, String deviceId, String channelId) {
        Date date = new Date();
        SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SimpleDateFormat df2 = new SimpleDateFormat("MMddHHmmss");
        String num = String.format("%02d", date.getYear() - 115 + 1);
        StringBuilder sb = new StringBuilder();
        sb.append(path).append(df1.format(date)).append("_").append(
                deviceId).append("_").append(channelId).append("_").append(channelId).append(num).append(df2.format(date))
                .append(".jpg");
        FileNameUtils.createFile((File) null, sb.toString());
        return sb.toString();
    }

    /**
     * The file name is chosen and returned at once, while the download and decryption run on
     * TaskExecutor. The caller gets a path that may not hold a file yet.
     */
    private String saveImage(final String imageUrl, final String deviceId, final boolean share, final SaveCallback callback) {

        // A share goes to the share-image directory and a save goes to the save-image directory.
        // The channel part of the name is always "L".
        final String fileName = buildImageFileName(share ? AppEnvironment.getStorageConfig().getShareImagePath() : AppEnvironment.getStorageConfig().getSaveImagePath(), deviceId, "L");
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decryption uses the current password field and the device id, so a failed
                    // download also covers a wrong password.
                    UriUtils.downloadFile(imageUrl, fileName, new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), deviceId));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // After a successful share, the chooser opens and the save callback is
                            // not called. After a successful save, only the callback is told.
                            if (share) {
                                try {
                                    shareImage(fileName);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure is reported on the UI thread. Then the partly written file is
                    // deleted from this background thread, so no broken image is left behind.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    });
                    UriUtils.deleteFile(fileName);
                }
            }
        });

        return fileName;
    }

    /**
     * The first argument is the message on screen when the popup closed, and the second says
     * whether decoding failed. The third is a verified password or an empty string.
     */
    public interface DismissCallback<T> {
        public void onPopupDismissed(T extra, boolean isDecodeFailed, String password);
    }

    public interface SaveCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Builds the views once from the layout. Focusable with outside touch and a background
     * drawable lets taps outside the popup close it, and that close runs onDismiss through this
     * class.
     */
    public AlarmPicturePopup(Context activity, int width, int height) {
        super(width, height);
        this.context = activity;
        contentView = LayoutInflater.from(activity).inflate(PlayModuleResources.layout.play_module_activity_record_pic_view, null);
        setContentView(contentView);
        initViews(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(this);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Same as the three-argument constructor but also keeps a listener that onDismiss notifies.
     */
    public AlarmPicturePopup(Context activity, int width, int height, PopupListener popupListener) {
        this(activity, width, height);
        this.popupListener = popupListener;
    }

    /**
     * 选择的图片的Id都放进selectedIds
     *
     * @return 选择的图片Id 的集合
     */
    private List<Long> collectSelectedIds() {
        List<Long> ids = null;
        // Ids are collected when at least one page has been selected. With no entry this returns
        // null and nothing is reported.
        if (selectedIds != null && selectedIds.size() > 0) {
            ids = new ArrayList<Long>();
            for (Long key : selectedIds.keySet()) {
                ids.add(key);
            }
        }
        return ids;
    }

    /**
     * 显示密码框
     */
    private void showPasswordDialog(int position) {
        // The dialog is created once and reused until a successful decrypt or dismiss sets the
        // field to null. The state check stops a second show while a transaction is still pending.
        if (passwordDialog == null) {
            passwordDialog = new PasswordDialog(this,
                    PlayModuleResources.string.play_module_dev_encryption_modify_title,
                    PlayModuleResources.string.play_module_dev_encryption_modify_content, position);
        }
        if (passwordDialog.isAdded() || passwordDialog.isVisible()
                || passwordDialog.isRemoving())
            return;
        // The request code is the page position, and the dialog passes it back to onConfirm so the
        // right page is decrypted.
        passwordDialog.setRequestCode(position);
        // The cast requires the activity from setActivity to be a BaseFragmentActivity.
        passwordDialog.show(((BaseFragmentActivity) activity).getSupportFragmentManager(),
                passwordDialog.getClass().getName());
    }

    /**
     * 加载指定位置的图片
     */
    private void loadPhoto(final int position, final PhotoView photoView) {
        // Reloads a page when it is selected, so its decrypt result can set the lock state now
        // that it is the current item. An empty URL makes the loader show the empty-URI
        // placeholder.
        String imageUrl = getPicUrl(position);
        if (TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(null, new ImageViewAware(photoView, false), getDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage(
                    imageUrl,
                    new ImageViewAware(photoView, false),
                    getDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            photoView.setImageBitmap(loadedImage);
                            photoView.setTag("IMAGE_LOADING_COMPLETE");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            photoView.setImageResource(PlayModuleResources.drawable.play_module_common_defaultcover_big);
                        }
                    },
                    new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), messageList.get(position).getDeviceId(),
                            new ImageDecryptLoader.DecryptCallback() {
                                @Override
                                public void onError(int errorCode) {
                                    // Neighbouring pages load at the same time, so only a result
                                    // for the page on screen may change loadFailed or the lock
                                    // icon. The loader callback may arrive off the main thread, so
                                    // the icon change is posted to the UI thread.
                                    if (position == pager.getCurrentItem()) {
                                        LogUtils.debug("", "onError" + errorCode);
                                        loadFailed = true;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lockedIcon.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSuccess(String devicePassword) {
                                    if (position == pager.getCurrentItem()) {
                                        LogUtils.debug("", "onSuccess");
                                        loadFailed = false;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lockedIcon.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            }));
        }
    }

    /**
     * Connects the pager, standalone photo view, lock icon and action buttons. Both image views
     * close the popup when tapped.
     */
    private void initViews(View v) {
        pager = (JazzyViewPager) v.findViewById(PlayModuleResources.id.img_pager);
        pager.setOnPageChangeListener(this);
        pager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        pagerAdapter = new ImagePagerAdapter();
        photoView = (PhotoView) v.findViewById(PlayModuleResources.id.photo_view);
        lockedIcon = (ImageView) v.findViewById(PlayModuleResources.id.iv_locked_state);
        lockedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当被单击的图片加密解密失败的时候，弹出密码框
                if (!ViewUtils.isFastClick() && loadFailed) {
                    showPasswordDialog(pager.getCurrentItem());
                }
            }
        });
        photoViewAttacher = new PhotoViewAttacher(photoView);
        photoViewAttacher.setOnPhotoTapListener(new PhotoTapListener());
        saveButton = (ImageView) v.findViewById(PlayModuleResources.id.tv_save);
        downloadButton = (ImageView) v.findViewById(PlayModuleResources.id.tv_download);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The save button runs the share path (true) and the download button runs the
                // plain save path (false).
                if (!ViewUtils.isFastClick()) {
                    shareOrDownload(true);
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ViewUtils.isFastClick()) {
                    shareOrDownload(false);
                }
            }
        });

    }

    /**
     * 加载图片
     *
     * @param imageUrl
     * @param con
     */
    private void loadDecodedImage(String imageUrl, final String imagePassword, final String deviceId, final PhotoView con, final int position) {
        // Loads one picture with a password typed in the dialog rather than the stored one. The
        // stored password changes only if this decryption succeeds.
        ImageLoader.getInstance().displayImage(
                imageUrl,
                new ImageViewAware(con, false),
                getDisplayOptions(),
                new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        con.setImageBitmap(loadedImage);
                        con.setTag("IMAGE_LOADING_COMPLETE");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        con.setImageResource(PlayModuleResources.drawable.play_module_common_defaultcover_big);
                    }
                },
                new ImageDecryptLoader(ImageDecryptLoader.encodePassword(imagePassword), deviceId,
                        new ImageDecryptLoader.DecryptCallback() {
                            @Override
                            public void onError(int errorCode) {
                                // A null pager counts as the current page, so the result still
                                // updates the dialog and the icon.
                                if (pager == null || position == pager.getCurrentItem()) {
                                    loadFailed = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // While the dialog is open, a failed decrypt shows the
                                            // short password-error message inside it, and the lock
                                            // icon stays visible.
                                            if (passwordDialog != null && passwordDialog.isVisible())
                                                passwordDialog.showError(PlayModuleResources.string.play_module_common_password_error_short);
                                            lockedIcon.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSuccess(String devicePassword) {
                                if (pager == null || position == pager.getCurrentItem()) {
                                    // When the decrypted password differs from the device id, it
                                    // is saved as the device's cloud password.
                                    if (!devicePassword.equals(deviceId)) {
                                        AppEnvironment.passwordService().setCloudPassword(deviceId, devicePassword);
                                    }
                                    // Keeps the accepted password, so pages loaded later and saves
                                    // use it. It also marks the password as verified for the
                                    // dismiss callback.
                                    password = imagePassword;
                                    loadFailed = false;
                                    passwordVerified = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockedIcon.setVisibility(View.GONE);
                                            if (passwordDialog != null && passwordDialog.isVisible()) {
                                                passwordDialog.hideKeyboard();
                                                passwordDialog.showSuccessTip();
                                                passwordDialog.dismiss();
                                                // Clears the reference so the next failure builds a
                                                // new dialog.
                                                passwordDialog = null;
                                            }
                                        }
                                    });
                                }
                            }
                        }));
    }

    /**
     * A picture that could not be decrypted cannot be saved, and the user is told to decode first.
     * Without a save callback nothing happens at all.
     */
    private void shareOrDownload(final boolean isShare) {
        if (loadFailed && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null)
                        Toast.makeText(activity, activity.getString(PlayModuleResources.string.play_module_alarm_image_decode_first),
                                Toast.LENGTH_SHORT).show();
                }
            });
        } else if (callback != null) {
            // With no pager the first entry is used.
            int index = 0;
            if (pager != null) {
                index = pager.getCurrentItem();
            }
            // The list is used only when it holds the current index, preferring the first
            // full-size URL over the thumbnail. Otherwise, as with an empty list in single-image
            // mode, the standalone URL and device id are used.
            if (messageList != null && messageList.size() > index) {
                UniAlarmMessageInfo info = messageList.get(index);
                if (info.getPicurlArray() != null && info.getPicurlArray().size() > 0) {
                    saveImage(info.getPicurlArray().get(0), info.getDeviceId(), isShare, callback);
                } else {
                    saveImage(info.getThumbUrl(), info.getDeviceId(), isShare, callback);
                }
            } else {
                saveImage(singleImageUrl, singleDeviceId, isShare, callback);
            }
        }
    }

    /**
     * RGB_565 halves memory per pixel compared with ARGB_8888. The same default cover is shown for
     * empty, loading and failed images, and results are cached in memory and on disk.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(PlayModuleResources.drawable.play_module_common_defaultcover_big)
                    .showImageOnLoading(PlayModuleResources.drawable.play_module_common_defaultcover_big)
                    .showImageOnFail(PlayModuleResources.drawable.play_module_common_defaultcover_big)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return imageOptions;
    }

    /**
     * 获取指定位置图片对应的设备Id
     *
     * @param position 图片的位置
     */
    private String getDeviceIdAt(int position) {
        String deviceId = null;
        // A non-empty singleDeviceId always wins over the list. Otherwise the device id comes from
        // the entry at position.
        if (TextUtils.isEmpty(singleDeviceId)) {
            if (messageList != null && messageList.get(position) != null) {
                deviceId = messageList.get(position).getDeviceId();
            }
        } else {
            deviceId = singleDeviceId;
        }
        return deviceId;
    }

    /**
     * Needs both messageList and pager to be non-null, which the constructor and the field
     * initializer provide.
     */
    private void shareImage(String path) throws Exception {
        if (messageList != null && pager != null) {
            Intent shareInt = new Intent(Intent.ACTION_SEND);
            // The raw file path becomes a file URI, which UriUtils.getShareUri turns into a form
            // another app can receive.
            Uri uri = Uri.parse("file://" + path);
            uri = UriUtils.getShareUri(activity, uri);
            shareInt.putExtra(Intent.EXTRA_STREAM, uri);
            shareInt.setType("image/*");
            activity.startActivity(Intent.createChooser(shareInt, activity.getString(PlayModuleResources.string.play_module_common_share)));
        }
    }

    /**
     * 获取指定位置的图片链接
     */
    private String getPicUrl(int position) {
        String imageUrl = null;
        // Same choice as shareOrDownload. The first full-size URL is used, or the thumbnail if the
        // URL array is empty.
        if (TextUtils.isEmpty(singleImageUrl)) {
            if (messageList != null && messageList.get(position) != null) {
                imageUrl = messageList.get(position).getPicurlArray().size() == 0 ?
                        messageList.get(position).getThumbUrl() : messageList.get(position).getPicurlArray().get(0);
            }
        } else {
            imageUrl = singleImageUrl;
        }
        return imageUrl;
    }

    /**
     * 存储选中的图片Id
     */
    private void reportSelectedIds() {
        // A null result means no page was ever selected, so no request is sent.
        List<Long> selectedIds = collectSelectedIds();
        if (selectedIds != null) {
            // The ids are sent with the ordinal of the Channel child type as the category.
            AppEnvironment.getMessageService().markRead(UniChannelLatestMessageInfo.ChildType.Channel.ordinal(), selectedIds);
        }
    }

    @Override
    public void onConfirm(int position, String imagePassword) {
        // Called by PasswordDialog when the user confirms. The position is the request code set in
        // showPasswordDialog.
        passwordDialog.showLoading();
        AppEnvironment.getStatistics().onEvent(activity, "mine_settings_messagePush_sound_type", "mine_settings_messagePush_sound_type");
        String imageUrl = getPicUrl(position);
        String deviceId = getDeviceIdAt(position);
        // Prefers the page view the pager stored for this position. It falls back to the
        // standalone photo view, which covers single-image mode.
        PhotoView imgCon = (PhotoView) pager.findViewFromObject(position);
        if (imgCon != null) {
            loadDecodedImage(imageUrl, imagePassword, deviceId, imgCon, position);
        } else {
            loadDecodedImage(imageUrl, imagePassword, deviceId, photoView, position);
        }
    }

    @Override
    public void onCancel2() {
        passwordDialog.dismiss();
    }


    /**
     * Creates one PhotoView per message. Each view is registered with the JazzyViewPager by
     * position, so findViewFromObject can return it later.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // JazzyViewPager may wrap a page in an OutlineContainer, so the wrapped child is
            // compared with the object.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            LogUtils.debug("", "destroyItem");
            container.removeView((View) object);
            // Clears the position's entry so findViewFromObject does not return a removed view.
            pager.setObjectForPosition(null, position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtils.debug("", "instantiateItem");
            // The first load uses the stored password, and only the current page may change the
            // lock state. Other pages are reloaded through loadPhoto when they get selected.
            final PhotoView imgCon = new PhotoView(context);
            imgCon.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    AlarmPicturePopup.this.dismiss();
                }
            });
            String imageUrl = getPicUrl(position);
            if (TextUtils.isEmpty(imageUrl)) {
                ImageLoader.getInstance().displayImage(null, new ImageViewAware(imgCon, false), getDisplayOptions());
            } else {
                ImageLoader.getInstance().displayImage(
                        imageUrl,
                        new ImageViewAware(imgCon, false),
                        getDisplayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imgCon.setImageBitmap(loadedImage);
                                imgCon.setTag("IMAGE_LOADING_COMPLETE");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imgCon.setImageResource(PlayModuleResources.drawable.play_module_common_defaultcover_big);
                            }
                        },
                        new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), messageList.get(position).getDeviceId(),
                                new ImageDecryptLoader.DecryptCallback() {
                                    @Override
                                    public void onError(int errorCode) {
                                        if (position == pager.getCurrentItem()) {
                                            LogUtils.debug("", "onError" + errorCode);
                                            loadFailed = true;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lockedIcon.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String devicePassword) {
                                        if (position == pager.getCurrentItem()) {
                                            LogUtils.debug("", "onSuccess");
                                            loadFailed = false;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lockedIcon.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }));
            }
            ((JazzyViewPager) container).addView(imgCon, 0);
            // Recorded after adding, so onConfirm and onPageSelected can find this view by
            // position.
            pager.setObjectForPosition(imgCon, position);
            return imgCon;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Records the message as viewed and clears the lock state from the previous page. It then
        // reloads the picture, so this page's decrypt result sets the icon again.
        UniAlarmMessageInfo info = messageList.get(i);
        if (info != null) {
            selectedIds.put(info.getId(), info.getId());
            this.alarmInfo = info;
        }
        // Starts the new page as decodable. The reload sets loadFailed again if decryption fails.
        this.loadFailed = false;
        lockedIcon.setVisibility(View.GONE);
        View view = pager.findViewFromObject(i);
        if (view instanceof PhotoView) {
            if (view != null) {
                loadPhoto(i, (PhotoView) view);
            } else {
                loadPhoto(i, photoView);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Appends the list cached by MessageProvider and opens the pager on the entry whose id
     * matches. If several match, the last index found wins: ids at indexes 2 and 5 give position
     * 5. With no match it opens at 0.
     */
    public void showAlarm(UniAlarmMessageInfo info) {
        this.alarmInfo = info;
        ArrayList<UniAlarmMessageInfo> uniAlarmMessageInfoList = (ArrayList<UniAlarmMessageInfo>) com.mm.android.messagemodule.provider.MessageProvider.getInstance().getAlarmMessageList();
        if (uniAlarmMessageInfoList != null) {
            messageList.addAll(uniAlarmMessageInfoList);
        }
        int position = -1;
        for (UniAlarmMessageInfo item : messageList) {
            if (item.getId() == alarmInfo.getId()) {
                position = messageList.indexOf(item);
            }
        }

        // A new adapter is set so the pager sees the grown list.
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        if (position == -1) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(position);
        }

        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Appends the given list and looks up the start page with indexOf, which compares with equals.
     * A message not found in the list opens the first page.
     */
    public void showAlarmList(ArrayList<UniAlarmMessageInfo> dataList, UniAlarmMessageInfo uniAlarmMessageInfo) {
        this.alarmInfo = uniAlarmMessageInfo;
        this.messageList.addAll(dataList);
        int position = messageList.indexOf(alarmInfo);
        pagerAdapter = new ImagePagerAdapter();
        pager.setAdapter(pagerAdapter);
        if (position == -1) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(position);
        }
        pager.setVisibility(View.VISIBLE);
    }

    /**
     * Single-image mode hides the pager and shows the standalone view. Decrypt results here ignore
     * page positions. An empty URL shows the default cover and starts no load.
     */
    public void showSingleImage(String imageUrl, String deviceId) {
        this.singleImageUrl = imageUrl;
        this.singleDeviceId = deviceId;
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(
                    imageUrl,
                    new ImageViewAware(photoView, false),
                    getDisplayOptions(),
                    new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), deviceId,
                            new ImageDecryptLoader.DecryptCallback() {
                                @Override
                                public void onError(int errorCode) {
                                    LogUtils.debug("", "onError" + errorCode);
                                    loadFailed = true;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockedIcon.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(String devicePassword) {
                                    LogUtils.debug("", "onSuccess");
                                    loadFailed = false;
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockedIcon.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }));
        } else {
            photoView.setImageResource(PlayModuleResources.drawable.play_module_common_defaultcover_big);
        }
        photoView.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float v, float v2) {
            AlarmPicturePopup.this.dismiss();
        }
    }

    /**
     * 在dismiss前将数据存储好
     */
    @Override
    public void dismiss() {
        // Closes a pending dialog without waiting for saved state, then marks viewed messages read
        // before the popup closes. This order means the ids are sent before onDismiss runs.
        if (passwordDialog != null) {
            passwordDialog.dismissAllowingStateLoss();
            passwordDialog = null;
        }
        reportSelectedIds();
        super.dismiss();
    }

    @Override
    public void onDismiss() {
        // Runs after every close, from this dismiss or from an outside touch. Only a verified
        // password is passed on. An unverified one is replaced by "", so a password set by
        // setPassword is never echoed back.
        if (dismissCallback != null) {
            UniAlarmMessageInfo info = null;
            if (messageList != null && messageList.size() != 0) {
                // The message under the pager's current item is reported. With an empty list the
                // callback gets null.
                info = messageList.get(pager.getCurrentItem());
            }
            dismissCallback.onPopupDismissed(info, loadFailed, passwordVerified ? password : "");
        }
        // Both flags are reset so a later showing starts from a clean decrypt state.
        passwordVerified = false;
        loadFailed = false;
        if (popupListener != null) {
            popupListener.onDismissed();
        }
    }
}
