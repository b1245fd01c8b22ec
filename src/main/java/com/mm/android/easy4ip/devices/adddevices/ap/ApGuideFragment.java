/*
 * Shows the accessory pairing guide. On view creation it posts a layout event titled with the
 * add-accessory string and inflates the guide layout. Once the activity exists it wires the next
 * button, so a tap sends the flow on to the navigator's final fragment.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

public class ApGuideFragment extends BaseFragment implements View.OnClickListener {
    /**
     * ApPairFailedFragment pops back to this back-stack name, inclusively, when the user restarts
     * pairing after a failure.
     */
    public static final String FRAGMENT_TAG = "GatewayListFragment";

    @BindView(value = R.id.ap_guide_next)
    private TextView nextButton;


    private void bindListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(0,0,R.string.add_accessory);
        return inflater.inflate(R.layout.device_add_ap_guide,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_guide_next:
                AddDeviceNavigator.showFinalFragment(this);
                break;
        }
    }
}
