/*
 * Shows one personal message in the shared detail layout: its title, its time formatted as
 * yyyy-MM-dd HH:mm:ss, and its content. The message is read from the fragment arguments under
 * MESSAGE_KEY.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.utils.TimeUtils;

/** One personal message: title, time and text, from the argument MESSAGE_KEY. */
public class PersonalMessageDetailFragment extends BaseFragment {
    /**
     * PersonalMessageListFragment puts the message under this key as an intent extra for
     * DetailActivity. It reaches this fragment only if it is passed on as the fragment's
     * arguments.
     */
    public static final String MESSAGE_KEY = "PERSONAL_MESSAGE_INFO";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MessageModuleResource.layout.message_module_fragment_message_detail, container, false);
        // The fragment needs an arguments bundle: without one, getArguments returns null and this
        // line throws. A bundle without the key just leaves the three views unset.
        UniUserPushMessageInfo info = (UniUserPushMessageInfo) getArguments().getSerializable(MESSAGE_KEY);
        if (info != null) {
            ((TextView) view.findViewById(MessageModuleResource.id.message_title_tv)).setText(info.getTitle());
            ((TextView) view.findViewById(MessageModuleResource.id.message_time_tv)).setText(TimeUtils.formatTime(info.getTime(), "yyyy-MM-dd HH:mm:ss"));
            ((TextView) view.findViewById(MessageModuleResource.id.message_content_tv)).setText(info.getContent());
        }
        return view;
    }
}
