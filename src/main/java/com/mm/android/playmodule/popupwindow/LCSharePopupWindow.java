/*
 * Builds a bottom popup in code: a text line and a tappable copy row in a white vertical layout.
 * show writes getShareText into the text line and opens the popup at the bottom of the parent. A
 * tap on the copy row puts getShareText on the clipboard as plain text and closes the popup. The
 * type starts as SUB_TITLE, so the text is the bare link unless FULL_TITLE is chosen and a
 * deadline is set.
 */
package com.mm.android.playmodule.popupwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.TimeUtils;
import com.mm.android.playmodule.R;

/**
 * The bottom popup that hands out a live share link: the text to share (with the deadline for
 * FULL_TITLE) and a button that copies it to the clipboard.
 */
public class LCSharePopupWindow extends PopupWindow {
    public enum SHARE_WEIXIN_TYPE { FULL_TITLE, SUB_TITLE }

    private final Activity activity;
    private final String url;
    private final TextView text;
    private long deadline;
    private SHARE_WEIXIN_TYPE type = SHARE_WEIXIN_TYPE.SUB_TITLE;

    /** imgUrl: the channel's picture, not shown by this popup. */
    public LCSharePopupWindow(Activity activity, int style, String url, String imgUrl) {
        super(activity);
        this.activity = activity;
        this.url = url;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(32, 32, 32, 32);
        text = new TextView(activity);
        content.addView(text);
        TextView copy = new TextView(activity);
        copy.setText(R.string.play_module_live_share_copy_link);
        copy.setPadding(0, 32, 0, 0);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is built again at tap time, so setters called after show change what is
                // copied but not what is displayed.
                ClipboardManager cm = (ClipboardManager) LCSharePopupWindow.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("live", getShareText()));
                dismiss();
            }
        });
        content.addView(copy);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // With a background drawable set and outside touches allowed, a tap outside the popup
        // closes it, and focus lets it take key input.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /** Until when (ms) the link works. */
    public void setShareDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setWeixinShareType(SHARE_WEIXIN_TYPE type) {
        this.type = type;
    }

    /** The text that is shared: the link, after the deadline for FULL_TITLE. */
    public String getShareText() {
        // A deadline of 0 (never set) falls back to the bare link even for FULL_TITLE. With
        // FULL_TITLE and a deadline, the result is the end-time label, a space, the formatted
        // deadline, ": " and the link.
        if (type == SHARE_WEIXIN_TYPE.FULL_TITLE && deadline > 0) {
            return activity.getString(R.string.play_module_live_share_end_time) + " " + TimeUtils.formatDateTime(deadline) + ": " + url;
        }
        return url;
    }

    public void show(View parent) {
        // The text line is refreshed on each show, so setter changes made since the last show take
        // effect here.
        text.setText(getShareText());
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
