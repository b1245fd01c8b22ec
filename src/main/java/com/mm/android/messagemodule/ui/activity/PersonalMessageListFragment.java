/*
 * Connects the base list to the personal messages held by MessageProvider. refresh and loadMore
 * call its user-push methods on the worker thread, and each row shows the title, the time and bold
 * text for unread messages. A tapped row opens DetailActivity with that message.
 */
package com.mm.android.messagemodule.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mm.android.messagemodule.provider.MessageProvider;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.exception.BusinessException;

import java.util.List;

/** The account's personal (user push) messages, paged; a row opens its detail. */
public class PersonalMessageListFragment extends MessageListFragment<UniUserPushMessageInfo> {

    @Override
    List<UniUserPushMessageInfo> refresh() throws BusinessException {
        // Runs on the TaskExecutor thread from load. A BusinessException carrying the no-data code
        // ends paging in the base class.
        return MessageProvider.getInstance().refreshUserPushMessages();
    }

    @Override
    List<UniUserPushMessageInfo> loadMore() throws BusinessException {
        return MessageProvider.getInstance().loadMoreUserPushMessages();
    }

    @Override
    String getTitle(UniUserPushMessageInfo message) {
        return message.getTitle();
    }

    @Override
    long getTime(UniUserPushMessageInfo message) {
        return message.getTime();
    }

    @Override
    boolean isRead(UniUserPushMessageInfo message) {
        return message.isRead();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes messages directly, which lines up because the adapter is backed by that
        // same list. The boolean extra flags the request as a personal message detail, and the
        // message itself travels under MESSAGE_KEY.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("personal_message_detail", true);
        intent.putExtra(PersonalMessageDetailFragment.MESSAGE_KEY, messages.get(position));
        startActivity(intent);
    }
}
