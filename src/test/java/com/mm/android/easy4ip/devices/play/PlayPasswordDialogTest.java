package com.mm.android.easy4ip.devices.play;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.mm.android.common.utils.HashHelper;
import com.mm.android.easy4ip.StandIns;
import com.mm.android.easy4ip.devices.play.playdevice.PlayPasswordDialog;
import com.mm.android.easy4ip.devices.play.view.PasswordResultListener;
import com.mm.android.qcw1000.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayPasswordDialogTest {
    private final List<String> results = new ArrayList<String>();

    private PlayPasswordDialog open(FragmentActivity activity) throws Exception {
        PlayPasswordDialog dialog = new PlayPasswordDialog();
        Bundle args = new Bundle();
        args.putString("devSN", "4K0A1B2C3D4E5F6");
        args.putString("cloudVideoVerifier", HashHelper.digest("Key12345"));
        dialog.setArguments(args);
        dialog.setResultListener(new PasswordResultListener() {
            public void onResult(boolean ok, String cloud, String device) {
                results.add(ok + " " + device);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "pwd");
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    private void confirm(PlayPasswordDialog dialog, String password, final int count) throws Exception {
        ((EditText) dialog.getView().findViewById(R.id.pwd_edit)).setText(password);
        dialog.getView().findViewById(R.id.pwd_confirm_btn).performClick();
        StandIns.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == count;
            }
        });
    }

    /** PLAY-15: the dialog's confirm button (bound by its public id) refuses a wrong password and accepts the video's key. */
    @Test
    public void wrongPasswordIsRefusedAndTheKeyAccepted() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        confirm(open(activity), "nope", 1);
        assertEquals("false null", results.get(0));
        assertEquals("Wrong password, try again", ShadowToast.getTextOfLatestToast());
        confirm(open(activity), "Key12345", 2);
        assertEquals("true Key12345", results.get(1));
    }
}
