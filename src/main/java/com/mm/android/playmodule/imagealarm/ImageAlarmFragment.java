/*
 * Shows alarm pictures that may be encrypted, either in a swipeable pager (one page per URL) or in
 * a single zoomable view, and lets the user unlock, save, share or open a menu for them. onCreate
 * reads the argument bundle into fields, and onCreateView builds the views and calls
 * refreshImages, which picks pager or single mode. Every image load goes through ImageLoader with
 * an ImageDecryptLoader built from cloudPassword and the device serial. Its callbacks set
 * loadFailed and the lock icon, and these in turn gate saving and password entry. A password typed
 * by the user reaches onConfirm and then loadEncryptedPhoto, which keeps the accepted password in
 * cloudPassword for later loads and downloads.
 */
package com.mm.android.playmodule.imagealarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.mobilecommon.utils.UriUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.mm.android.mobilecommon.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.dialog.TipDialog;
import com.mm.android.playmodule.popupwindow.AlarmPicturePopup;
import com.mm.android.playmodule.popupwindow.LCSharePopupWindow;
import com.mm.android.playmodule.task.ImageTaskHolder;
import com.mm.android.playmodule.utils.DayNightHelper;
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

/**
 * 图片报警
 */

public class ImageAlarmFragment extends BaseFragment implements ViewPager.OnPageChangeListener, PasswordDialog.PasswordCallback {

    /**
     * Message being shown, read from the bundle's "MESSAGE_INFO" key and replaced when the
     * more-menu popup switches to another picture message; its name titles the screen and its id
     * is marked read when the view is destroyed.
     */
    private UniAlarmMessageInfo alarmInfo;
    private JazzyViewPager imagePager;
    /**
     * Page URLs taken from alarmInfo.getPicurlArray(); pager mode is used only when this is
     * non-empty and messageSwitchSupported is true.
     */
    private List<String> picUrls;

    private String deviceSnCode;
    /**
     * When non-empty, getPicUrl returns this URL for every position, ahead of picUrls and the
     * thumbnail.
     */
    private String singleImageUrl;

    private PhotoView photoView;

    private ImageAdapter pagerAdapter;
    private TextView pageIndexView;
    private ImageView saveButton;
    private ImageView downloadButton;
    /**
     * Receives success or failure of saveImage downloads; set through setResultListener, and while
     * it is null the save and download buttons do nothing.
     */
    private AlarmPicturePopup.SaveCallback downloadCallback;
    /**
     * Gets the popup's dismiss result when the user picks a message this screen does not handle
     * itself.
     */
    AlarmPicturePopup.DismissCallback<UniAlarmMessageInfo> resultListener;
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Told onShown in onCreate and onDismissed in onDestroyView, so it must be set before the
     * fragment is created to see the first call.
     */
    private AlarmPicturePopup.PopupListener lifecycleListener;

    private View rootView;
    /**
     * Password handed to ImageDecryptLoader.encodePassword for every decrypting load and download;
     * updated when a typed password decrypts or the popup reports one.
     */
    private String cloudPassword;
    private ImageView lockIcon;
    /**
     * Set by decrypt callbacks for the current page; while true, saveImage refuses with a toast
     * and tapping the lock icon asks for a password.
     */
    private boolean loadFailed = false;
    private ImageView moreButton;
    /**
     * From "IS_MESSAGE_SWITCH_SUPPORT"; chooses pager mode in refreshImages, showAlarm versus
     * showSingleImage in the menu popup, and whether the guide tip may appear.
     */
    private boolean messageSwitchSupported = false;
    private ImageTaskHolder imageTaskHolder;
    private LCSharePopupWindow sharePopupWindow;


    /**
     * Arguments are read later by onCreate through loadArguments, so the bundle keys used there
     * must be present here.
     */
    public static ImageAlarmFragment newInstance(Bundle param) {
        ImageAlarmFragment imageAlarmFragment = new ImageAlarmFragment();
        imageAlarmFragment.setArguments(param);
        return imageAlarmFragment;
    }

    /**
     * Builds the path as directory, a timestamp to milliseconds, the serial, the type letter
     * twice, a two-digit index and a month-to-second stamp, ending in ".jpg". It also asks
     * FileNameUtils to create that file before the path is returned.
     */
    private String buildImageFileName(String siteDir, String sn, String type) {
        Date time = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMddHHmmss");
        // getYear() counts years from 1900; this subtracts a fixed offset, adds one and zero-pads
        // to two digits.
        String index = String.format("%02d", time.getYear() - 115 + 1);
        StringBuilder builder = new StringBuilder();
        builder.append(siteDir).append(dateFormat.format(time))
                .append("_")
                .append(sn)
                .append("_")
                .append(type)
                .append("_")
                .append(type)
                .append(index)
                .append(dateFormat2.format(time))
                .append(".jpg");
        FileNameUtils.createFile((File) null, builder.toString());
        return builder.toString();
    }


    /**
     * When save is true the file goes to the share folder and is then offered through a share
     * chooser; when false it goes to the save folder and only callback.onSuccess is reported. The
     * path is built and returned at once while the download runs on TaskExecutor, so the file may
     * not exist yet when the caller gets the path.
     */
    private String downloadImage(final String url, final String sn, final boolean save, final AlarmPicturePopup.SaveCallback callback) {
        final String parent;
        if (save) {
            parent = AppEnvironment.getStorageConfig().getShareImagePath();
        } else {
            parent = AppEnvironment.getStorageConfig().getSaveImagePath();
        }
        final String fileName = buildImageFileName(parent, sn, "L");
            // The decrypting download blocks, so it runs off the UI thread; results are posted
            // back with runOnUiThread because the callback and sharing touch the UI.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the same password encoding and serial as the display loads, so a
                        // picture that displayed decrypted downloads decrypted too.
                        UriUtils.downloadFile(url, fileName, new ImageDecryptLoader(ImageDecryptLoader.encodePassword(cloudPassword), sn));
                        // The fragment may have been detached while downloading; without an
                        // activity no result is reported.
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (save) {
                                    try {
                                        shareImageFile(fileName);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (callback != null)
                                            callback.onFailure();
                                    }
                                } else {
                                    if (callback != null)
                                        callback.onSuccess();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null)
                                    callback.onFailure();
                            }
                        });
                        // A failed download deletes the partly written file so the folder keeps
                        // only complete images.
                        UriUtils.deleteFile(fileName);
                    }
                }
            });
        return fileName;
    }

    /**
     * Passes this fragment and the page position on; onConfirm later treats its requestCode as
     * that same page position. Nothing happens once the fragment is detached.
     */
    private void showPasswordDialog(int position) {
        if (isActive()) {
            DayNightHelper.requestStoragePermission(getActivity(), this, position, false);
        }
    }

    /**
     * Reloads one page's picture into the given view. An empty URL shows the default cover through
     * the display options.
     */
    private void loadPhoto(final int position, final PhotoView view) {
        String itemUrl = getPicUrl(position);
        if (TextUtils.isEmpty(itemUrl)) {
            ImageLoader.getInstance().displayImage(null, new ImageViewAware(view, false), getDisplayOptions());
        } else {
            ImageLoader.getInstance().displayImage(itemUrl,
                    new ImageViewAware(view, false), getDisplayOptions(),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view1, Bitmap loadedImage) {
                            // The tag marks the view as holding a real decoded picture rather than
                            // the placeholder.
                            view.setImageBitmap(loadedImage);
                            view.setTag("IMAGE_LOADING_COMPLETE");
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view1, FailReason failReason) {
                            view.setImageResource(R.drawable.play_module_common_defaultcover_big);
                        }
                    },
                    new ImageDecryptLoader(ImageDecryptLoader.encodePassword(cloudPassword), deviceSnCode, new ImageDecryptLoader.DecryptCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // Pages next to the current one load too, so only the page in view may
                            // change loadFailed and the lock icon; otherwise a neighbour's result
                            // would hide or show the lock for the wrong picture.
                            if (position == imagePager.getCurrentItem()) {
                                LogUtils.d("", "onError" + errorCode);
                                loadFailed = true;
                                if (isActive())
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockIcon.setVisibility(View.VISIBLE);
                                        }
                                    });
                            }
                        }

                        @Override
                        public void onSuccess(String password) {
                            if (position == imagePager.getCurrentItem()) {
                                LogUtils.d("", "onSuccess");
                                loadFailed = false;
                                if (isActive())
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lockIcon.setVisibility(View.GONE);
                                        }
                                    });
                            }
                        }
                    })
            );
        }
    }

    /**
     * Finds and wires every view. It must run before refreshImages, which it calls last, because
     * showing images needs imagePager, photoView and lockIcon to be set.
     */
    private void initViews(View root) {
        imagePager = (JazzyViewPager) root.findViewById(R.id.img_pager);
        imagePager.setOnPageChangeListener(this);
        imagePager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
        moreButton = (ImageView) root.findViewById(R.id.tv_more);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters repeated taps so a double tap does not open two menus.
                if (!com.mm.android.mobilecommon.utils.ViewUtils.isFastClick())
                    showMoreMenu();
            }
        });
        pagerAdapter = new ImageAdapter();
        photoView = (PhotoView) root.findViewById(R.id.photo_view);
        lockIcon = (ImageView) root.findViewById(R.id.iv_locked_state);
        lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!com.mm.android.mobilecommon.utils.ViewUtils.isFastClick()) {
                    // The lock is only clickable in effect after a failed decrypt; the current
                    // page index becomes the password request code.
                    if (loadFailed) {
                        showPasswordDialog(imagePager.getCurrentItem());
                    }
                }
            }
        });
        photoViewAttacher = new PhotoViewAttacher(photoView);
        pageIndexView = (TextView) root.findViewById(R.id.tv_page_index);
        saveButton = (ImageView) root.findViewById(R.id.tv_save);
        downloadButton = (ImageView) root.findViewById(R.id.tv_download);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!com.mm.android.mobilecommon.utils.ViewUtils.isFastClick()) {
                    // true means share the picture after downloading, false means keep it in the
                    // save folder (see downloadImage).
                    saveImage(true);
                }
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!com.mm.android.mobilecommon.utils.ViewUtils.isFastClick()) {
                    saveImage(false);
                }
            }
        });
        CommonTitle title = (CommonTitle) root.findViewById(R.id.title);
        title.initView(R.drawable.play_module_back_white, 0, 0);
        // Falls back to the device serial when no message was passed in.
        title.setTitleTextCenter(alarmInfo == null ? deviceSnCode : alarmInfo.getName());
        title.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int viewId) {
                switch (viewId) {
                    // Id 0 is the left back icon set in initView above; it closes the whole
                    // activity.
                    case 0:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        });
        title.setVisibleBottom(View.GONE);
        title.setBackgroundColor(getResources().getColor(R.color.play_module_transparent));
        refreshImages();
    }

    /**
     * An empty or null index hides the counter instead of showing blank text.
     */
    private void setPageIndexText(String index) {
        if (pageIndexView != null) {
            if (TextUtils.isEmpty(index)) {
                pageIndexView.setVisibility(View.GONE);
            } else {
                pageIndexView.setVisibility(View.VISIBLE);
                pageIndexView.setText(index);
            }
        }
    }

    /**
     * Retries a picture with a typed password. On success the password becomes cloudPassword and
     * the dialog is closed. On failure the open dialog for this position shows a short error.
     */
    private void loadEncryptedPhoto(String picUrl, final String password, final String deviceSn, final PhotoView view, final int position) {
        ImageLoader.getInstance().displayImage(picUrl,
                new ImageViewAware(view, false), getDisplayOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view1, Bitmap loadedImage) {
                        view.setImageBitmap(loadedImage);
                        view.setTag("IMAGE_LOADING_COMPLETE");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view1, FailReason failReason) {
                        view.setImageResource(R.drawable.play_module_common_defaultcover_big);
                    }
                },
                new ImageDecryptLoader(ImageDecryptLoader.encodePassword(password), deviceSn, new ImageDecryptLoader.DecryptCallback() {
                    @Override
                    public void onError(int errorCode) {
                        // A null pager means single-image mode, where the result always belongs to
                        // the visible picture.
                        if (imagePager == null || position == imagePager.getCurrentItem()) {
                            loadFailed = true;
                            if (isActive())
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PasswordDialog passwordDialog = DayNightHelper.findPasswordDialog(getActivity());
                                        // Only the dialog opened for this same position gets the
                                        // error, so a stale retry for another page cannot mark the
                                        // current dialog wrong.
                                        if (passwordDialog != null && passwordDialog.isVisible() && passwordDialog.getRequestCode() == position) {
                                            passwordDialog.showError(R.string.play_module_common_password_error_short);
                                            lockIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (imagePager == null || position == imagePager.getCurrentItem()) {
                            // The decrypt result is saved as the device alias whenever it differs
                            // from the serial.
                            if(!result.equals(deviceSn)){
                                AppEnvironment.deviceAliasService().setAlias(deviceSn, result);
                            }
                            // Stored only after success, so a wrong guess never replaces a working
                            // password.
                            cloudPassword = password;
                            loadFailed = false;
                            if (isActive())
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockIcon.setVisibility(View.GONE);
                                        DayNightHelper.release(getActivity());
                                    }
                                });
                        }
                    }
                })
        );
    }

    /**
     * Chooses the URL by priority: singleImageUrl if set, else picUrls at position, else the
     * message thumbnail, else null when there is no message at all. With three URLs and no single
     * URL, position 1 returns the second URL.
     */
    private String getPicUrl(int position) {
        String picUrl = "";
        if (TextUtils.isEmpty(singleImageUrl)) {
            if (picUrls == null || picUrls.size() == 0) {
                if (alarmInfo != null) {
                    picUrl = alarmInfo.getThumbUrl();
                } else {
                    return null;
                }
            } else {
                picUrl = picUrls.get(position);
            }
        } else {
            picUrl = singleImageUrl;
        }
        return picUrl;
    }

    /**
     * more is passed through as downloadImage's save flag. A picture that has not decrypted cannot
     * be saved; the user is told to unlock it first.
     */
    private void saveImage(final boolean more) {
        if (loadFailed) {
                showToast(R.string.play_module_alarm_image_decode_first);
        } else {
            if (downloadCallback != null) {
                if (picUrls != null && picUrls.size() > 0) {
                    int position;
                    // Single-image mode has no pager, so position 0 is used.
                    if(imagePager == null){
                        position = 0;
                    }else{
                        position = imagePager.getCurrentItem();
                    }
                    if(picUrls.size() >= position){
                        downloadImage(picUrls.get(position), deviceSnCode, more, downloadCallback);
                    }else{
                        downloadImage(singleImageUrl, deviceSnCode, more, downloadCallback);
                    }
                } else {
                    // Without page URLs the single-image URL is downloaded.
                    downloadImage(singleImageUrl, deviceSnCode, more, downloadCallback);
                }
            }
        }

    }

    /**
     * Cached by getDisplayOptions and shared by every load in this fragment.
     */
    DisplayImageOptions displayOptions;

    /**
     * Built once. RGB_565 uses two bytes per pixel instead of four, halving bitmap memory. The
     * default cover is shown for empty, loading and failed loads, and results are cached in memory
     * and on disk.
     */
    private DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageForEmptyUri(R.drawable.play_module_common_defaultcover_big)
                    .showImageOnLoading(R.drawable.play_module_common_defaultcover_big)
                    .showImageOnFail(R.drawable.play_module_common_defaultcover_big
                    )
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .build();
        }
        return displayOptions;
    }

    /**
     * Shares only when attached, with a message and a pager; otherwise it returns silently and
     * callers see no failure.
     */
    private void shareImageFile(String path) throws Exception {
        if (getActivity() != null && alarmInfo != null && imagePager != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // UriUtils.getShareUri turns the local file path into the Uri put in the share intent.
            intent.putExtra(Intent.EXTRA_STREAM, UriUtils.getShareUri(this.getActivity(), Uri.parse("file://" + path)));
            intent.setType("image/*");
            getActivity().startActivity(Intent.createChooser(intent, getActivity().getString(R.string.play_module_common_share)));
        }
    }

    /**
     * Keys are channel ids; getChannelIds returns them only when there are two or more.
     */
    private HashMap<Long,Long> childIdMap = new HashMap<>();

    /**
     * Opens the bottom popup for the current message and handles its dismissal. The same message
     * reloads here with the password state it reports. Another picture message on a DB10 device
     * replaces the shown one. Any other choice pops the back stack and is forwarded to
     * resultListener. Nothing happens without a message.
     */
    private void showMoreMenu() {
        if (alarmInfo != null) {
            AppEnvironment.getStatistics().onEvent(getActivity(), "B11_message_see_alarm_message_cover","B11_message_see_alarm_message_cover");
            AlarmPicturePopup popup = new AlarmPicturePopup(getActivity(), -1, -1, null);
            popup.setActivity(getActivity().getSupportFragmentManager(), getActivity());
            String sn = alarmInfo.getDeviceId();
            // Uses the stored alias for the serial, or the serial itself when none is stored, and
            // hands it to popup.setPassword.
            String alias = AppEnvironment.deviceAliasService().getAlias(sn);
            if (TextUtils.isEmpty(alias)) {
                alias = sn;
            }
            LogUtils.d("ImageAlarm",alarmInfo.getId()+"");
            popup.setPassword(alias);
            // With message switching the popup gets the whole message; otherwise only the single
            // URL and serial.
            if (messageSwitchSupported) {
                popup.showAlarm(alarmInfo);
            } else {
                popup.showSingleImage(singleImageUrl, sn);
            }
            popup.setDismissCallback(new AlarmPicturePopup.DismissCallback<UniAlarmMessageInfo>() {
                @Override
                public void onPopupDismissed(UniAlarmMessageInfo messageInfo, boolean isPasswordError, String password) {
                    LogUtils.d("ImageAlarm",messageInfo.getId()+"");
                    // Same message: keep its password result and reload in place instead of
                    // leaving the screen.
                    if (messageInfo != null && messageInfo.equals(alarmInfo)) {
                        loadFailed = isPasswordError;
                        cloudPassword = password;
                        refreshImages();
                    } else {
                        boolean b = false;
                        try {
                            // Only a DB10 device whose channel child type is "picture" is shown on
                            // this screen; a lookup failure leaves b false and takes the
                            // leave-and-forward branch.
                            UniDeviceInfo deviceInfo = (UniDeviceInfo) AppEnvironment.getDeviceManager().getDeviceInfo(messageInfo.getDeviceId());
                            String type = AppEnvironment.channelService().getChildType(messageInfo.getDeviceId(), messageInfo.getChildId());
                            b = (deviceInfo != null
                                    && deviceInfo.getType() == UniDeviceInfo.DeviceType.DB10
                                    && TextUtils.equals(type, "picture"));
                        } catch (BusinessException e) {
                            e.printStackTrace();
                        }
                        if (b && messageInfo != null) {

                            // The new message's fields are set before refreshImages so it reads
                            // the new URLs and password.
                            alarmInfo = messageInfo;
                            loadFailed = isPasswordError;
                            cloudPassword = password;
                            picUrls = alarmInfo.getPicurlArray();
                            refreshImages();

                        } else {
                            // Leaving this fragment before notifying lets the listener open
                            // something else from the previous screen.
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStack();
                            }
                            if (resultListener != null) {
                                resultListener.onPopupDismissed(messageInfo, isPasswordError, password);
                            }
                        }
                    }

                }
            });
            popup.setSaveCallback(new AlarmPicturePopup.SaveCallback() {
                @Override
                public void onSuccess() {
                    showToast(R.string.play_module_message_big_pic_save);
                }

                @Override
                public void onFailure() {
                    showToast(R.string.mobile_common_bec_common_timeout);
                }
            });
            popup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            // The guide tip is shown only while the preference flag is false and only in
            // message-switch mode; the same key is given to TipDialog.
            if (!PreferencesHelper.getInstance(getActivity()).getBoolean("media_play_is_cover_preview_guide_shown") && messageSwitchSupported) {
                TipDialog dialog = new TipDialog.Builder().setPosition(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                        .setMarginTop(0)
                        .setImageRes(R.mipmap.play_module_guide_videotape_slide)
                        .setTipKey("media_play_is_cover_preview_guide_shown")
                        .build();
                dialog.show(getActivity().getSupportFragmentManager(), dialog.getClass().getName());
            }
        }
    }

    /**
     * Pager mode needs both message switching and at least one page URL; every other case shows
     * the single view.
     */
    private void refreshImages() {
        if (messageSwitchSupported) {
            if (picUrls == null || picUrls.size() == 0) {
                showSingleImage();
            } else {
                showPagerImages();
            }
        } else {
            showSingleImage();
        }
    }

    /**
     * The counter is shown only for two or more pages, starting at "1/n". The pager restarts at
     * the first page each time, for example after the popup switches messages.
     */
    private void showPagerImages() {
        if (picUrls != null && picUrls.size() > 1) {
            setPageIndexText("1/" + picUrls.size());
        } else {
            setPageIndexText("");
        }
        imagePager.setAdapter(pagerAdapter);
        imagePager.setCurrentItem(0);
        imagePager.setVisibility(View.VISIBLE);
    }

    /**
     * Loads singleImageUrl with decryption into the zoomable view and hides the pager. Without a
     * URL it shows the default cover and leaves loadFailed unchanged.
     */
    private void showSingleImage() {
        if (!TextUtils.isEmpty(singleImageUrl)) {
            ImageLoader.getInstance().displayImage(singleImageUrl,
                    new ImageViewAware(photoView, false), getDisplayOptions(),
                    new ImageDecryptLoader(ImageDecryptLoader.encodePassword(cloudPassword), deviceSnCode, new ImageDecryptLoader.DecryptCallback() {
                        @Override
                        public void onError(int errorCode) {
                            // There is no page to match here, so every decrypt result updates
                            // loadFailed and the lock icon.
                            LogUtils.d("", "onError" + errorCode);
                            loadFailed = true;
                            if (isActive())
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                        }

                        @Override
                        public void onSuccess(String password) {
                            LogUtils.d("", "onSuccess");
                            loadFailed = false;
                            if (isActive())
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lockIcon.setVisibility(View.GONE);
                                    }
                                });
                        }
                    })
            );
        } else {
            photoView.setImageResource(R.drawable.play_module_common_defaultcover_big);
        }
        setPageIndexText("");
        photoView.setVisibility(View.VISIBLE);
        imagePager.setVisibility(View.GONE);
    }


    /**
     * Marks only the shown message, under the Channel child type's ordinal.
     */
    private void markMessageRead() {
        if (alarmInfo != null) {
            List<Long> ids = new ArrayList<Long>();
            ids.add(alarmInfo.getId());
            AppEnvironment.getMessageService().markRead(UniChannelLatestMessageInfo.ChildType.Channel.ordinal(), ids);
        }
    }

    /**
     * A map with zero or one entry returns null, not a list.
     */
    private List<Long> getChannelIds() {
        if (childIdMap != null && childIdMap.size()>1) {
            List<Long> channelIds = new ArrayList<>();
            for(Long id:childIdMap.keySet()){
                channelIds.add(id);
            }
            return channelIds;
        } else {
            return null;
        }
    }

    /**
     * Prefers the serial passed in the arguments and falls back to the message's device id; null
     * when neither exists.
     */
    private String getDeviceId() {
        return TextUtils.isEmpty(deviceSnCode) ? (alarmInfo != null ? alarmInfo.getDeviceId() : null) : deviceSnCode;
    }

    /**
     * A showing popup is closed first and the press consumed. Otherwise the activity is finished
     * and false returned.
     */
    @Override
    public boolean onBackPressed() {
        if (DayNightHelper.isPopupShowing(getActivity())) {
            DayNightHelper.release(getActivity());
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * requestCode is the page position given to showPasswordDialog. A page view is used when the
     * pager still holds one for that position; otherwise the result goes to the single photo view.
     */
    @Override
    public void onConfirm(int requestCode, String password) {
        String picUrl = getPicUrl(requestCode);
        String deviceId = getDeviceId();
        PhotoView view = (PhotoView) imagePager.findViewFromObject(requestCode);
        if (view != null) {
            loadEncryptedPhoto(picUrl, password, deviceId, view, requestCode);
        } else {
            loadEncryptedPhoto(picUrl, password, deviceId, this.photoView, requestCode);
        }
    }

    /**
     * Cancelling only closes the helper's popup; loadFailed stays as it was, so the lock remains.
     */
    @Override
    public void onCancel2() {
        DayNightHelper.release(getActivity());
    }

    /**
     * Copies the bundle into fields. force true skips refreshImages, needed in onCreate because
     * the views do not exist yet; a null bundle closes the activity.
     */
    public void loadArguments(Bundle bundle, boolean force) {
        if (bundle == null) {
            getActivity().finish();
        } else {
            messageSwitchSupported = bundle.getBoolean("IS_MESSAGE_SWITCH_SUPPORT");
            deviceSnCode = bundle.getString("DEVICE_SNCODE");
            cloudPassword = bundle.getString("CLOUD_PASSWORD");
            alarmInfo = (UniAlarmMessageInfo) bundle.getSerializable("MESSAGE_INFO");
            // A missing message gives an empty list, so later size checks see zero pages rather
            // than null.
            picUrls = alarmInfo == null ? new ArrayList<String>() : alarmInfo.getPicurlArray();
            singleImageUrl = bundle.getString("SINGLE_IMAGE_URL");
            if (!force) {
                refreshImages();
            }
        }
    }

    /**
     * Despite its name, this sets the save/download callback that saveImage needs before it will
     * act.
     */
    public void setResultListener(AlarmPicturePopup.SaveCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setDismissCallback(AlarmPicturePopup.DismissCallback<UniAlarmMessageInfo> listener) {
        this.resultListener = listener;
    }

    public void setLifecycleListener(AlarmPicturePopup.PopupListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    /**
     * Callbacks use this before touching views, since decrypt results can arrive after the
     * fragment is detached.
     */
    public boolean isActive() {
        return getActivity() != null && isAdded();
    }

    /**
     * Notifies the lifecycle listener first, then reads arguments without refreshing; onCreateView
     * does the first refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (lifecycleListener != null)
            lifecycleListener.onShown();
        loadArguments(getArguments(), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept for getRootView, which anchors the more-menu popup.
        View root = inflater.inflate(R.layout.play_module_image_alarm_layout, container, false);
        rootView = root;
        initViews(root);
        return root;
    }

    /**
     * Marks the message read, closes any helper popup, resets loadFailed, notifies the listener
     * and cancels pending image work, all before the base class tears the view down.
     */
    @Override
    public void onDestroyView() {
        markMessageRead();
        DayNightHelper.release(getActivity());
        loadFailed = false;
        if (lifecycleListener != null) {
            lifecycleListener.onDismissed();
        }
        if (imageTaskHolder != null) {
            imageTaskHolder.cancel();
            imageTaskHolder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the counter, for example position 2 of five pages shows "3/5". It clears the lock
     * state and reloads the page so the new page's decrypt result sets it afresh.
     */
    @Override
    public void onPageSelected(int position) {
        if (picUrls != null && picUrls.size() > 1) {
            setPageIndexText((1 + position) + "/" + picUrls.size());
        } else {
            setPageIndexText("");
        }
        LogUtils.d("", "onPageSelected");
        loadFailed = false;
        lockIcon.setVisibility(View.GONE);
        // findViewFromObject finds the page registered in instantiateItem; if the page is not
        // built yet the single photo view is used.
        PhotoView view = (PhotoView) imagePager.findViewFromObject(position);
        if (view != null)
            loadPhoto(position, view);
        else {
            loadPhoto(position, photoView);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one PhotoView per URL, each loaded with decryption, and registers it with the pager
     * by position so findViewFromObject can look it up.
     */
    private class ImageAdapter extends PagerAdapter {

        private List<String> getPicUrls() {
            return picUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      final int position) {
            LogUtils.d("", "instantiateItem");
            // The application context is used, so the pages do not keep the activity's context.
            final PhotoView photo = new PhotoView(imagePager.getContext().getApplicationContext());
            String itemUrl = getPicUrl(position);
            if (TextUtils.isEmpty(itemUrl)) {
                ImageLoader.getInstance().displayImage(null, new ImageViewAware(photo, false), getDisplayOptions());
            } else {
                ImageLoader.getInstance().displayImage(itemUrl,
                        new ImageViewAware(photo, false), getDisplayOptions(),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                photo.setImageBitmap(loadedImage);
                                photo.setTag("IMAGE_LOADING_COMPLETE");
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                photo.setImageResource(R.drawable.play_module_common_defaultcover_big);
                            }
                        },
                        new ImageDecryptLoader(ImageDecryptLoader.encodePassword(cloudPassword), deviceSnCode, new ImageDecryptLoader.DecryptCallback() {
                            @Override
                            public void onError(int errorCode) {
                                // Neighbouring pages are built ahead of time, so only the current
                                // page may change the lock state.
                                if (position == imagePager.getCurrentItem()) {
                                    LogUtils.d("", "onError" + errorCode);
                                    loadFailed = true;
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lockIcon.setVisibility(View.VISIBLE);
                                            }
                                        });
                                }
                            }

                            @Override
                            public void onSuccess(String password) {
                                if (position == imagePager.getCurrentItem()) {
                                    LogUtils.d("", "onSuccess");
                                    loadFailed = false;
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                lockIcon.setVisibility(View.GONE);
                                            }
                                        });
                                }
                            }
                        })
                );
            }
            ((JazzyViewPager) container).addView(photo, 0);
            // Registering by position is what lets onPageSelected and onConfirm find this page
            // later; destroyItem clears it.
            imagePager.setObjectForPosition(photo, position);
            return photo;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            LogUtils.d("", "destroyItem");
            container.removeView((View) view);
            // Clearing the slot makes lookups for a destroyed page return null, so callers fall
            // back to the single photo view.
            imagePager.setObjectForPosition(null, position);
        }

        @Override
        public int getCount() {
            List<String> urls = getPicUrls();
            return urls == null ? 0 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object b) {
            if (view instanceof OutlineContainer)
                return ((OutlineContainer) view).getChildAt(0) == b;
            else
                return view == b;
        }
    }

}
