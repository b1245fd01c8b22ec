/*
 * Drives the waiting screen shown while an accessory pairs, acting as the view for an
 * ApPairingPresenter. onActivityCreated builds the title and sensor icon, shows a 60 second
 * countdown and starts the presenter, which also receives title clicks. The presenter calls back
 * into the view methods to animate and tick the countdown. It also uses them to move on to the
 * result or error fragment, to go back, or to ask before quitting. Going back or quitting first
 * asks the navigator to bind the gateway if needed.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.adddevices.ap.presenter.ApPairingPresenter;
import com.mm.android.easy4ip.devices.adddevices.ap.view.ApPairingView;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.db.AddDeviceInfo;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

public class ApPairingFragment extends BaseFragment implements ApPairingView {
    @BindView(value = R.id.ap_pairing_title)
    private CommonTitle titleView;

    @BindView(value = R.id.ap_pairing_loading)
    private ImageView loadingImage;

    @BindView(value = R.id.ap_pairing_type_image)
    private ImageView typeImage;

    @BindView(value = R.id.ap_pairing_countdown)
    private TextView countdownText;

    private ApPairingPresenter presenter;

    /**
     * Starts true and is cleared by onPause; the fragment instance outlives its view, so a later
     * onActivityCreated on the same instance passes true to presenter.start, while the first one
     * passes false.
     */
    private boolean resume = true;

    private void initView() {
        titleView.initView(R.drawable.common_title_back, R.drawable.common_title_close, R.string.add_accessory);

        AddDeviceInfo deviceInfo = AddDeviceCache.instance().getDeviceInfo();
        typeImage.setImageResource(AddDeviceNavigator.getSensorIconRes(deviceInfo.getmClass()));

        updateCountdown(60);//进入页面，倒计时从60秒开始
        presenter = new ApPairingPresenter(this);
        titleView.setOnTitleClickListener(presenter);
        presenter.start(!resume);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postFinishEvent();
        return inflater.inflate(R.layout.device_add_ap_pairing, container, false);
    }

    @Override
    public void stopLoadingAnimation() {
        // The loading image's background must be an AnimationDrawable or the cast throws; a
        // missing background is tolerated here.
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getBackground();
        if (loadingAnim != null) {
            loadingAnim.stop();
            loadingImage.clearAnimation();
        }
    }

    @Override
    public void showError(int errorType) {
        AddDeviceNavigator.showAccessoryFragment(this, errorType);
    }

    @Override
    public void updateCountdown(long countdown) {
        // For example, a countdown of 42 shows as "42S".
        countdownText.setText(countdown + "S");
    }

    @Override
    public void onPairResult(AddApResult result) {
        AddDeviceNavigator.showApResultFragment(this, result);
    }

    @Override
    public void goBack() {
        AddDeviceNavigator.bindGatewayIfNeeded();
        getFragmentManager().popBackStack();
    }

    @Override
    public void startLoadingAnimation(String format) {
        AnimationDrawable loadingAnim = (AnimationDrawable) loadingImage.getBackground();
        loadingAnim.start();
    }

    @Override
    public void showErrorToast(String error, int val) {
        showToast(error, val);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }

    @Override
    public void showQuitDialog() {
        showConfirmDialog(getActivity(),
                getResources().getString(R.string.add_devices_setup_continue),
                getResources().getString(R.string.add_devices_setup_quit),
                getResources().getString(R.string.add_devices_setup_quit_hint),
                new DialogUtils.CustomViewListener() {
                    @Override
                    public void onClick(DialogUtils dialog, int which) {
                        // Runs from the confirm listener, so quitting binds the gateway if needed
                        // and then finishes the whole add-device activity, not just this fragment.
                        AddDeviceNavigator.bindGatewayIfNeeded();
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        // The animation is also stopped when the screen is destroyed, not only when the presenter
        // asks for it.
        stopLoadingAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        resume = false;
    }
}
