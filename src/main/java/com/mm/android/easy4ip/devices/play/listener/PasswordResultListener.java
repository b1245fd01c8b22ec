package com.mm.android.easy4ip.devices.play.listener;

/**
 * Marks a presenter whose playback may need the device's password. The password dialog reports
 * to its screen through {@code devices.play.view.PasswordResultListener}; this marker has no calls.
 */
public interface PasswordResultListener {
}
