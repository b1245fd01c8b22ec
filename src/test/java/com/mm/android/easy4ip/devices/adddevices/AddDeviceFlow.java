package com.mm.android.easy4ip.devices.adddevices;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.qcw1000.R;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Drives the add-device flow as a user does: signs in on the launcher, opens the flow from it, waits for its screens. */
class AddDeviceFlow {

    static RecyclerView waitForDevices(Activity main) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        return list;
    }

    /** The launcher's "Add device" button opens the flow. */
    static FragmentActivity open(Activity main) {
        main.findViewById(R.id.home_add_device).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return (FragmentActivity) Robolectric.buildActivity(AddDeviceActivity.class, next).setup().get();
    }

    /** Waits until the flow shows a screen of the type, and returns it. */
    static <T extends Fragment> T waitFor(final FragmentActivity host, final Class<T> type) throws Exception {
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                host.getSupportFragmentManager().executePendingTransactions();
                return type.isInstance(host.getSupportFragmentManager().findFragmentById(R.id.add_device_setup));
            }
        });
        return type.cast(host.getSupportFragmentManager().findFragmentById(R.id.add_device_setup));
    }

    static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
    }

    static void type(Fragment screen, int id, String text) {
        ((TextView) screen.getView().findViewById(id)).setText(text);
    }

    /** From the first screen to the serial step, with the serial typed and sent. */
    static void sendSerial(FragmentActivity host, String sn) throws Exception {
        click(waitFor(host, DeviceInfoFragment.class), R.id.add_device_tip_next);
        DeviceSnFragment snScreen = waitFor(host, DeviceSnFragment.class);
        type(snScreen, R.id.add_device_sn_input, sn);
        click(snScreen, R.id.add_device_sn_next);
    }
}
