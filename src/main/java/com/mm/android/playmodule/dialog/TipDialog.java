/*
 * Shows one tip image over a dialog until the user taps it. Builder copies the position, top
 * margin, image and key it was given into a new TipDialog. onCreateDialog inflates the tap layout
 * and calls attachGuide, which adds the image to the FrameLayout holding the main view. A tap
 * removes the image, marks the key shown in GuideStore and dismisses. onDestroyView marks the key
 * again, so the tip counts as shown however the dialog closes.
 */
package com.mm.android.playmodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.GuideStore;
import com.mm.android.playmodule.PlayModuleResources;

public class TipDialog extends BaseDialogFragment {

    private int position;
    private String tipKey;
    private int marginTop;
    private int imageRes;

    private String hintKey = null;
    private FrameLayout container;
    private ImageView imageView;

    /**
     * Fields left unset stay 0, not -1, so build copies them unless -1 was passed on purpose; an
     * empty key is never copied.
     */
    public static class Builder {
        private int position;
        private String tipKey;
        private int marginTop;
        private int imageRes;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setTipKey(String tag) {
            this.tipKey = tag;
            return this;
        }

        public TipDialog build() {
            final TipDialog tip = new TipDialog();
            if (this.position != -1) {
                tip.setPosition(this.position);
            }
            if (this.marginTop != -1) {
                tip.setMarginTop(this.marginTop);
            }
            if (this.imageRes != -1) {
                tip.setImageRes(this.imageRes);
            }
            if (!TextUtils.isEmpty(this.tipKey)) {
                tip.setTipKey(this.tipKey);
            }

            return tip;
        }

        public Builder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder setImageRes(int imageRes) {
            this.imageRes = imageRes;
            return this;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position >= 0?position:0;
        this.position = position;
    }

    /**
     * An activity that is gone, an empty key or a missing main view dismisses the dialog at once.
     * A parent that is not a FrameLayout leaves the dialog open with no image.
     */
    public void attachGuide(View v) {
        if (getActivity() == null || TextUtils.isEmpty(tipKey)) {
            dismissAllowingStateLoss();
            return;
        }
        final View dummy = v.findViewById(PlayModuleResources.id.main);
        if (dummy == null) {
            dismissAllowingStateLoss();
            return;
        }
        final GuideStore store = GuideStore.getInstance(getActivity().getApplicationContext());
        ViewParent parent = dummy.getParent();
        if (parent instanceof FrameLayout) {
            container = (FrameLayout) parent;
            imageView = new ImageView(getActivity());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; position is used as the Gravity flags.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-1, -2);
            imageParams.gravity = getPosition();
            imageParams.setMargins(0, getMarginTop(), 0, 0);
            imageView.setLayoutParams(imageParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(getImageRes());
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the image and stores the key before dismissing, so the tip is
                    // recorded even if dismissal state is lost.
                    container.removeView(imageView);
                    store.markShown(tipKey, true);
                    dismissAllowingStateLoss();
                }
            });
            container.addView(imageView);
        }
    }

    public void setTipKey(String tipKey) {
        this.tipKey = tipKey;
    }

    public String getTipKey() {
        return tipKey;
    }

    /**
     * Negative margins are clamped to 0 and written back, e.g. -20 becomes 0.
     */
    public int getMarginTop() {
        marginTop = marginTop >= 0?marginTop:0;
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getImageRes() {
        // Negative resource ids are clamped to 0 and written back, the same way as the margin.
        imageRes = imageRes >= 0?imageRes:0;
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), PlayModuleResources.style.mobile_common_checks_dialog);
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(PlayModuleResources.layout.play_module_guide_tap_dialog, null, false);
        dialog.setContentView(view);

        attachGuide(view);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Marks the key even when the dialog closed without a tap, so the tip appears at most once
        // per store.
        GuideStore store = GuideStore.getInstance(getActivity().getApplicationContext());
        store.markShown(tipKey, true);
    }
}
