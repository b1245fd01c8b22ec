/*
 * Shows the result of a failed accessory pairing, built from one int result code passed through
 * the fragment arguments. newInstance stores the code under the key "addApResult". initViews, run
 * from onActivityCreated, reads the code back and picks the tip text, icon and continue-button
 * label. After a timeout, continuing pops one back-stack entry so the user keeps waiting. After
 * any other code, continuing pops back to the guide screen's entry to restart pairing. Quitting
 * asks the navigator to bind the gateway if needed before the activity finishes.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.CommonTitle.TitleClickListener;
import com.mm.android.qcw1000.R;

/**
 * 配对失败
 */
public class ApPairFailedFragment extends BaseAddDeviceFragment implements View.OnClickListener,TitleClickListener {
    /**
     * Sentinel result code that selects the timeout variant of this screen; every other value is
     * shown as a generic failure.
     */
    public static final int TIMEOUT_CODE = -3232;

    @BindView(value = R.id.ap_pair_failed_quit)
    private TextView quitButton;

    @BindView(value = R.id.ap_pair_failed_continue)
    private TextView continueButton;

    @BindView(value = R.id.ap_pair_failed_type_image)
    private ImageView typeImage;

    @BindView(value = R.id.ap_pair_result_error_tip)
    private TextView errorTipText;

    @BindView(value = R.id.ap_pair_result_error_image)
    private ImageView errorImage;

    @BindView(value = R.id.ap_pair_failed_title)
    private CommonTitle titleView;

    /**
     * Copied from the arguments in initViews and read again by both click handlers, so it must be
     * set before any button or title click is handled.
     */
    private int resultCode;


    public static ApPairFailedFragment newInstance(int resultCode) {
        ApPairFailedFragment instance = new ApPairFailedFragment();
        Bundle args = new Bundle();
        args.putInt("addApResult", resultCode);
        instance.setArguments(args);
        return instance;
    }

    private void initViews() {
        titleView.initView(0,R.drawable.common_title_close,R.string.add_accessory);
        titleView.setOnTitleClickListener(this);

        // The sensor icon is looked up from the class stored in the shared add-device cache, so
        // that cache must already hold the device info.
        AddDeviceInfo deviceInfo = AddDeviceCache.instance().getDeviceInfo();
        typeImage.setImageResource(AddDeviceNavigator.getSensorIconRes(deviceInfo.getmClass()));

        resultCode = getArguments().getInt("addApResult");
        switch (resultCode) {
            case TIMEOUT_CODE:
                errorTipText.setText(getResources().getString(R.string.add_device_ap_pair_timeout));
                errorImage.setImageResource(R.drawable.adddevice_icon_overtime);
                continueButton.setText(getResources().getString(R.string.add_device_ap_keep_waiting));
                break;
            default:
                // For example, a result code of -5 gives the failure string followed by "(-5)".
                errorTipText.setText(getResources().getString(R.string.add_device_ap_pair_failed)+"("+resultCode+")");
                errorImage.setImageResource(R.drawable.adddevice_icon_fail);
                continueButton.setText(getResources().getString(R.string.add_device_ap_pair_restart));
        }
        quitButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postFinishEvent();
        return inflater.inflate(R.layout.device_add_ap_pair_failed,container,false);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case 2:
                // Only the timeout case binds the gateway before closing from the title; a plain
                // failure just finishes the activity.
                if (resultCode == TIMEOUT_CODE) {
                    AddDeviceNavigator.bindGatewayIfNeeded();
                }
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_pair_failed_quit:
                AddDeviceNavigator.bindGatewayIfNeeded();
                getActivity().finish();
                break;
            case R.id.ap_pair_failed_continue:
                if (resultCode == TIMEOUT_CODE) {
                    getFragmentManager().popBackStack();
                } else {
                    // 1 = POP_BACK_STACK_INCLUSIVE
                    getFragmentManager().popBackStack(ApGuideFragment.FRAGMENT_TAG, 1);
                }
                break;
        }
    }
}
