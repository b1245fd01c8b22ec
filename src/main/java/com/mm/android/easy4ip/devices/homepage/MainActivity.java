/*
 * Switches one screen between a sign-in form and the device list. A sign-in, either from saved
 * credentials at start or from the form, runs on TaskExecutor, notifies LoginManager2 and loads
 * devices with DeviceListLoader. It then hands them to showDevices, which on the UI thread hides
 * the form and fills HomeDeviceAdapter. A receiver registered in onCreate and unregistered in
 * onDestroy repeats the load whenever the refresh action is broadcast. The other buttons open the
 * message lists, local files, the add-device flow, or sign out.
 */
package com.mm.android.easy4ip.devices.homepage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.annotation.OnClick;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.me.localfile.LocalFileActivity;
import com.mm.android.easy4ip.message.AlarmListActivity;
import com.mm.android.easy4ip.message.SystemListActivity;
import com.mm.android.easy4ip.share.AppConstant;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.logic.buss.login.LoginManager2;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.task.TaskExecutor;
import com.mm.android.qcw1000.R;
import com.mm.android.usermodule.provider.AccountManagerImpl;

import java.util.List;

/**
 * The launcher. Signed out it asks for account and password; signed in (or with a saved sign-in)
 * it shows the account's devices and the entries to the other screens.
 */
public class MainActivity extends BaseActivity {

    @BindView(id = R.id.login_layout)
    private View loginLayout;
    @BindView(id = R.id.login_account)
    private EditText accountEdit;
    @BindView(id = R.id.login_password)
    private EditText passwordEdit;
    @BindView(id = R.id.login_error)
    private TextView errorText;
    @BindView(id = R.id.home_layout)
    private View homeLayout;
    @BindView(id = R.id.home_device_list)
    private RecyclerView deviceList;

    private HomeDeviceAdapter adapter;
    /** Reloads the list when a screen changed the account's devices (CommonHelper.refreshDeviceList). */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs off the main thread because load calls the cloud and writes the
                        // database; a failure is only logged and leaves the current list on
                        // screen.
                        showDevices(DeviceListLoader.load());
                    } catch (BusinessException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and deviceList is used right after it, so the
        // field must be bound by that point.
        setContentView(R.layout.home_main);
        super.onCreate(savedInstanceState);
        adapter = new HomeDeviceAdapter(this);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(adapter);
        // With a saved password, sign-in starts at once with a null account, which signIn treats
        // as the saved sign-in; otherwise the screen stays as the layout defines it.
        if (AccountManagerImpl.getInstance().hasSavedPassword()) {
            signIn(null, null);
        }
        // Both the auto sign-in and this receiver may call showDevices, and each call switches to
        // the UI thread before touching views.
        registerReceiver(refreshReceiver, new IntentFilter(CommonHelper.ACTION_REFRESH_DEVICE_LIST));
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; if it were left registered, the receiver would
        // keep this activity referenced after it is destroyed.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @OnClick(id = R.id.login_button)
    private void onLoginClick() {
        // Clears any earlier error before the new try; the account is trimmed, but the password is
        // sent exactly as typed.
        errorText.setText("");
        signIn(accountEdit.getText().toString().trim(), passwordEdit.getText().toString());
    }

    /** The message centre: one of its lists, the alarm list or the notices, chosen from a short menu. */
    @OnClick(id = R.id.home_messages)
    private void onMessagesClick() {
        // The first three menu rows map by index to these route flags. Row 3 (which ==
        // flags.length) is the alarm list, and row 4 is the advertisement notices. Tapping the
        // second row gives which 1, which sets personal_message.
        final String[] flags = {"system_message", "personal_message", "video_message"};
        new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.message_module_system),
                getString(R.string.message_module_personal), getString(R.string.message_message_videomsg),
                getString(R.string.message_alarm_list_title), getString(R.string.me_notify_advertisement)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == flags.length) {
                            startActivity(new Intent(MainActivity.this, AlarmListActivity.class));
                            return;
                        }
                        if (which > flags.length) {
                            startActivity(new Intent(MainActivity.this, SystemListActivity.class)
                                    .putExtra("notifyMsgType", AppConstant.NOTIFY_TYPE_ADVERTISEMENT));
                            return;
                        }
                        // Each of the first three rows opens the same message-list route, with
                        // only its own flag set to true.
                        ARouter.getInstance()
                                .build("/MessageModule/activity/CommonMessageListActivity")
                                .withBoolean(flags[which], true).navigation(MainActivity.this);
                    }
                }).show();
    }

    @OnClick(id = R.id.home_local_files)
    private void onLocalFilesClick() {
        startActivity(new Intent(this, LocalFileActivity.class));
    }

    /** Adding a device or an accessory (the add-device flow). */
    @OnClick(id = R.id.home_add_device)
    private void onAddDeviceClick() {
        // Passes an empty Bundle, so this screen hands no arguments to the add-device flow.
        CommonHelper.gotoAddDevice(this, new Bundle());
    }

    @OnClick(id = R.id.home_logout)
    private void onLogoutClick() {
        // Only the layouts are switched; the adapter keeps the old devices until the next
        // successful load replaces them.
        AccountManagerImpl.getInstance().logout();
        homeLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    /** Signs in with the account and password, or with the saved sign-in when account is null. */
    private void signIn(final String account, final String password) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null account selects autoLoginAt, and the same null test tells
                    // onLoginSucceeded whether this was an automatic sign-in.
                    if (account == null) {
                        AccountManagerImpl.getInstance().autoLoginAt(0, 0);
                    } else {
                        AccountManagerImpl.getInstance().login(account, password, 0, 0, true, false);
                    }
                    LoginManager2.getInstance().onLoginSucceeded(getApplicationContext(), account == null);
                    // Reached only when sign-in did not throw; a BusinessException from the load
                    // is caught by the same handler and shown as a sign-in error.
                    showDevices(DeviceListLoader.load());
                } catch (final BusinessException e) {
                    // The message is set on the UI thread; errorText belongs to the form, so it is
                    // seen only while the form is visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorText.setText(e.errorDescription);
                        }
                    });
                }
            }
        });
    }

    private void showDevices(final List<Device> devices) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the form here means every successful load, including one started by the
                // refresh broadcast, switches to the device list.
                loginLayout.setVisibility(View.GONE);
                homeLayout.setVisibility(View.VISIBLE);
                adapter.setDevices(devices);
            }
        });
    }
}
