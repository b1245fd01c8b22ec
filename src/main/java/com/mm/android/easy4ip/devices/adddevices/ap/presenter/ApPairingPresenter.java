package com.mm.android.easy4ip.devices.adddevices.ap.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm.android.easy4ip.devices.adddevices.ap.ApPairFailedFragment;
import com.mm.android.easy4ip.devices.adddevices.ap.view.ApPairingView;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.handler.BaseHandler;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.provider.ProviderManager;

/**
 * Waits up to 60 s for the cached gateway to pair with an accessory of the chosen class: counts
 * down on the view, and hands on the paired accessory (its serial becomes the flow's device SN),
 * the cloud's error, or the timeout. The title's back goes back, its close asks to quit.
 */
public class ApPairingPresenter implements CommonTitle.TitleClickListener {
    private static final int PAIR_SECONDS = 60;

    private final ApPairingView view;
    private final Handler ticker = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private BaseHandler pairHandler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            view.updateCountdown(secondsLeft);
            if (secondsLeft <= 0) {
                finish();
                view.showError(ApPairFailedFragment.TIMEOUT_CODE);
            } else {
                ticker.postDelayed(this, 1000);
            }
        }
    };

    public ApPairingPresenter(ApPairingView view) {
        this.view = view;
    }

    /** Starts waiting; resumed is true when the user came back to keep waiting, and the gateway is asked again. */
    public void start(boolean resumed) {
        secondsLeft = PAIR_SECONDS;
        view.updateCountdown(secondsLeft);
        view.startLoadingAnimation("");
        ticker.postDelayed(tick, 1000);
        Device gateway = AddDeviceCache.instance().getAccessoryGateway();
        if (gateway == null) {
            finish();
            view.showError(-1);
            return;
        }
        pairHandler = new BaseHandler() {
            @Override
            public void handleBusiness(Message msg) {
                finish();
                if (msg.what == 1) {
                    ApInfo ap = (ApInfo) msg.obj;
                    AddDeviceCache.instance().getDeviceInfo().setDeviceSN(ap.getApSn());
                    AddApResult result = new AddApResult();
                    result.setApName(ap.getApName());
                    view.onPairResult(result);
                } else {
                    view.showError(msg.arg1);
                }
            }
        };
        ProviderManager.getApProvider().pairAp(gateway.getSN(), AddDeviceCache.instance().getDeviceInfo().getmClass(), pairHandler);
    }

    private void finish() {
        release();
        view.stopLoadingAnimation();
    }

    public void release() {
        ticker.removeCallbacks(tick);
        if (pairHandler != null) {
            pairHandler.cancel();
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            release();
            view.goBack();
        } else if (position == CommonTitle.RIGHT) {
            view.showQuitDialog();
        }
    }
}
