package com.mm.android.mobilecommon.base;

import android.support.v4.app.DialogFragment;

/** Base of the module dialogs. */
public class BaseDialogFragment extends DialogFragment {
}
