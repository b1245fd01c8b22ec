package com.mm.android.easy4ip.share.views.popwindow;

import android.app.Activity;
import android.widget.PopupWindow;

import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.Channel;

/**
 * Makes and shows the play screen's popups (PTZ, channel list and the live share steps) at the
 * bottom of the screen, full width or half. A share popup reports the choice made to the listener
 * given to createPopWindow.
 */
public class DevCodePopup {
    /** The choice made in a share popup: a share time in seconds, CHOICE_CLOSE, CHOICE_FACEBOOK or CHOICE_COPY. */
    public interface OnPopChoiceListener {
        void onPopChoice(AppConstant.PopWindowType type, long value);
    }

    public static final long CHOICE_CLOSE = 0;
    public static final long CHOICE_FACEBOOK = 1;
    public static final long CHOICE_COPY = 2;

    private Channel channel;
    private String shareText = "";

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /** text: the device password or the share link (the popups show no id). */
    public void setShareInfo(long id, String text) {
        shareText = text;
    }

    public PopupWindow createPopWindow(Activity activity, boolean fullWidth, AppConstant.PopWindowType type, Object listener) {
        OnPopChoiceListener l = listener instanceof OnPopChoiceListener ? (OnPopChoiceListener) listener : null;
        PopupWindow pop;
        switch (type) {
            case PTZPop:
                pop = new PtzPop(activity);
                break;
            case DeviceListPop:
                pop = new DeviceListPop(activity);
                break;
            case SetShareTimePop:
                pop = new SetShareTimePop(activity, channel, l);
                break;
            case ResetShareTimePop:
                pop = new ResetShareTimePop(activity, l);
                break;
            case CloseSharePop:
                pop = new CloseSharePop(activity, l);
                break;
            case ShareChooseAppPop:
                pop = new ShareChoosePop(activity, l);
                break;
            case CopyShareLinkPop:
                pop = new CopyShareLinkPop(activity, shareText, l);
                break;
            default:
                return null;
        }
        show(pop, activity, fullWidth);
        return pop;
    }

    static void show(PopupWindow pop, Activity activity, boolean fullWidth) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        pop.setWidth(fullWidth ? width : width / 2);
        pop.setHeight(-2);
        pop.setOutsideTouchable(true);
        if (!activity.isFinishing()) {
            pop.showAtLocation(activity.getWindow().getDecorView(), android.view.Gravity.BOTTOM | android.view.Gravity.END, 0, 0);
        }
    }
}
