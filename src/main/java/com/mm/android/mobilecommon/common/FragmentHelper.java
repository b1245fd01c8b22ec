package com.mm.android.mobilecommon.common;

import android.support.v4.app.Fragment;

/** Helper bound to one fragment (the play fragments keep one as their base presenter). */
public class FragmentHelper {
    public FragmentHelper(Fragment fragment) {
    }
}
