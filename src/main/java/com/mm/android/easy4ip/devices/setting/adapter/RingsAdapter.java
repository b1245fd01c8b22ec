/*
 * Renders ring choices as single-select rows on top of BaseMessageAdapter, which supplies the data
 * list and the view holder passed to convert. Tapping a row rewrites the checked flag of every
 * ring in the data, redraws the list, and then reports the tapped ring to the RingSelectListener.
 */
package com.mm.android.easy4ip.devices.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.logic.db.RingsInfo;
import com.mm.android.qcw1000.R;

import java.util.List;

public class RingsAdapter extends BaseMessageAdapter<RingsInfo> {

    private RingSelectListener listener;

    public RingsAdapter(int itemLayoutResId, List<RingsInfo> list, Context context, RingSelectListener listener) {
        super(itemLayoutResId, list, context);
        this.listener = listener;
    }

    @Override
    public void convert(CommonViewHolder viewHolder, final RingsInfo ringsInfo, int position, ViewGroup parent) {
        RelativeLayout itemLayout = (RelativeLayout) viewHolder.getView(R.id.rings_list_rl);
        TextView nameView = (TextView) viewHolder.getView(R.id.rings_name_tv);
        ImageView checkView = (ImageView) viewHolder.getView(R.id.rings_checked_iv);
        nameView.setText(ringsInfo.getRingsName());
        // INVISIBLE rather than GONE keeps the check mark's space in the row's layout when the
        // ring is unchecked.
        checkView.setVisibility(ringsInfo.isChecked() ? View.VISIBLE : View.INVISIBLE);
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the tapped ring stays checked
                for (RingsInfo info : getData()) {
                    // Rings are matched by index, not by object, so any other ring that shares the
                    // tapped index is checked too.
                    if (info.getIndex() == ringsInfo.getIndex()) {
                        info.setChecked(true);
                    } else {
                        info.setChecked(false);
                    }
                }
                // The redraw is requested before the callback, so the new check state is already
                // in the data when the listener runs.
                notifyDataSetChanged();
                listener.onRingSelected(ringsInfo);
            }
        });
    }

    /**
     * Called on every tap, including when the tapped ring was already checked.
     */
    public interface RingSelectListener {
        void onRingSelected(RingsInfo ringsInfo);
    }
}
