package com.mm.android.easy4ip.devices.adddevices;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.qcw1000.R;

/**
 * Base of the add-device screens shown in R.id.add_device_setup: the waiting dialog and view state
 * their presenters ask for (AddDeviceBaseView), and the plain tip screen (a text, Next and an
 * optional second button) that several steps show.
 */
public class BaseAddDeviceFragment extends BaseFragment {

    public void showLoading(String message) {
        showProgressDialog(message, false);
    }

    public void hideLoading() {
        dismissProgressDialog();
    }

    public boolean isViewDestroyed() {
        return getView() == null || getActivity() == null || isRemoving();
    }

    /** The tip layout with the text; the second button shows otherText unless it is null. Both buttons go to listener. */
    protected View inflateTip(LayoutInflater inflater, ViewGroup container, CharSequence text, CharSequence otherText,
                              View.OnClickListener listener) {
        View view = inflater.inflate(R.layout.device_add_tip, container, false);
        ((TextView) view.findViewById(R.id.add_device_tip_text)).setText(text);
        view.findViewById(R.id.add_device_tip_next).setOnClickListener(listener);
        TextView other = (TextView) view.findViewById(R.id.add_device_tip_other);
        other.setOnClickListener(listener);
        if (otherText != null) {
            other.setText(otherText);
            other.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
