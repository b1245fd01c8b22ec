package com.mm.android.playmodule.dialog;

/** One first-use guide picture: where it sits (gravity, top margin), the picture, and its GuideStore key. */
public class GuideItem {
    private final int gravity;
    private final int marginTop;
    private final int imageRes;
    private final String tipKey;

    public GuideItem(int gravity, int marginTop, int imageRes, String tipKey) {
        this.gravity = gravity;
        this.marginTop = marginTop;
        this.imageRes = imageRes;
        this.tipKey = tipKey;
    }

    public int getGravity() {
        return gravity;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getTipKey() {
        return tipKey;
    }
}
