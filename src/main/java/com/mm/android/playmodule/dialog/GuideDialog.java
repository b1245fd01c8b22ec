/*
 * Shows a chain of tap-through guide images on top of a dialog. One of the load methods runs first
 * and fills guides from a string-array resource, keeping only keys GuideStore has not yet marked
 * and whose feature check passes. onCreateDialog then inflates the tap layout, fires the show
 * listener only if guides is non-empty, and calls attachGuide to add one ImageView to the
 * FrameLayout holding the main view. Each tap on that container marks the current guide shown and
 * moves to the next unshown one after it; when none remain the dialog is dismissed and the dismiss
 * listener is called.
 */
package com.mm.android.playmodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.utils.DensityUtils;
import com.mm.android.mobilecommon.utils.GuideStore;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.utils.PlayUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends BaseDialogFragment {

    /**
     * Ordered guide list that the load methods build and that attachGuide and its click handler
     * walk by index; each load method clears it before refilling, but only once its tip array
     * turned out non-empty.
     */
    private ArrayList<GuideItem> guides = new ArrayList<>();

    /**
     * FrameLayout that holds the main view of the tap layout; it receives both the guide image and
     * the click listener that advances the chain.
     */
    private FrameLayout container;
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Returns the first item at index offset or later whose key the store has not marked, or null
     * if there is none; a null store counts every item as unshown. Example: keys [A, B, C] with B
     * marked and offset 1 gives C.
     */
    private GuideItem findGuide(int offset, GuideStore store) {
        GuideItem guideItem = null;
        for (int i = offset; i < guides.size(); i++) {
            if (store == null || !store.isShown(guides.get(i).getTipKey())) {
                guideItem = guides.get(i);
                break;
            }
        }
        return guideItem;
    }

    public static GuideDialog newInstance() {
        GuideDialog dialog = new GuideDialog();
        return dialog;
    }

    /**
     * Both listeners are required together, and a null in either throws before any field changes.
     * onCreateDialog fires the show listener only when guides exist, while onDismiss fires the
     * dismiss listener whenever one is set.
     */
    public void setListeners(DialogInterface.OnShowListener show, DialogInterface.OnDismissListener dismiss) {
        if (show != null && dismiss != null) {
            showListener = show;
            dismissListener = dismiss;
        } else {
            throw new NullPointerException("show and dismiss must be pair!");
        }
    }

    /**
     * An activity that is gone, an empty list, no main view, or no unshown guide dismisses the
     * dialog. A null store, or a parent that is not a FrameLayout, returns without adding anything
     * and leaves the dialog open.
     */
    public void attachGuide(View v) {
        if (getActivity() == null || guides == null || guides.size() == 0) {
            dismissAllowingStateLoss();
            return;
        }
        final View dummy = v.findViewById(PlayModuleResources.id.main);
        if (dummy == null) {
            dismissAllowingStateLoss();
            return;
        }
        GuideStore store = GuideStore.getInstance(getActivity().getApplicationContext());
        if (store == null) {
            return;
        }
        ViewParent parent = dummy.getParent();
        if (!(parent instanceof FrameLayout)) {
            return;
        }
        // Starts from index 0 but still skips keys marked since loading, so the first image is the
        // first guide that is still unshown.
        final GuideItem focusGuide = findGuide(0, store);
        // 没有新手引导，直接return
        if (focusGuide == null) {
            dismissAllowingStateLoss();
            return;
        }
        // The view's tag holds the guide currently on screen; the click handler reads it to learn
        // what was just shown and writes the next item back into it.
        container = (FrameLayout) parent;
        final ImageView imageView = new ImageView(getActivity());
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.gravity = focusGuide.getGravity();
        imageParams.setMargins(0, focusGuide.getMarginTop(), 0, 0);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(focusGuide.getImageRes());
        imageView.setTag(focusGuide);
        // A tap marks the tagged guide shown, finds its index by identity, and searches from the
        // next index. The last item, or an item no longer in the list, leads to a dismiss.
        // Example: with [A, B, C] and B marked elsewhere, a tap on A marks A and jumps to C.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideItem guideItem = (GuideItem) imageView.getTag();
                if (guideItem == null) {
                    GuideDialog.this.dismissAllowingStateLoss();
                    return;
                }
                if (guideItem.getTipKey() != null && store != null) {
                    store.markShown(guideItem.getTipKey(), true);
                }
                GuideItem newItem = null;
                for (int i = 0; i < guides.size(); i++) {
                    if (guideItem == guides.get(i) && i < guides.size() - 1) {
                        newItem = findGuide(i + 1, store);
                        break;
                    }
                }
                if (newItem == null) {
                    GuideDialog.this.dismissAllowingStateLoss();
                } else {
                    // Reuses the same ImageView and updates its existing layout params, so only
                    // one guide image is ever in the container.
                    imageView.setTag(newItem);
                    FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                    imageParams.gravity = newItem.getGravity();
                    imageParams.setMargins(0, newItem.getMarginTop(), 0, 0);
                    imageView.setLayoutParams(imageParams);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(newItem.getImageRes());
                }
            }
        });
        container.addView(imageView);
    }

    /**
     * Builds the guide list for the panorama view in the resource array's order. The zoom guide is
     * always added; the panorama and collections guides are added only when PlayUtils reports
     * support for this channel and device. Keys not named here are ignored.
     */
    public void loadPanoramaGuides(UniChannelInfo curChn, UniDeviceInfo curDev) {
        String[] tips = getContext().getResources().getStringArray(PlayModuleResources.array.play_module_guide_for_panorama_view);
        if (tips == null || tips.length == 0) {
            return;
        }
        GuideStore store = GuideStore.getInstance(getContext());
        guides.clear();
        for (String tip : tips) {
            if (store == null || !store.isShown(tip)) {
                if (TextUtils.equals(tip, "media_play_zoom_focus_guide")) {
                    // The 96 is passed straight to setMargins, so it is a top margin in pixels,
                    // not dp.
                    GuideItem zoomItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 96,
                            PlayModuleResources.drawable.play_module_guide_slide10, tip);
                    guides.add(zoomItem);
                } else if (TextUtils.equals(tip, "media_play_panorama_guide")) {
                    if (PlayUtils.isSupportPanorama(curChn, curDev)) {
                        GuideItem panoramaItem = new GuideItem(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, PlayModuleResources.drawable.play_module_guide_panorama, tip);
                        guides.add(panoramaItem);
                    }
                } else if (TextUtils.equals(tip, "media_play_collections_guide")) {
                    if (PlayUtils.isSupportCollection(curChn, curDev)) {
                        GuideItem collectItem = new GuideItem(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, PlayModuleResources.drawable.play_module_guide_collections, tip);
                        guides.add(collectItem);
                    }
                }
            }
        }
    }


    /**
     * Builds the guide list for the media play screen. A null surface view returns before the old
     * list is cleared.
     */
    public void loadMediaPlayGuides(List<String> alarms, UniChannelInfo curChn, UniDeviceInfo curDev, LCVideoView mSurfaceView) {
        if (mSurfaceView == null) {
            return;
        }
        String[] tips = getContext().getResources().getStringArray(PlayModuleResources.array.play_module_guide_for_media_play_init);
        if (tips == null || tips.length == 0) {
            return;
        }
        GuideStore store = GuideStore.getInstance(getContext());
        guides.clear();
        for (String tip : tips) {
            if (store == null || !store.isShown(tip)) {
                // The TC5S key opens up into two guides whose keys are the tip plus the account's
                // user id plus "1" or "2", so each is marked on its own per account. Example: user
                // id 42 gives media_play_is_tc5s_first_shown421. Unlike the other keys, these two
                // are only added when a store exists.
                if (TextUtils.equals(tip, "media_play_is_tc5s_first_shown")) {
                    if (alarms != null && alarms.size() == 1
                        && curDev != null && !curDev.isShareFrom()
                        && curDev.getType() == UniDeviceInfo.DeviceType.CE_TC5S) {
                        if (store != null && !store.isShown(tip + AppEnvironment.account().getUserId() + "1")) {
                            GuideItem weatherItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 96,
                                PlayModuleResources.drawable.play_module_guide_video_weather, tip + AppEnvironment.account().getUserId() + "1");
                            guides.add(weatherItem);
                        }
                        if (store != null && !store.isShown(tip + AppEnvironment.account().getUserId() + "2")) {
                            GuideItem messageItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 96,
                                PlayModuleResources.drawable.play_module_guide_video_leavemessage, tip + AppEnvironment.account().getUserId() + "2");
                            guides.add(messageItem);
                        }
                    }
                } else if (TextUtils.equals(tip, "media_play_slide_guide_shown")) {
                    // The slide guide is only worth showing when the video view has more than one
                    // page to swipe between.
                    if (mSurfaceView != null && mSurfaceView.getPageSize() > 1) {
                        GuideItem slideItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 96,
                            PlayModuleResources.drawable.play_module_guide_4screens_slide, tip);
                        guides.add(slideItem);
                    }
                } else if (TextUtils.equals(tip, "media_play_record_check_guide")) {
                    if (PlayUtils.isSupportRecord(curChn, curDev)) {
                        // Top margin is half the screen width minus 30dp. Example: 1080px wide at
                        // density 3 gives 540 - 90 = 450px.
                        GuideItem recordItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            getContext().getResources().getDisplayMetrics().widthPixels / 2 - DensityUtils.dp2px(getContext(), 30),
                            PlayModuleResources.drawable.play_module_guide_check_record, tip);
                        guides.add(recordItem);
                    }
                } else if (TextUtils.equals(tip, "media_play_ptz_check_guide")) {
                    if (PlayUtils.isSupportPtz(curChn, curDev)) {
                        GuideItem ptzItem = new GuideItem(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, PlayModuleResources.drawable.play_module_guide_check_ptz, tip);
                        guides.add(ptzItem);
                    }
                }
            }
        }
    }

    /**
     * Builds the continue-record guides; gone set to true leaves out the scale guide.
     */
    public void loadContinueRecordGuides(boolean gone) {
        String[] tips = getContext().getResources().getStringArray(PlayModuleResources.array.play_module_guide_for_continue_record);
        if (tips == null || tips.length == 0) {
            return;
        }
        GuideStore store = GuideStore.getInstance(getContext());
        guides.clear();
        for (String tip : tips) {
            if (store == null || !store.isShown(tip)) {
                if (TextUtils.equals(tip, "media_play_continue_record_guide")) {
                    GuideItem recordItem = new GuideItem(Gravity.CENTER, -20,
                            PlayModuleResources.drawable.play_module_guide_continue_record, tip);
                    guides.add(recordItem);
                } else if (TextUtils.equals(tip, "media_play_continue_record_scale_guide") && gone == false) {
                    // Top margin is four fifths of the screen width, e.g. 1080 * 4 / 5 = 864px.
                    GuideItem recordItem = new GuideItem(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                            getContext().getResources().getDisplayMetrics().widthPixels * 4 / 5,
                            PlayModuleResources.drawable.play_module_guide_continue_record_scale, tip);
                    guides.add(recordItem);

                }
            }
        }
    }

    //如果上下文不存在，则使用AppEnvironment提供的Context
    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            context = AppEnvironment.getAppProvider().getContext();
        }
        return context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The show listener runs here, while the dialog is being built, before it is on screen.
        // attachGuide may then dismiss straight away when nothing is left to show.
        Dialog dialog = new Dialog(getActivity(), PlayModuleResources.style.mobile_common_checks_dialog);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(PlayModuleResources.layout.play_module_guide_tap_dialog, null, false);
        dialog.setContentView(view);
        if (showListener != null && guides != null && guides.size() > 0) {
            showListener.onShow(dialog);
        }
        attachGuide(view);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
