package com.mm.android.easy4ip.message.view;

import com.mm.android.logic.db.GeneralAlarmMessage;

import java.util.List;

/** The list of cameras linked to an accessory alarm, as ApAlarmPresenter drives it. */
public interface AlarmLinkageView {
    void closePage();

    /** A modal wait while the accessory's siren is switched off. */
    void showProgressDialog();

    void hideProgressDialog();

    /** The list's own loading spinner. */
    void showLoading();

    void showLoadError(int code);

    void showErrorToast(int resId, int code);

    void showLoadingMessage(int resId);

    void showAlarms(List<GeneralAlarmMessage> alarms);

    void openAlarm(GeneralAlarmMessage alarm);
}
