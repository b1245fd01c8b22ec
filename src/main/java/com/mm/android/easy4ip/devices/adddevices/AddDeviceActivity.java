/*
 * Hosts the add-device flow by setting up the shared title bar, clearing the flow's cache and
 * showing the first screen with the optional gateway. After that it reacts only to AddDeviceEvent
 * messages that the screens post: layout changes, cancel and finish. The cache is cleared on a
 * fresh launch and when the activity is destroyed for good. It is kept across configuration
 * changes so that restored screens still find what earlier steps stored. Closing asks for
 * confirmation and runs bindGatewayIfNeeded before finishing.
 */
package com.mm.android.easy4ip.devices.adddevices;

import android.os.Bundle;
import android.view.View;

import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.baseclass.CoverChangedEvent;
import com.mm.android.common.customview.DialogUtils;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.event.AddDeviceEvent;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

/**
 * Host of the add-device flow (CommonHelper.gotoAddDevice): its screens replace each other in
 * R.id.add_device_setup and set this title through AddDeviceEvent. The extra "device" is a gateway
 * whose accessory is to be added. Back goes back a screen; close asks to quit.
 */
public class AddDeviceActivity extends BaseActivity implements CommonTitle.TitleClickListener {
    private CommonTitle title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_device_activity);
        super.onCreate(savedInstanceState);
        title = (CommonTitle) findViewById(R.id.add_device_title);
        title.initView(R.drawable.common_title_back, R.drawable.common_title_close, R.string.add_device_title);
        title.setOnTitleClickListener(this);
        // Only on a fresh start. After recreation the restored screens continue, and clearing the
        // cache here would erase data from earlier steps.
        if (savedInstanceState == null) {
            AddDeviceCache.instance().clearCache();
            AddDeviceNavigator.showDeviceInfoInActivity(this, (Device) getIntent().getSerializableExtra("device"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation destroys and recreates the activity, so the cache survives that case and is
        // cleared only when the flow really ends.
        if (!isChangingConfigurations()) {
            AddDeviceCache.instance().clearCache();
        }
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.LEFT) {
            // The back icon behaves exactly like the system back key.
            onBackPressed();
        } else if (position == CommonTitle.RIGHT) {
            showConfirmDialog(this, getString(R.string.add_devices_setup_continue), getString(R.string.add_devices_setup_quit),
                    getString(R.string.add_devices_setup_quit_hint), new DialogUtils.CustomViewListener() {
                        @Override
                        public void onClick(DialogUtils dialog, int which) {
                            // Only the right button quits. Any other button leaves the flow
                            // running.
                            if (which == DialogUtils.BUTTON_RIGHT) {
                                // Runs on the quit path only, before finish.
                                AddDeviceNavigator.bindGatewayIfNeeded();
                                finish();
                            }
                        }
                    });
        }
    }

    /** Layout events set the title; a cancel closes the flow; a finish hides the title (those screens have their own). */
    @Override
    public void onMessageEvent(CoverChangedEvent event) {
        // Other CoverChangedEvent kinds also arrive here and are ignored.
        if (!(event instanceof AddDeviceEvent)) {
            return;
        }
        Bundle bundle = event.getBundle();
        switch (bundle.getInt("addDevEventType")) {
            case AddDeviceNavigator.EVENT_TYPE_LAYOUT:
                title.setVisibility(View.VISIBLE);
                // Visibility values come straight from the bundle. For example, View.GONE hides
                // the back icon, as the first screen asks.
                title.setVisibleLeft(bundle.getInt("addDevLeftVisibility"));
                title.setVisibleRight(bundle.getInt("addDevRightVisibility"));
                title.setTitleTextCenter(bundle.getInt("addDeviceTitle"));
                break;
            case AddDeviceNavigator.EVENT_TYPE_CANCEL:
                finish();
                break;
            case AddDeviceNavigator.EVENT_TYPE_FINISH:
                // Only the title is hidden; the activity stays open.
                title.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
