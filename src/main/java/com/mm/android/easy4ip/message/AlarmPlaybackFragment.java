/*
 * Shows the playback panel for one camera alarm. onViewCreated writes the alarm's type and time,
 * wires four buttons to AlarmPlaybackPresenter and calls play. The presenter calls back through
 * AlarmPlaybackView to show loading, errors, pictures, the key dialog or video. For video, the
 * device's alarms for that day are loaded, turned into UniAlarmMessageInfo entries and handed to
 * the player screen by an ARouter route. A typed key is stored as the device's cloud key and play
 * runs again, and onDestroyView stops both the presenter's work and the day load.
 */
package com.mm.android.easy4ip.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.message.presenter.AlarmPlaybackPresenter;
import com.mm.android.easy4ip.message.repository.AlarmRepository;
import com.mm.android.easy4ip.message.view.AlarmPlaybackView;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.playmodule.utils.DayNightHelper;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Plays one camera alarm over the alarm pages: AlarmPlaybackPresenter chooses device playback,
 * cloud video or cloud pictures. Videos open the player screen; pictures page in this panel. A
 * record the cloud refuses to the kept key asks for its key (the key dialog).
 */
public class AlarmPlaybackFragment extends BaseFragment implements AlarmPlaybackView, PasswordDialog.PasswordCallback {
    @BindView(R.id.message_playback_info)
    private TextView infoView;
    @BindView(R.id.message_playback_status)
    private TextView statusView;

    private AlarmPlaybackPresenter presenter;
    /** The device whose key the key dialog asks for. */
    private String keyDevice;
    /**
     * The day load started by playVideo, held so onDestroyView can stop it.
     */
    private Subscription daySubscription;

    public static AlarmPlaybackFragment newInstance(GeneralAlarmMessage message) {
        AlarmPlaybackFragment fragment = new AlarmPlaybackFragment();
        Bundle args = new Bundle();
        args.putSerializable("messageAlarm", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_alarm_playback_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GeneralAlarmMessage alarm = (GeneralAlarmMessage) getArguments().getSerializable("messageAlarm");
        infoView.setText(alarm.getAlarmTypeStr() + "  " + alarm.getAlarmTime());
        presenter = new AlarmPlaybackPresenter(alarm, this);
        // All four buttons share the presenter as click listener, which receives each click with
        // its view.
        int[] buttons = {R.id.message_playback_video, R.id.message_playback_image, R.id.message_playback_goto_preview, R.id.message_playback_back};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(presenter);
        }
        presenter.play();
    }

    @Override
    public void onDestroyView() {
        presenter.unsubscribe();
        if (daySubscription != null) {
            daySubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Opens the player on the alarm's record (the cloud's, or the device's when url is empty), with
     * the day's alarms of its device to switch among, as AlarmPeripheralMessageActivity hands its list.
     */
    @Override
    public void playVideo(final GeneralAlarmMessage alarm, String url) {
        statusView.setText(R.string.message_playback_video);
        // messageInfo parses the alarm time as yyyy-MM-dd HH:mm:ss, so its first ten characters
        // are the yyyy-MM-dd day.
        daySubscription = new AlarmRepository().getDayAlarms(alarm, alarm.getAlarmTime().substring(0, 10)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<BaseAlarmMessage>>() {
            @Override
            public void call(List<BaseAlarmMessage> day) {
                UniAlarmMessageInfo info = messageInfo(alarm);
                ArrayList<UniAlarmMessageInfo> list = new ArrayList<>();
                for (BaseAlarmMessage m : day) {
                    // Every alarm of the day is taken as a camera alarm (GeneralAlarmMessage) and
                    // mapped the same way as the opened one.
                    list.add(messageInfo((GeneralAlarmMessage) m));
                }
                // If contains does not find the opened alarm's entry in the day list, the entry is
                // appended, so the player's list always holds it.
                if (!list.contains(info)) {
                    list.add(info);
                }
                // The player gets the opened alarm, the list to switch among, and flags marking
                // alarm playback with switching allowed.
                ARouter.getInstance().build("/playModule/activity/MediaPlayActivity")
                        .withSerializable("MESSAGE_INFO", info)
                        .withSerializable("ALARM_MESSAGE_LIST", list)
                        .withBoolean("IS_MESSAGE_PLAY_BACK", true)
                        .withBoolean("is_message_switch_support", true)
                        .navigation(getActivity());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // A failed day load shows the load error with code -1, and the player is not
                // opened.
                showLoadError(-1);
            }
        });
    }

    /**
     * Maps a camera alarm to the player's entry. The message id is parsed as a long, so a
     * non-numeric id throws NumberFormatException.
     */
    private static UniAlarmMessageInfo messageInfo(GeneralAlarmMessage alarm) {
        UniAlarmMessageInfo info = new UniAlarmMessageInfo();
        info.setId(Long.parseLong(alarm.getAlarmMessageId()));
        info.setDeviceId(alarm.getAlarmDeviceId());
        info.setChildId(String.valueOf(alarm.getAlarmChannelId()));
        info.setName(alarm.getAlarmDeviceName());
        info.setTime(TimeUtil.parseTime(alarm.getAlarmTime(), "yyyy-MM-dd HH:mm:ss"));
        info.setThumbUrl(alarm.getAlarmThumb());
        // Only the first video sets the record id and region; with no videos, neither is set.
        if (!alarm.getVideos().isEmpty()) {
            // A non-zero record id is used as is. A record id of 0 falls back to the verifier
            // parsed as a long; for example, record id 0 and verifier "57" give 57.
            info.setRecordId(alarm.getVideos().get(0).getRecordId() != 0 ? alarm.getVideos().get(0).getRecordId()
                    : Long.parseLong(alarm.getVideos().get(0).getVerifier()));
            info.setRegion(alarm.getVideos().get(0).getRegion());
        }
        return info;
    }

    @Override
    public void showImage(GeneralAlarmMessage alarm, String url) {
        statusView.setText("");
        // Pictures page in a child ImagePlaybackFragment inside the content area.
        // commitAllowingStateLoss lets the swap run even after the host's state was saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.message_playback_content, ImagePlaybackFragment.newInstance(alarm, alarm.getAlarmDeviceId()))
                .commitAllowingStateLoss();
    }

    /** Asks for the record's key; after a key that was refused, says so. */
    @Override
    public void showPasswordDialog(String deviceId, String verifier) {
        statusView.setText(R.string.message_playback_password_required);
        // Kept so onConfirm stores the key under the device this dialog was shown for.
        keyDevice = deviceId;
        // With no cloud key stored for the device, the dialog asks for one. With a key already
        // stored, reaching this point means that key was refused, so the short password-error text
        // is shown.
        DayNightHelper.showPasswordInputDialog(getActivity(), this, 0, false,
                TextUtils.isEmpty(AppEnvironment.passwordService().getCloudPassword(deviceId))
                        ? R.string.play_module_dev_encryption_modify_content : R.string.play_module_common_password_error_short);
    }

    /** Keeps the typed key as the device's cloud key, which the player plays with, and plays again. */
    @Override
    public void onConfirm(int requestCode, String password) {
        DayNightHelper.release(getActivity());
        // presenter.play runs again with the stored key. If the key is refused again,
        // showPasswordDialog comes back with the error text.
        AppEnvironment.passwordService().setCloudPassword(keyDevice, password);
        presenter.play();
    }

    @Override
    public void onCancel2() {
        // Cancel only closes the dialog; the status text still says a key is required.
        DayNightHelper.release(getActivity());
    }

    @Override
    public void showLoading() {
        statusView.setText(R.string.message_playback_loading);
    }

    @Override
    public void showLoadError(int code) {
        statusView.setText(getString(R.string.message_playback_load_error, code));
    }

    @Override
    public void gotoPreview(GeneralAlarmMessage alarm) {
        // The device is looked up by the alarm's device id as serial. A device that is not found
        // gives a toast instead of a preview.
        Device device = DeviceManager.getInstance().getDeviceBySN(alarm.getAlarmDeviceId());
        if (device == null) {
            showToast(R.string.message_alarm_linkage_has_deleted);
            return;
        }
        // Preview opens with a single channel: the alarm's channel number on that device.
        Channel channel = new Channel();
        channel.setDeviceSN(device.getSN());
        channel.setNum(alarm.getAlarmChannelId());
        List<Channel> channels = new ArrayList<>();
        channels.add(channel);
        CommonHelper.openPreview(getActivity(), device, channels);
    }

    @Override
    public void closePage() {
        // A fragment that is not added has no fragment manager to pop from, so closing is skipped.
        if (isAdded()) {
            getFragmentManager().popBackStack();
        }
    }
}
