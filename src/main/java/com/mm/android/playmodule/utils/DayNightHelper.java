package com.mm.android.playmodule.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.lorreno.videoview.Direction;
import com.mm.android.mobilecommon.entity.UniChannelInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.playmodule.PlayModuleResources;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.dialog.PasswordDialog;

import java.util.Calendar;

/**
 * The player screens' dialogs and timers: the key dialog shown over a screen (one per activity,
 * found again by its tag), asked for once the storage permission is there, and the recording timer.
 */
public class DayNightHelper {
    public static final String PASSWORD_DIALOG_TAG = "PasswordDialog";
    public static final int MSG_RECORD_TIMER = 0x1001;
    private static final int REQUEST_STORAGE = 0x1002;

    /** Asks for the key of an encrypted record (requestCode comes back in onConfirm), after asking for storage. */
    public static void requestStoragePermission(FragmentActivity activity, PasswordDialog.PasswordCallback callback,
                                                int requestCode, boolean relaxedMode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        showPasswordInputDialog(activity, callback, requestCode, relaxedMode, PlayModuleResources.string.play_module_dev_encryption_modify_content);
    }

    /** Shows the key dialog with messageRes under its title (the key asked for, or why the last one failed). */
    public static void showPasswordInputDialog(FragmentActivity activity, PasswordDialog.PasswordCallback callback,
                                               int requestCode, boolean relaxedMode, int messageRes) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        release(activity);
        PasswordDialog dialog = new PasswordDialog(callback, PlayModuleResources.string.play_module_dev_encryption_modify_title,
                messageRes, requestCode);
        dialog.setRelaxedMode(relaxedMode);
        dialog.show(activity.getSupportFragmentManager(), PASSWORD_DIALOG_TAG);
    }

    /** Closes the key dialog shown over the activity, if any. */
    public static void release(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(PASSWORD_DIALOG_TAG);
        if (f instanceof PasswordDialog) {
            ((PasswordDialog) f).dismissAllowingStateLoss();
        }
    }

    /** The key dialog shown over the activity, or null. */
    public static PasswordDialog findPasswordDialog(FragmentActivity activity) {
        Fragment f = activity == null ? null : activity.getSupportFragmentManager().findFragmentByTag(PASSWORD_DIALOG_TAG);
        return f instanceof PasswordDialog ? (PasswordDialog) f : null;
    }

    /** Whether the key dialog is shown over the activity. */
    public static boolean isPopupShowing(FragmentActivity activity) {
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(PASSWORD_DIALOG_TAG) != null;
    }

    /** A window could not play: the key dialog closes and a toast says so. */
    public static void showPlayErrorTip(FragmentActivity activity, int winId) {
        if (activity != null && !activity.isFinishing()) {
            release(activity);
            Toast.makeText(activity, R.string.play_module_play_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The PTZ direction (as PtzReqParams names it) of a joystick direction; null for none. */
    public static String toPtzDirection(Direction direction) {
        if (direction == null) {
            return null;
        }
        switch (direction) {
            case Up: return "up";
            case Down: return "down";
            case Left: return "left";
            case Right: return "right";
            case Left_up: return "leftUp";
            case Right_up: return "rightUp";
            case Left_down: return "leftDown";
            default: return "rightDown";
        }
    }

    public static void stopRecordTimer(Handler handler) {
        if (handler != null) {
            handler.removeMessages(MSG_RECORD_TIMER);
        }
    }

    /** Keeps the player's controls on screen while the user works them. */
    public static void refresh(View playerContainer) {
        if (playerContainer != null) {
            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    /** Posts what to handler one second from now (a countdown's tick); no handler, nothing. */
    public static void sendMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, 1000);
        }
    }

    /** Day runs from 6:00 to 18:00 local time. */
    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour < 18;
    }

    /** The time left until publicExpire (seconds), as " 2h05m"; empty once it has passed. */
    public static String formatRemainTime(long publicExpire) {
        long left = publicExpire - System.currentTimeMillis() / 1000;
        return left <= 0 ? "" : String.format(" %dh%02dm", left / 3600, left % 3600 / 60);
    }

    /** The channel's live video is shared until a time still to come. */
    public static boolean isLiveSharing(UniChannelInfo channel) {
        return channel != null && channel.getPublicExpire() > System.currentTimeMillis() / 1000;
    }

    /** Shared-in devices and channels cannot share their live video on. */
    public static boolean isShareForbidden(UniDeviceInfo device, UniChannelInfo channel) {
        return device.isShareFrom() || channel.isShare();
    }
}
