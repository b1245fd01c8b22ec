package com.mm.android.easy4ip.devices.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mm.android.easy4ip.StandIns;
import com.mm.android.qcw1000.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /** Starts the launcher that the manifest names, as Android does. */
    private Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private void signIn(Activity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.login_account)).setText(account);
        ((TextView) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void launcherShowsTheSignInForm() throws Exception {
        Activity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_password).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_layout).getVisibility());
    }

    @Test
    public void signInListsTheAccountsDevices() throws Exception {
        final Activity activity = launch();
        signIn(activity, "demo@example.com", "Demo1234");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_device_list);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordShowsTheCloudsError() throws Exception {
        final Activity activity = launch();
        signIn(activity, "demo@example.com", "wrong");
        final TextView error = (TextView) activity.findViewById(R.id.login_error);
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getText().length() > 0;
            }
        });
        assertEquals("Wrong account or password", error.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
    }
}
