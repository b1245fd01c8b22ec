package com.mm.android.easy4ip;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.company.NetSDK.DeviceStore;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.usermodule.provider.AccountManagerImpl;
import com.mm.android.qcw1000.R;
import com.mm.easy4ip.dhcommonlib.config.Easy4IpConfig;
import com.standin.cloud.CloudServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the cloud and device stand-ins in this JVM and points the app's server setting at them. */
public class StandIns {

    public static final File DATA = new File("stubs/cloud-data.json");
    private static CloudServer server;

    /**
     * A fresh cloud (from the sample data) for each test, on the port the first one took, since
     * the app keeps the addresses it signed in with, and signed out; call after the application
     * has started.
     */
    public static void start() throws Exception {
        start(DATA);
    }

    /** As start(), on another data file. */
    public static void start(File data) throws Exception {
        int port = 0;
        if (server != null) {
            port = server.getPort();
            server.stop();
        }
        server = new CloudServer();
        server.start(data, port);
        DeviceStore.load(data);
        Easy4IpConfig.getInstance().setServer("127.0.0.1", server.getPort());
        AccountManagerImpl.getInstance().logout();
        // ARouter starts once a process and keeps that application as its context; each test has
        // a new application, which the routes' activities must start from.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The repeat-tap guards keep their last tap time across tests, while each test's clock starts again.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        Field lastTap = ViewUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0L);
    }

    /**
     * start(), then the launcher as the user meets it: signs in with the sample account and waits
     * for the device list; returns the launcher.
     */
    public static Activity signIn() throws Exception {
        return signIn(DATA);
    }

    /** As signIn(), on another data file. */
    public static Activity signIn(File data) throws Exception {
        start(data);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ((TextView) launcher.findViewById(R.id.login_account)).setText("demo@example.com");
        ((TextView) launcher.findViewById(R.id.login_password)).setText("Demo1234");
        launcher.findViewById(R.id.login_button).performClick();
        final RecyclerView list = (RecyclerView) launcher.findViewById(R.id.home_device_list);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        return launcher;
    }

    /** With -Dshow=true, prints the screen's views (class, id, text) as the start command shows them. */
    public static void show(View view, String indent) {
        if (!Boolean.getBoolean("show")) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " hint=" + ((TextView) view).getHint() : "";
        if (view.getVisibility() == View.VISIBLE) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + hint);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (runs share the machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
