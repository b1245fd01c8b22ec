/*
 * Shows per-channel smart-track switches for the device named by the "devSN" intent extra. On
 * create, the list is filled from support and enabled flags cached in AccountPrefs, and
 * SmartTrackPresenter is then asked for the channels, which come back through refreshChannels. A
 * toggle arrives as a "smartTrack" SettingChangedEvent and is handed to the presenter.
 * onChannelToggled updates the row and writes the new state back to the cache.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.os.Bundle;
import android.widget.ListView;

import com.mm.android.common.annotation.ViewInject;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.devices.setting.adapter.VideoFlipAdapter;
import com.mm.android.easy4ip.devices.setting.presenter.SmartTrackPresenter;
import com.mm.android.easy4ip.devices.setting.settingevent.SettingChangedEvent;
import com.mm.android.easy4ip.devices.setting.view.contract.SmartTrackView;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.logic.utility.AccountPrefs;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SmartTrackActivity extends BaseActivity implements SmartTrackView {

    @ViewInject(value = R.id.device_settings_video_flip_title)
    private CommonTitle title;

    @ViewInject(value = R.id.device_settings_video_flip_list)
    private ListView channelList;

    private SmartTrackPresenter presenter;
    private String deviceSn;
    /**
     * Cached enabled flag per channel id, filled only for supported channels, so every id in
     * channelIds has an entry when the adapter is first built.
     */
    private HashMap<Integer, Boolean> channelStates;
    /**
     * Channel ids in row order: adapter row i shows channelIds.get(i), and onChannelToggled relies
     * on this through indexOf.
     */
    private List<Integer> channelIds;
    private int channelCount;
    private VideoFlipAdapter adapter;

    /**
     * When activity create this function will init the presenter.
     */
    private void initPresenter() {
        deviceSn = getIntent().getStringExtra("devSN");
        presenter = new SmartTrackPresenter(this, deviceSn);
        title.setTitleText(getResources().getString(R.string.device_settings_intelligent_track));
        title.setRightVisibility(false);
        title.setLeftListener(presenter);
    }

    /**
     * Find the channels that has tracks and display them on the list of channels.
     */
    private void loadChannels() {
        // Channels are numbered 0 to channelCount - 1, e.g. a count of 4 checks ids 0, 1, 2 and 3
        // and keeps those the cache marks as supported.
        channelCount = DeviceManager.getInstance().getDeviceBySN(deviceSn).getChannelCount();
        channelStates = new HashMap<>();
        channelIds = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            if (AccountPrefs.isSmartTrackSupported(deviceSn, i)) {
                boolean enable = AccountPrefs.isSmartTrackEnabled(deviceSn, i);
                channelStates.put(i, enable);
                channelIds.add(i);
            }
        }

        // With cached channels the list appears at once with their saved states; with none, a wait
        // dialog covers the screen instead.
        if (channelIds.size() > 0) {
            Collections.sort(channelIds);
            adapter = new VideoFlipAdapter(this, deviceSn, channelIds);
            for (int i = 0; i < channelIds.size(); i++) {
                adapter.setChecked(i, channelStates.get(channelIds.get(i)));
            }
            channelList.setAdapter(adapter);
        } else {
            showProgressDialog(R.string.common_msg_wait, false);
        }
        // Runs in both branches so the device's own channel list can replace the cached one via
        // refreshChannels.
        presenter.queryChannels();
    }

    /**
     * Refresh the channel list.
     * @param validList Valid channels list to be refreshed.
     */
    @Override
    public void refreshChannels(List<Integer> validList) {
        // First result when nothing was cached: every row starts unchecked because no states are
        // known yet.
        if (adapter == null) {
            channelIds = validList;
            adapter = new VideoFlipAdapter(this, deviceSn, channelIds);
            for (int i = 0; i < channelIds.size(); i++) {
                adapter.setChecked(i, false);
            }
            channelList.setAdapter(adapter);
        } else if (!channelIds.equals(validList)) {
            channelIds = validList;
            adapter.setChannelIds(validList);
        }

    }

    /**
     * Set the status of the certain channel.
     * @param channelId Channel ID.
     * @param enable Status needs to be set.
     */
    @Override
    public void onChannelToggled(int channelId, boolean enable) {
        // indexOf maps the channel id to its row; the state is also saved to AccountPrefs, so the
        // next opening of this screen starts from it.
        adapter.setChecked(channelIds.indexOf(channelId), enable);
        adapter.notifyDataSetChanged();
        AccountPrefs.setSmartTrackEnabled(deviceSn, channelId, enable);
    }

    /**
     * Close activity.
     */
    @Override
    public void closeActivity() {
        finish();
    }

    /**
     *  Functions that executes after create this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_video_flip);
        super.onCreate(savedInstanceState);
        initPresenter();
        loadChannels();
    }

    /**
     * Handles incoming message events.
     * @param event The received event.
     */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        super.onMessageEvent(event);
        // Only smart-track change events are handled; missing bundle keys fall back to disabled
        // and channel 0.
        if (event instanceof SettingChangedEvent && "smartTrack".equals(event.getCode())) {
            showProgressDialog(R.string.common_msg_wait, false);
            Bundle b = event.getBundle();
            boolean enable = b.getBoolean("enable", false);
            int channelId = b.getInt("channelId", 0);
            presenter.setSmartTrack(channelId, enable);
        }
    }
}
