/*
 * Drives the live-share flow for the selected play window. It reads that window's channel and
 * device info from the video view and asks the live service to query, start, change or close a
 * public live link. It then writes the returned token and expiry back into the channel info. Each
 * service reply arrives in an ImageTaskHolder callback that checks isActive before any toast,
 * dialog or state change, and successful replies usually end in updateShareState, which refreshes
 * the title share item and the sharing tip. Spinners, the one-minute countdown refresh and one
 * error case are not handled here; they are posted as message codes to the shared Handler, while
 * most dialogs raise and lower the fragment mask through showLoading and hideLoading.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.dialog.CommonMenuDialog;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.UniPublicLiveInfo;
import com.mm.android.mobilecommon.utils.CommonMenu4Lc;
import com.mm.android.mobilecommon.utils.PreferencesHelper;
import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.dialog.EndTimeSettingDialog;
import com.mm.android.playmodule.fragment.MediaLivePreviewFragment;
import com.mm.android.playmodule.task.ImageTaskHolder;
import com.mm.android.playmodule.popupwindow.LCSharePopupWindow;
import com.mm.android.playmodule.utils.DayNightHelper;

import java.util.ArrayList;

/**
 * 实况分享控制器
 */
public class LiveShareController
{
    /**
     * Player callbacks. updateShareState, showShareCountdown and refreshShareState cast this to
     * PlayWindowListener, so the object passed in must implement that interface or those calls
     * throw ClassCastException.
     */
    private com.lorreno.videoview.VideoViewListener videoViewController;
    
    /**
     * Host-owned handler that this class only posts codes to: 9527 and 2046 around service calls,
     * 517 for the delayed countdown refresh, and 519 when a query fails with error 3036. Every
     * post is skipped when it is null.
     */
    private Handler mHandler;
    
    /**
     * Source of the selected window id, the play state of each window, and the per-window
     * channelInfo and deviceInfo properties read by onShareClicked and refreshShareState.
     */
    private LCVideoView videoView;
    
    /**
     * Host fragment. isActive, the mask calls, getHostActivity and getRootView all go through it,
     * and getHostActivity dereferences it without a null check.
     */
    private MediaLivePreviewFragment fragment;
    
    /**
     * Title bar whose element 3 updateShareState enables or disables.
     */
    private CommonTitle commonTitle;

    public LiveShareController(MediaLivePreviewFragment fragment, LCVideoView videoView,
            CommonTitle commonTitle, com.lorreno.videoview.VideoViewListener controller, Handler handler)
    {
        // The constructor only stores references; nothing is queried until onShareClicked or
        // refreshShareState is called.
        this.fragment = fragment;
        this.videoView = videoView;
        this.commonTitle = commonTitle;
        this.videoViewController = controller;
        this.mHandler = handler;
    }

    /**
     * Entry step for a device that is not encrypted: queries the current public live state and
     * branches on the reply. A non-empty page with an expiry above zero means a share is already
     * running, so the token and expiry are saved and the options menu opens with that deadline.
     * Otherwise the expiry is reset to 0 and the user is led to pick an end time. Null channel or
     * device info returns before any spinner is posted.
     */
    private void createShareLink(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo)
    {
        if(null == channelInfo || null == deviceInfo){
            return;
        }
        // Posts 9527 to the handler; the callback posts the matching 2046 through cancelProgress
        // on every path.
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        AppEnvironment.getLiveService().queryPublicLive(channelInfo.getUuid(),
                channelInfo.getIndex(),
                new ImageTaskHolder()
                {
                    @Override
                    public void handleBusiness(Message msg)
                    {
                        // cancelProgress runs before the isActive check, so the spinner message is
                        // still posted when the fragment has been detached meanwhile.
                        cancelProgress();
                        if (isActive())
                        {
                            // what == 1 is the success case; on failure arg1 carries the error
                            // code that the else branch inspects.
                            if (1 == msg.what)
                            {
                                UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                                // Example: a reply with page "" or with expire 0 falls to the else
                                // branch and is treated as no usable share yet.
                                if (null != publicLiveInfo
                                        && ((null != publicLiveInfo.getPage()) && (!publicLiveInfo.getPage()
                                                                                                  .equals("")))
                                        && publicLiveInfo.getPublicExpire() > 0)
                                {
                                    // Must run before showShareOptionsDialog, which reads
                                    // channelInfo.getPublicExpire(); after this call that value is
                                    // the expiry just copied from the reply.
                                    applyShareInfo(winId,
                                            channelInfo,
                                            publicLiveInfo.getToken(),
                                            publicLiveInfo.getPublicExpire());
                                    showShareOptionsDialog(winId,
                                            channelInfo,
                                            deviceInfo,
                                            channelInfo.getPublicExpire());
                                }
                                else
                                {
                                    // Passing a null token keeps the previously stored token,
                                    // because applyShareInfo only overwrites on non-null, while
                                    // the expiry is cleared to 0.
                                    applyShareInfo(winId,
                                            channelInfo,
                                            null,
                                            0);
                                    // Leads to the optional reminder dialog and then the end-time
                                    // picker, whose confirm calls requestShareLink to start a new
                                    // share.
                                    confirmShareDeadline(winId, channelInfo, deviceInfo);
                                }
                                // Runs after both branches so the title item and tip match the
                                // expiry just stored.
                                updateShareState(winId, channelInfo, deviceInfo);
                            }
                            else
                            {
                                // Error 3036 is not toasted; it is forwarded to the handler as
                                // code 519 with the window id as obj.
                                if (msg.arg1 == 3036)
                                {
                                    if (null != mHandler)
                                    {
                                        mHandler.obtainMessage(519, winId)
                                                .sendToTarget();
                                    }
                                }
                                else
                                {
                                    // Any other error code is mapped to a string resource by
                                    // ErrorMessageUtils and shown as a short toast.
                                    showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Changes the end time of a share that is already running, sending the stored token and the
     * new endTime through modifyPublicLive. It is reached from the dismissable end-time dialog. On
     * success with a page it opens the share popup and stores the returned token and expiry. It
     * closes that dialog on success and on every failure except arg1 == 2.
     */
    private void fetchShareLink(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo, final EndTimeSettingDialog dialog, final long endTime)
    {
        if(null == channelInfo || null == deviceInfo){
            return;
        }
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        AppEnvironment.getLiveService().modifyPublicLive(channelInfo.getUuid(),channelInfo.getToken(), channelInfo.getIndex(),endTime,
                new ImageTaskHolder()
        {
            @Override
            public void handleBusiness(
                    Message msg)
            {   
                // Unlike createShareLink, cancelProgress is posted only while the fragment is
                // still active.
                if(isActive()){
                    cancelProgress();
                    if (1 == msg.what)
                    {
                        UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                        // Here an empty page string still counts as valid; only a null reply or a
                        // null page takes the failure branch.
                        if (null !=publicLiveInfo&&(null != publicLiveInfo.getPage()))
                        {
                            showSharePopup(publicLiveInfo.getPage(),channelInfo.getBackgroudImgURL(),endTime);
                            applyShareInfo(winId,channelInfo,publicLiveInfo.getToken(),publicLiveInfo.getPublicExpire());
                            updateShareState(winId, channelInfo, deviceInfo);
                        }else{
                            // Null page: the expiry is cleared, the stored token is kept, and the
                            // url-invalid toast is shown.
                            applyShareInfo(winId,channelInfo,null,0);
                            showToast(PlayModuleResources.string.play_module_live_share_url_invalid);
                        }
                        // Runs after both branches, so the title item and tip follow the stored
                        // expiry whatever the reply contained.
                        updateShareState(winId, channelInfo, deviceInfo);
                        // The picker is dismissed only once a reply arrives, so it stays on screen
                        // while the request runs.
                        if(null!=dialog){
                            dialog.dismiss();
                        }
                    }else{
                        // Error 3015 also clears the expiry and refreshes state, then still goes
                        // through the toast logic below.
                        if(msg.arg1==3015){
                            applyShareInfo(winId,channelInfo,null,0);
                            updateShareState(winId, channelInfo, deviceInfo);
                        }
                        // arg1 == 2 shows the generic share-failed toast and leaves the end-time
                        // dialog open. Every other code shows its mapped message and closes the
                        // dialog.
                        if(msg.arg1==2){
                            showToast(PlayModuleResources.string.mobile_common_share_result_failed);
                        }else{
                            showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                            if(null!=dialog){
                                dialog.dismiss();
                            }
                        }
                    }
                }
                
            }
        });
    }

    /**
     * Starts a new share with setPublicLive(uuid, index, endTime) and sends no token. It is
     * reached from the end-time picker that follows confirmShareDeadline. On success with a page
     * it opens the share popup with the chosen endTime and stores the returned token and expiry.
     */
    private void requestShareLink(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo, final EndTimeSettingDialog dialog, final long endTime)
    {
        if(null == channelInfo || null == deviceInfo){
            return;
        }
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        AppEnvironment.getLiveService().setPublicLive(channelInfo.getUuid(), channelInfo.getIndex(),endTime,
                new ImageTaskHolder()
        {
            @Override
            public void handleBusiness(Message msg)
            {
                if (isActive())
                {
                    cancelProgress();
                    if (1 == msg.what)
                    {
                        UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                        // A null page only shows the set-end-time-failed toast; unlike
                        // fetchShareLink, the stored share info is left as it was.
                        if (publicLiveInfo != null && publicLiveInfo.getPage() != null)
                        {
                            showSharePopup(publicLiveInfo.getPage(),channelInfo.getBackgroudImgURL(),endTime);
                            applyShareInfo(winId,channelInfo,publicLiveInfo.getToken(),publicLiveInfo.getPublicExpire());
                            updateShareState(winId, channelInfo, deviceInfo);
                        }
                        else
                        {
                            showToast(PlayModuleResources.string.play_module_live_share_set_end_time_failed);
                        }
                        // Closed on any success reply, whether or not a page came back.
                        if(null!=dialog){
                            dialog.dismiss();
                        }
                    }else
                    {
                        // Same rule as fetchShareLink: code 2 keeps the picker open for another
                        // try, and other codes close it before the error toast.
                        if(2 == msg.arg1){
                            showToast(PlayModuleResources.string.mobile_common_share_result_failed);
                        }else{
                            if (null!=dialog)
                            {
                                dialog.dismiss();
                            }
                            showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes a service reply into channelInfo, whose token and expiry later feed updateShareState,
     * the countdown text and the next modifyPublicLive call. A null token leaves the previous
     * token in place, while publicExpire is always written. 0 is the value callers pass for no
     * running share.
     */
    private void applyShareInfo(int winId, UniChannelInfo channelInfo, String token, long publicExpire)
    {
        if (channelInfo != null){
            if(null!=token){
                channelInfo.setToken(token);
            }
            channelInfo.setPublicExpire(publicExpire);
        }
    }
    
    /**
     * Shows the sharing tip: the live-sharing string followed by DayNightHelper's formatting of
     * the stored expiry. It then schedules code 517 with winId as arg1 after 60 * 1000 ms. Each
     * call posts one delayed message and removes none already queued.
     */
    private void showShareCountdown(int winId, UniChannelInfo channelInfo)
    {
        if (isActive())
        {
            ((com.mm.android.playmodule.listener.PlayWindowListener) getPlayer()).showLiveShareTip(winId,
                                                            getStringById(PlayModuleResources.string.play_module_video_menu_live_sharing)
                                                                    + DayNightHelper.formatRemainTime(channelInfo.getPublicExpire()));
            // Without a handler the tip is still shown once, but no refresh is scheduled.
            if (null != mHandler)
            {
                mHandler.sendMessageDelayed(Message.obtain(mHandler, 517, winId, 0), 60 * 1000);
            }
        }
    }
    
    /**
     * Shown instead of creating a link when the device reports an encrypted state. Confirming
     * opens the app's encryption settings with the device uuid and request code 513 in the bundle;
     * the cancel button has no listener. Unlike the other dialogs here, it is shown through the
     * fragment's FragmentManager rather than the activity's.
     */
    private void showEncryptionShareDialog(final UniChannelInfo channelInfo)
    {
        if (null == channelInfo || !isActive())
        {
            return;
        }
        
        CommonDialog dialog = new CommonDialog.CommonDialogBuilder(getHostActivity()).setMessage(PlayModuleResources.string.play_module_dev_encryption_share_message)
                                                                                     .setTitle(PlayModuleResources.string.play_module_common_title)
                                                                                     .setPositiveButton(PlayModuleResources.string.play_module_dev_encryption_ok,
                                                                                             new CommonDialog.DialogButtonListener()
                                                                                             {
                                                                                                 @Override
                                                                                                 public void onClick(
                                                                                                             CommonDialog OLDialog,
                                                                                                             int p2,
                                                                                                             boolean isChecked)
                                                                                                 {
                                                                                                     // Re-checked because the click can arrive after the
                                                                                                     // activity is gone.
                                                                                                     if (getHostActivity() != null)
                                                                                                     {
                                                                                                         Bundle bundle = new Bundle();
                                                                                                         bundle.putString("DEVICE_UUID",
                                                                                                                 channelInfo.getDeviceUuid());
                                                                                                         bundle.putInt("request_code",
                                                                                                                 513);
                                                                                                         AppEnvironment.getAppProvider()
                                                                                                                       .startEncryptionSetting(getHostActivity(),
                                                                                                                               bundle);
                                                                                                     }
                                                                                                 }
                                                                                             })
                                                                                     .setNegativeButton(PlayModuleResources.string.mobile_common_cancel,
                                                                                             null)
                                                                                     .create();
        
        dialog.show(fragment.getFragmentManager(), dialog.getClass().getName());
    }
    
    View getRootView()
    {
        // Anchor view for the share popup.
        return fragment.getRootView();
    }
    
    /** 弹出分享对话框 **/
    private void showSharePopup(String url, String imgUrl, long shareDeadline)
    {
        // Does nothing once the fragment is detached, so no mask is raised that could never be
        // lowered.
        if (!isActive())
        {
            return;
        }
        // Mask raised here is lowered only by the popup's dismiss listener below.
        showLoading();
        LCSharePopupWindow sharePopupWindow = new LCSharePopupWindow(getHostActivity(), 0, url, imgUrl);
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                hideLoading();
            }
        });
        // A positive deadline is multiplied by 1000 before it reaches the popup, e.g. 120 becomes
        // 120000, and selects the FULL_TITLE share type. 0 or less sets no deadline and uses
        // SUB_TITLE.
        if (shareDeadline > 0)
        {
            sharePopupWindow.setShareDeadline(shareDeadline * 1000);
            sharePopupWindow.setWeixinShareType(LCSharePopupWindow.SHARE_WEIXIN_TYPE.FULL_TITLE);
            sharePopupWindow.show(getRootView());
        }
        else
        {
            sharePopupWindow.setWeixinShareType(LCSharePopupWindow.SHARE_WEIXIN_TYPE.SUB_TITLE);
            sharePopupWindow.show(getRootView());
        }
    }

    private boolean isActive()
    {
        // True only when the fragment exists, has an activity and is added. Each service callback
        // checks this before touching views, dialogs or toasts.
        return fragment != null
                && fragment.getActivity() != null
                && fragment.isAdded();
    }
    
    private boolean isEncrypted(UniDeviceInfo deviceInfo)
    {   
        // Null device info counts as not encrypted, which sends onShareClicked on to
        // createShareLink, where null info returns at once.
        boolean result = false;
        if (null != deviceInfo)
        {
            result = deviceInfo.getEncryptState();
        }
        
        return result;
    }

    private void showShareOptionsDialog(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo, long shareDeadline)
    {
        // Menu for a share that is already running: set end time, close share and cancel, with the
        // current deadline in the title. The entries reach the dialog as a parcelable list, and
        // clicks are matched back by string resource id, so the ids set on each entry and the ids
        // compared in the listener must stay in step.
        if (!isActive())
        {
            return;
        }
        final ArrayList<CommonMenu4Lc> buttonListLocal = new ArrayList<CommonMenu4Lc>();
        
        CommonMenu4Lc setEndTime = new CommonMenu4Lc();
        setEndTime.setStringId(PlayModuleResources.string.play_module_live_share_set_live_time_menu);
        setEndTime.setTextAppearance(PlayModuleResources.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        setEndTime.setDrawId(PlayModuleResources.drawable.play_module_greyline_btn);
        setEndTime.setColorId(PlayModuleResources.color.play_module_dialog_text_color);
        buttonListLocal.add(setEndTime);
        
        CommonMenu4Lc closeLive = new CommonMenu4Lc();
        closeLive.setStringId(PlayModuleResources.string.play_module_live_share_close_live_share_menu);
        closeLive.setTextAppearance(PlayModuleResources.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        closeLive.setDrawId(PlayModuleResources.drawable.play_module_greyline_btn);
        closeLive.setColorId(PlayModuleResources.color.play_module_dialog_text_color);
        buttonListLocal.add(closeLive);
        
        CommonMenu4Lc cancel = new CommonMenu4Lc();
        cancel.setStringId(PlayModuleResources.string.mobile_common_cancel);
        cancel.setTextAppearance(PlayModuleResources.style.mobile_common_TextAppearance_17sp_lc_2c2c2c);
        // Only the cancel entry uses the bottom-button drawable and colour; the other two use the
        // grey-line style.
        cancel.setDrawId(PlayModuleResources.drawable.play_module_greyline_bottom_btn);
        cancel.setColorId(PlayModuleResources.color.play_module_dialog_bottom_text_color);
        buttonListLocal.add(cancel);
        
        // Mask raised before the menu opens; the dismiss listener set after show() lowers it.
        showLoading();
        final CommonMenuDialog dialog = new CommonMenuDialog();
        // shareDeadline is multiplied by 1000 before formatting; createShareLink passes the expiry
        // it has just stored in channelInfo.
        String dueTime = TimeUtils.formatDateTime(shareDeadline * 1000);
        dialog.setTitleLayout(PlayModuleResources.layout.play_module_dialog_title_layout,
                dueTime);
        dialog.setOnMenuClickListener(new CommonMenuDialog.OnMenuClickListener()
        {
            @Override
            public void onMenuClick(CommonMenu4Lc selected)
            {
                // The selected entry is identified by its string id, so an entry whose id matches
                // none of these branches does nothing.
                if (selected.getStringId() == PlayModuleResources.string.play_module_live_share_continue_share_menu)
                {
                    // 继续分享,打开分享对话框
                    requestSharePage(winId, channelInfo, deviceInfo);
                }
                else if (selected.getStringId() == PlayModuleResources.string.play_module_live_share_set_live_time_menu)
                {
                    // 设置分享时长
                    showEndTimeSettingDialogDismissable(winId, channelInfo, deviceInfo);
                }
                else if (selected.getStringId() == PlayModuleResources.string.play_module_live_share_close_live_share_menu)
                {
                    // 关闭分享，弹出确认对话框
                    confirmCloseLiveShare(winId, channelInfo, deviceInfo);
                }
                else if (selected.getStringId() == PlayModuleResources.string.mobile_common_cancel)
                {
                    // 取消
                }
            }
        });
        
        Bundle arguments = new Bundle();
        // The dialog reads its entries from this bundle key, so the list must be set before
        // show().
        arguments.putParcelableArrayList("BUTTON_KEY_LIST", buttonListLocal);
        
        dialog.setArguments(arguments);
        
        dialog.show(getHostActivity().getSupportFragmentManager(), dialog.getClass().getSimpleName());
        // Cancelable flags and the dismiss listener are applied after show(); that listener is
        // what calls hideLoading when the menu closes.
        dialog.setOutsideCancelable(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                hideLoading();
            }
        });
    }
    
    /**
     * Step before starting a new share. Unless the never-remind preference is true, a dialog asks
     * the user to set a validity period first. If its checkbox is ticked on confirm, the
     * preference is stored so later calls go straight to showEndTimeSettingDialog. The default of
     * false means the reminder appears until the user opts out.
     */
    private void confirmShareDeadline(final int winId, final UniChannelInfo info,
            final UniDeviceInfo device)
    {
        if (!isActive())
        {
            return;
        }
        
        // Preferences are obtained through the host activity, which isActive has just confirmed.
        final PreferencesHelper preference = PreferencesHelper.getInstance(getHostActivity());
        boolean isClip = preference.getBoolean("media_play_is_never_remind_live_share_deadline",
                false);
        if (!isClip)
        {
            // Mask raised only when the reminder is shown; either button lowers it again.
            showLoading();
            CommonDialog.CommonDialogBuilder commonDialog = new CommonDialog.CommonDialogBuilder(getHostActivity()).setTitle(PlayModuleResources.string.play_module_common_title)
                                                                                         .setMessage(PlayModuleResources.string.play_module_live_share_set_valid_period_first)
                                                                                         .setCheckBoxEnable(true)
                                                                                         .setCheckBoxText(PlayModuleResources.string.play_module_live_share_share_never_remind)
                                                                                         .setNegativeButton(PlayModuleResources.string.mobile_common_cancel,
                                                                                                 new CommonDialog.DialogButtonListener()
                                                                                                 {
                                                                                                     @Override
                                                                                                     public void onClick(
                                                                                                                 CommonDialog OLDialog,
                                                                                                                 int p2,
                                                                                                                 boolean isChecked)
                                                                                                     {
                                                                                                         // Cancel lowers the mask directly through the
                                                                                                         // fragment, without the isActive check that
                                                                                                         // hideLoading applies.
                                                                                                         fragment.hideMask();
                                                                                                     }
                                                                                                 })
                                                                                         .setPositiveButton(PlayModuleResources.string.mobile_common_confirm,
                                                                                                 new CommonDialog.DialogButtonListener()
                                                                                                 {
                                                                                                     @Override
                                                                                                     public void onClick(
                                                                                                                 CommonDialog OLDialog,
                                                                                                                 int p2,
                                                                                                                 boolean isChecked)
                                                                                                     {
                                                                                                         // Mask lowered before the picker opens, because
                                                                                                         // showEndTimeSettingDialog raises none of its own.
                                                                                                         hideLoading();
                                                                                                         showEndTimeSettingDialog(winId,
                                                                                                                 info,
                                                                                                                 device);
                                                                                                         // Written only on confirm; ticking the box and then
                                                                                                         // cancelling stores nothing.
                                                                                                         if (isChecked)
                                                                                                         {
                                                                                                             preference.put("media_play_is_never_remind_live_share_deadline",
                                                                                                                     true);
                                                                                                         }
                                                                                                     }
                                                                                                 });
            
            // 弹出对话框
            commonDialog.create().show(getHostActivity().getSupportFragmentManager(), "mForegroundDialog");
        }
        else
        {
            // Preference set: skip the reminder and open the picker directly.
            showEndTimeSettingDialog(winId, info, device);
        }
    }
    
    private void showToast(int stringId)
    {
        // Duration 0 is Toast.LENGTH_SHORT. Only the fragment reference is checked here; the
        // callers in this class call it from inside isActive checks.
        if (null != fragment)
        {
            Toast.makeText(getHostActivity(), getStringById(stringId), 0)
                 .show();
        }
    }
    
    private void showEndTimeSettingDialog(final int winId, final UniChannelInfo info,
            final UniDeviceInfo device)
    {
        // End-time picker for a new share, shown with no mask and no dismiss listener. Confirming
        // with an end time above zero starts requestShareLink and leaves closing the dialog to its
        // callback. An end time of 0 or less does nothing, so the dialog stays open.
        if (!isActive())
        {
            return;
        }
        
        final EndTimeSettingDialog dialog = new EndTimeSettingDialog();
        dialog.setOnConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long endTime = dialog.getEndTime();
                if (endTime > 0)
                {
                    requestShareLink(winId, info, device, dialog, endTime);
                }
                else
                {
                    return;
                }
            }
        });
        // Empty argument bundle; the dismissable variant uses the same EndTimeSettingNoDaysDialog
        // tag.
        dialog.setArguments(new Bundle());
        dialog.show(getHostActivity().getSupportFragmentManager(), "EndTimeSettingNoDaysDialog");
    }

    private void confirmCloseLiveShare(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo)
    {
        // Asks before stopping a running share. Confirm calls setPublicLive with end time 0. A
        // reply that carries info stores its token with the expiry forced to 0, whatever expiry
        // came back, then refreshes, so the title and tip show no sharing. A null reply body keeps
        // the old state and shows the close-failed toast.
        if(null == channelInfo || null == deviceInfo || !isActive()){
            return;
        }
        
        showLoading();
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(getHostActivity());
        builder.setTitle(PlayModuleResources.string.play_module_common_title);
        builder.setMessage(PlayModuleResources.string.play_module_live_close_seed_share_msg);
        builder.setNegativeButton(PlayModuleResources.string.mobile_common_cancel,
                new CommonDialog.DialogButtonListener()
                {
                    @Override
                    public void onClick(CommonDialog olDialog, int which,
                            boolean isCheckBoxChecked)
                    {
                        if (isActive())
                        {
                            hideLoading();
                        }
                    }
                });
        builder.setPositiveButton(PlayModuleResources.string.mobile_common_confirm,
                new CommonDialog.DialogButtonListener()
                {
                    @Override
                    public void onClick(CommonDialog olDialog, int which,
                            boolean isCheckBoxChecked)
                    {
                        if (isActive())
                        {
                            // Mask lowered before the request; from here progress is shown through
                            // the handler's spinner codes instead.
                            hideLoading();
                            showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
                            AppEnvironment.getLiveService().setPublicLive(channelInfo.getUuid(), channelInfo.getIndex(),0,new ImageTaskHolder()
                            {
                                @Override
                                public void handleBusiness(Message msg)
                                {
                                    if (isActive())
                                    {
                                        cancelProgress();
                                        if (1 == msg.what)
                                        {
                                            UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                                            if (null != publicLiveInfo)
                                            {
                                                // Expiry is written as 0 rather than taken from the
                                                // reply, so the channel reads as not sharing after a
                                                // successful close.
                                                applyShareInfo(winId,channelInfo,publicLiveInfo.getToken(),0);
                                                updateShareState(winId, channelInfo, deviceInfo);
                                            }
                                            else
                                            {
                                                showToast(PlayModuleResources.string.play_module_live_share_close_live_failed);
                                            }
                                        }
                                        else
                                        {
                                            showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                                        }
                                    }
                                }
                            });
                            
                        }
                    }
                });
        builder.create().show(getHostActivity().getSupportFragmentManager(), "LCAlertDialog");
    }

    private void showEndTimeSettingDialogDismissable(final int winId,
            final UniChannelInfo channelInfo, final UniDeviceInfo deviceInfo)
    {   
        // End-time picker for changing a running share, reached from the options menu. Unlike
        // showEndTimeSettingDialog it raises the mask and lowers it on dismiss, and its confirm
        // goes to fetchShareLink (modifyPublicLive with the stored token) instead of
        // requestShareLink.
        if(!isActive()){
            return;
        }
        showLoading();
        final EndTimeSettingDialog dialog = new EndTimeSettingDialog();
        dialog.setOnConfirmClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                long endTime = dialog.getEndTime();
                if (endTime > 0)
                {
                    // The dialog is passed along so fetchShareLink can close it once the reply
                    // arrives.
                    fetchShareLink(winId, channelInfo, deviceInfo, dialog, endTime);
                }
                else
                {
                    return;
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                hideLoading();
            }
        });
        dialog.setArguments(new Bundle());
        dialog.show(getHostActivity().getSupportFragmentManager(), "EndTimeSettingNoDaysDialog");
    }

    private CommonTitle getCommonTitle()
    {
        return commonTitle;
    }
    
    private com.lorreno.videoview.VideoViewListener getPlayer(){
        // Returned without a check; only refreshShareState tests it for null before casting.
        return videoViewController;
    }

    public void refreshShareState(final int winId)
    {
        // Re-syncs one window's stored share info with the service. It queries only when
        // DayNightHelper reports the stored channel as sharing, posts no spinner codes, and
        // ignores failed replies. The token and expiry are updated from the reply. The title and
        // countdown are refreshed only while that window is PLAYING; otherwise the tip is hidden.
        final UniChannelInfo channelInfo = (UniChannelInfo) videoView.getSerializableProperty(winId, "channelInfo");
        final UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getSerializableProperty(winId, "deviceInfo");

        if (DayNightHelper.isLiveSharing(channelInfo) && null != channelInfo && null != deviceInfo)
        {
            AppEnvironment.getLiveService().queryPublicLive(channelInfo.getUuid(), channelInfo.getIndex(),new ImageTaskHolder()
            {
                @Override
                public void handleBusiness(Message msg)
                {
                    if (isActive())
                    {
                        if (1 == msg.what)
                        {
                            UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                            // A null or empty page clears the expiry, so a share that ended on the
                            // service side stops showing as running here.
                            if (null != publicLiveInfo && null != publicLiveInfo.getPage()
                                    && !publicLiveInfo.getPage().equals(""))
                            {
                                applyShareInfo(winId,channelInfo,publicLiveInfo.getToken(),publicLiveInfo.getPublicExpire());
                            }
                            else
                            {
                                applyShareInfo(winId,channelInfo,null,0);
                            }
                            // updateShareState also restarts the countdown through
                            // showShareCountdown, so that only happens while the window is
                            // playing.
                            if (videoView.getPlayState(winId)==PlayState.PLAYING)
                            {
                                updateShareState(winId, channelInfo, deviceInfo);
                            }
                            else
                            {
                                if(getPlayer()!=null){
                                    ((com.mm.android.playmodule.listener.PlayWindowListener) getPlayer()).hideLiveShareTip(winId);
                                }
                            }
                            
                        }
                    }
                }
            });
        }
    }
    
    private void requestSharePage(final int winId, final UniChannelInfo channelInfo,
            final UniDeviceInfo deviceInfo)
    {
        // Queries the running share and opens the popup with its page and expiry; it is called
        // from the continue-sharing branch of the options menu listener. Error handling matches
        // createShareLink: 3036 becomes handler code 519, and other codes become a toast. A null
        // or empty page shows the url-invalid toast and clears the expiry.
        if(null == channelInfo || null == deviceInfo){
            return;
        }
        showProgressDialog(PlayModuleResources.layout.play_module_common_progressdialog_layout);
        AppEnvironment.getLiveService().queryPublicLive(channelInfo.getUuid(),
                channelInfo.getIndex(),
                new ImageTaskHolder()
                {
                    @Override
                    public void handleBusiness(Message msg)
                    {
                        cancelProgress();
                        if (isActive())
                        {
                            if (1 == msg.what)
                            {
                                UniPublicLiveInfo publicLiveInfo = (UniPublicLiveInfo) msg.obj;
                                if (null != publicLiveInfo
                                        && (null != publicLiveInfo.getPage())
                                        && (!publicLiveInfo.getPage()
                                                           .equals("")))
                                {
                                    // The popup is given the reply's expiry directly, so calling
                                    // it before applyShareInfo does not change the deadline it
                                    // shows.
                                    long publicExpire = publicLiveInfo.getPublicExpire();
                                    showSharePopup(publicLiveInfo.getPage(),
                                            channelInfo.getBackgroudImgURL(),
                                            publicExpire);
                                    applyShareInfo(winId,
                                            channelInfo,
                                            publicLiveInfo.getToken(),
                                            publicLiveInfo.getPublicExpire());
                                }
                                else
                                {
                                    showToast(PlayModuleResources.string.play_module_live_share_url_invalid);
                                    applyShareInfo(winId,
                                            channelInfo,
                                            null,
                                            0);
                                }
                                updateShareState(winId, channelInfo, deviceInfo);
                            }
                            else
                            {
                                if (msg.arg1 == 3036)
                                {
                                    if (null != mHandler)
                                    {
                                        mHandler.obtainMessage(519, winId)
                                                .sendToTarget();
                                    }
                                }
                                else
                                {
                                    showToast(ErrorMessageUtils.getErrorStringId(msg.arg1));
                                }
                            }
                        }
                    }
                });
    }
    
    String getStringOrDefault(int key, String defValue)
    {
        // Resolves string resource key through the app provider's context rather than the
        // fragment's.
        return AppEnvironment.getAppProvider().getContext().getString(key, defValue);
    }
    
    public void onShareClicked()
    {
        // Public entry for the share button. It logs the statistics event, then acts on the window
        // currently selected in the video view. Encrypted devices get the encryption prompt; all
        // others go to createShareLink, which returns early when either property is missing.
        AppEnvironment.getStatistics().onEvent(getHostActivity(), "E04_realPlay_liveShare", "E04_realPlay_liveShare");
        
        int selectedWinID = videoView.getSelectedWinID();
        final UniChannelInfo channelInfo = (UniChannelInfo) videoView.getSerializableProperty(selectedWinID, "channelInfo");
        final UniDeviceInfo deviceInfo = (UniDeviceInfo) videoView.getSerializableProperty(selectedWinID, "deviceInfo");
        if (isEncrypted(deviceInfo))
        {
            showEncryptionShareDialog(channelInfo);
        }
        else
        {
            createShareLink(selectedWinID, channelInfo, deviceInfo);
        }
    }
    
    public void updateShareState(int winId, UniChannelInfo channelInfo, UniDeviceInfo deviceInfo)
    {
        // Applies the stored share state to the title and tip, but only for the selected window;
        // calls for other windows or with null info change nothing. If sharing is forbidden for
        // this device and channel, title element 3 is disabled and the tip hidden. If the channel
        // is sharing, the element is enabled and the countdown shown, which posts another 517.
        // Otherwise the element is enabled and the tip hidden.
        if (null != channelInfo && null != deviceInfo && null != videoView && winId == videoView.getSelectedWinID())
        {
            if (DayNightHelper.isShareForbidden(deviceInfo, channelInfo))
            {
                ((com.mm.android.playmodule.listener.PlayWindowListener) getPlayer()).hideLiveShareTip(winId);
                getCommonTitle().setTitleEnabled(false, 3);
            }
            else
            {
                if (DayNightHelper.isLiveSharing(channelInfo))
                {
                    getCommonTitle().setTitleEnabled(true, 3);
                    showShareCountdown(winId, channelInfo);
                }
                else
                {
                    getCommonTitle().setTitleEnabled(true, 3);
                    ((com.mm.android.playmodule.listener.PlayWindowListener) getPlayer()).hideLiveShareTip(winId);
                }
            }
        }
    }
    
    void showProgressDialog(int dialogResId)
    {
        // The spinner itself lives with the handler's owner; this only posts 9527, which
        // cancelProgress answers with 2046.
        if (null != mHandler)
        {
            mHandler.sendEmptyMessage(9527);
        }
    }

    String getStringById(int resId)
    {
        // Resolves string resources through the app provider's context, so it works while the
        // fragment is detaching.
        return AppEnvironment.getAppProvider().getContext().getString(resId);
    }
    
    void showLoading()
    {
        // Mask changes are skipped once the fragment is detached.
        if (isActive())
        {
            this.fragment.showMask();
        }
    }
    
    void hideLoading()
    {
        // Same guard as showLoading, so a late dismiss listener cannot touch a detached fragment.
        if (isActive())
        {
            this.fragment.hideMask();
        }
    }

    FragmentActivity getHostActivity()
    {
        // Returns null when the fragment has no activity, which is the case isActive excludes.
        return fragment.getActivity();
    }

    void cancelProgress()
    {
        // Posts 2046 to close the spinner opened by showProgressDialog; with a null handler
        // nothing is sent.
        if (null != mHandler)
        {
            mHandler.sendEmptyMessage(2046);
        }
    }

}
