package com.mm.android.easy4ip.message.view;

import com.mm.android.logic.db.GeneralAlarmMessage;

/** The panel that plays an alarm, as AlarmPlaybackPresenter drives it; an empty url means from the device. */
public interface AlarmPlaybackView {
    void playVideo(GeneralAlarmMessage alarm, String url);

    void showImage(GeneralAlarmMessage alarm, String url);

    /** The cloud refused the stored key: asks for the device's password. */
    void showPasswordDialog(String deviceId, String verifier);

    void showLoading();

    void showLoadError(int code);

    void gotoPreview(GeneralAlarmMessage alarm);

    void closePage();
}
