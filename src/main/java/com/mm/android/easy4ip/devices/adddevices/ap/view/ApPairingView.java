package com.mm.android.easy4ip.devices.adddevices.ap.view;

import com.mm.android.mobilecommon.entity.AddApResult;

/** The screen waiting for an accessory to pair: countdown, animation, result. */
public interface ApPairingView {
    void updateCountdown(long seconds);

    void startLoadingAnimation(String format);

    void stopLoadingAnimation();

    void onPairResult(AddApResult result);

    /** Pairing failed with the code, or ApPairFailedFragment.TIMEOUT_CODE. */
    void showError(int errorType);

    void showErrorToast(String error, int code);

    void showToast(String message);

    void goBack();

    void showQuitDialog();
}
