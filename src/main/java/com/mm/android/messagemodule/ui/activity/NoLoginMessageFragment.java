package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * Stands in for the personal or video list while signed out: a hint and a button that opens the
 * app's sign-in screen for request 10086 (its result 10087 swaps in the real list).
 */
public class NoLoginMessageFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MessageModuleResource.layout.message_module_fragment_message_detail, container, false);
        ((TextView) view.findViewById(MessageModuleResource.id.message_content_tv)).setText(MessageModuleResource.string.message_module_login_tip);
        View login = view.findViewById(MessageModuleResource.id.message_login);
        login.setVisibility(View.VISIBLE);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                getActivity().startActivityForResult(intent, 10086);
            }
        });
        return view;
    }
}
