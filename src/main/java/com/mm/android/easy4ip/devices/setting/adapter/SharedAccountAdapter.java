/*
 * Lists SharedAccount entries by their target account, each row with a cancel control whose tap
 * passes that account to the AccountCancelListener; BaseMessageAdapter supplies the rows and calls
 * convert for each one.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.logic.db.SharedAccount;
import com.mm.android.qcw1000.R;

import java.util.List;

public class SharedAccountAdapter extends BaseMessageAdapter<SharedAccount> {

    private AccountCancelListener listener;

    public SharedAccountAdapter(int itemLayoutId, List<SharedAccount> list, Context context,AccountCancelListener listener) {
        super(itemLayoutId, list, context);
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, final SharedAccount sharedAccount, int position, ViewGroup parent) {
        TextView accountView = (TextView) viewHolder.getView(R.id.share_list_item_to_account);
        TextView cancelView = (TextView) viewHolder.getView(R.id.share_list_item_cancel);
        accountView.setText(sharedAccount.getToAccount());
        // The listener is rebound on every bind, so a recycled row cancels the account it
        // currently shows; the adapter changes no data itself.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(sharedAccount);
            }
        });
    }

    /**
     * The implementer decides what cancelling does; the adapter neither removes the row nor
     * refreshes the list.
     */
    public interface AccountCancelListener {
        void onCancel(SharedAccount sharedAccount);
    }
}
