/*
 * Loads notices through TaskExecutor and converts each UniSystemMessageInfo into a SystemMessage.
 * The outcome is posted to the main thread through a Handler, where SystemListView shows the
 * content, an error, an empty state or the list. The loaded list is kept so a row tap can open
 * SystemDetailActivity with the message at that position. release detaches the view, after which
 * late results and back clicks do nothing.
 */
package com.mm.android.easy4ip.message.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mm.android.easy4ip.message.SystemDetailActivity;
import com.mm.android.easy4ip.message.adapter.SystemMessageAdapter;
import com.mm.android.easy4ip.message.view.SystemListView;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.logic.db.SystemMessage;
import com.mm.android.messagemodule.provider.MessageProvider;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.mobilecommon.error.ErrorMessageUtils;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.mobilecommon.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cloud's system notices (or advertisement notices) for the list screen; a row opens
 * its detail, the title's back button closes the page.
 */
public class SystemListPresenter implements View.OnClickListener, SystemMessageAdapter.SystemMessageClickListener {
    private final Context context;
    private final int notifyType;
    /**
     * Bound to the main looper, so the load's result reaches the view on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SystemListView view;
    /**
     * The last loaded list. A tapped row's position indexes into it, so it has to match what
     * showMessages displayed.
     */
    private List<SystemMessage> messages = new ArrayList<>();

    public SystemListPresenter(Context context, SystemListView view, int notifyType) {
        this.context = context;
        this.view = view;
        this.notifyType = notifyType;
    }

    public void loadMessages() {
        view.showLoading();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<SystemMessage> list = new ArrayList<>();
                int error = 0;
                String text = null;
                try {
                    // The advertisement type reads notice messages; any other type reads system
                    // messages.
                    List<UniSystemMessageInfo> infos = notifyType == AppConstant.NOTIFY_TYPE_ADVERTISEMENT
                            ? MessageProvider.getInstance().refreshNoticeMessages() : MessageProvider.getInstance().refreshSystemMessages();
                    // The loop iterates a copy of the provider's list rather than the list itself.
                    for (UniSystemMessageInfo info : new ArrayList<>(infos)) {
                        SystemMessage m = new SystemMessage();
                        m.setNotifyType(notifyType);
                        m.setNotifyTitle(info.getTitle());
                        m.setNotifyContent(info.getContent());
                        // Notices carry no image here, so the image is set to an empty string.
                        m.setNotifyImage("");
                        m.setNotifyTime(TimeUtils.formatTime(info.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        list.add(m);
                    }
                } catch (BusinessException e) {
                    error = e.errorCode;
                    text = ErrorMessageUtils.getErrorMessage(e.errorCode, context);
                }
                final int code = error;
                final String message = text;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view == null) {
                            return;
                        }
                        view.showContent();
                        messages = list;
                        // NO_DATA counts as a normal empty result and shows no error. Any other
                        // error shows its message, and with an empty list the empty state follows
                        // as well.
                        if (code != 0 && code != ErrorMessageUtils.NO_DATA) {
                            view.showError(message, code);
                        }
                        if (list.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showMessages(list);
                        }
                    }
                });
            }
        });
    }

    /** Drops the screen; a load still running then shows nothing. */
    public void release() {
        view = null;
    }

    @Override
    public void onClick(View v) {
        if (view != null) {
            view.closePage();
        }
    }

    @Override
    public void onMessageClick(View v, int position) {
        Intent intent = new Intent(context, SystemDetailActivity.class);
        // The tapped message goes to the detail screen as the "message" extra.
        intent.putExtra("message", messages.get(position));
        context.startActivity(intent);
    }
}
