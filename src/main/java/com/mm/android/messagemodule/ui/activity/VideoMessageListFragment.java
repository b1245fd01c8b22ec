/*
 * Fills a paged list of video messages from MessageProvider, optionally narrowed by the deviceId
 * and channelId arguments. A tap turns the message's record into a public-cloud playback item and
 * routes to the play module's MediaPlayActivity. A long press deletes that message through
 * TaskExecutor and then reloads the list.
 */
package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.provider.MessageProvider;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;

import java.util.Collections;
import java.util.List;

/**
 * The video messages of the account's devices (arguments deviceId and channelId narrow them),
 * paged; a long press deletes one from the cloud.
 */
public class VideoMessageListFragment extends MessageListFragment<VideoMessageInfo> implements AdapterView.OnItemLongClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super view must already contain message_list; the long-press listener is added on
        // top of whatever the base set up.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((ListView) view.findViewById(MessageModuleResource.id.message_list)).setOnItemLongClickListener(this);
        return view;
    }

    /**
     * With no arguments, or a key not present, the filter value is null, so both paging calls get
     * the same null-safe lookup.
     */
    private String arg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    @Override
    List<VideoMessageInfo> refresh() throws BusinessException {
        return MessageProvider.getInstance().refreshVideoMessages(arg("deviceId"), arg("channelId"));
    }

    @Override
    List<VideoMessageInfo> loadMore() throws BusinessException {
        return MessageProvider.getInstance().loadVideoMessages(arg("deviceId"), arg("channelId"));
    }

    @Override
    String getTitle(VideoMessageInfo message) {
        // The row title is the channel name, not a message title.
        return message.mChannelName;
    }

    @Override
    long getTime(VideoMessageInfo message) {
        return message.getTime();
    }

    @Override
    boolean isRead(VideoMessageInfo message) {
        return message.isRead();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoMessageInfo message = messages.get(position);
        RecordInfo record = message.mRecordInfo;
        // The message's own RecordInfo is changed in place: its type becomes PublicCloud and its
        // start time becomes the message time, so playback starts at the alarm moment.
        record.setType(RecordInfo.RecordType.PublicCloud);
        record.setStartTime(message.getTime());
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_RECORD_PLAY_BACK", true);
        bundle.putSerializable("MediaPlayBackRecordItem", record);
        // The bundle keys IS_RECORD_PLAY_BACK and MediaPlayBackRecordItem are what the routed
        // player receives; the path string must match its route.
        ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).navigation(getActivity());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The id is read at press time, so the task deletes the pressed message even if the list
        // changes before it runs.
        final long messageId = messages.get(position).getId();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageProvider.getInstance().deleteVideoMessages(Collections.singletonList(messageId));
                } catch (BusinessException e) {
                    // A failed delete is only printed; the reload below still runs.
                    e.printStackTrace();
                }
                load(true);
            }
        });
        // Returning true consumes the long press, so onItemClick does not also start playback.
        return true;
    }
}
