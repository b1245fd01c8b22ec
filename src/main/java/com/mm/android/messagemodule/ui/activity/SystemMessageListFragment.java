/*
 * Supplies the system-message list with its data and row fields by delegating paging to the shared
 * MessageProvider instance, and opens a tapped message in DetailActivity.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.messagemodule.provider.MessageProvider;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.List;

/** The cloud's system messages, paged; a row opens its detail. */
public class SystemMessageListFragment extends MessageListFragment<UniSystemMessageInfo> {

    @Override
    List<UniSystemMessageInfo> refresh() throws BusinessException {
        return MessageProvider.getInstance().refreshSystemMessages();
    }

    @Override
    List<UniSystemMessageInfo> loadMore() throws BusinessException {
        return MessageProvider.getInstance().loadMoreSystemMessages();
    }

    @Override
    String getTitle(UniSystemMessageInfo message) {
        return message.getTitle();
    }

    @Override
    long getTime(UniSystemMessageInfo message) {
        return message.getTime();
    }

    @Override
    boolean isRead(UniSystemMessageInfo message) {
        return message.isRead();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("system_message_detail", true);
        // The message is passed under SystemMessageDetailFragment's own MESSAGE_KEY constant, so
        // sender and reader share one key; it is taken from messages by the clicked position, so
        // that list must match the rows shown.
        intent.putExtra(SystemMessageDetailFragment.MESSAGE_KEY, messages.get(position));
        startActivity(intent);
    }
}
