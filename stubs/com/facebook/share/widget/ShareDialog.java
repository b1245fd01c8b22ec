package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): no social
 * network here; show keeps the last shared link (lastShared) and reports success to the callback.
 */
public class ShareDialog {
    public static volatile ShareLinkContent lastShared;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareLinkContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        lastShared = content;
        if (callback != null) {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
