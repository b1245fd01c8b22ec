package com.mm.android.mobilecommon.error;

import android.content.Context;

import com.mm.android.environment.CloudApi;
import com.mm.android.qcw1000.R;

/** Turns service and device error codes into user messages. */
public class ErrorMessageUtils {
    /** As the cloud client reports an unreachable server. */
    public static final int NETWORK_ERROR = CloudApi.NETWORK_ERROR;
    public static final int TIMEOUT = 2;
    public static final int NO_DATA = 4003;

    public static int getErrorStringId(int code) {
        switch (code) {
            case NETWORK_ERROR:
                return R.string.mobilecommon_error_network;
            case TIMEOUT:
                return R.string.mobilecommon_error_timeout;
            case NO_DATA:
                return R.string.mobilecommon_error_no_data;
            default:
                return R.string.mobilecommon_error_unknown;
        }
    }

    /** The message for code; an unknown code is shown with its number. */
    public static String getErrorMessage(int code, Context context) {
        int id = getErrorStringId(code);
        String text = context.getString(id);
        return id == R.string.mobilecommon_error_unknown ? text + " (" + code + ")" : text;
    }
}
