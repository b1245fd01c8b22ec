/*
 * Builds short alpha fades for showing and hiding views. Each call makes a new Animation, so none
 * is shared.
 */
package com.mm.android.easy4ip.share.helper;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Short fade animations for buttons that appear and disappear. */
public class AnimHelper {
    private static final long DURATION = 300;

    public static Animation fadeIn() {
        // No fill-after is set, so the view goes back to its own alpha once the fade ends.
        Animation a = new AlphaAnimation(0f, 1f);
        a.setDuration(DURATION);
        return a;
    }

    public static Animation fadeOut() {
        Animation a = new AlphaAnimation(1f, 0f);
        a.setDuration(DURATION);
        return a;
    }
}
