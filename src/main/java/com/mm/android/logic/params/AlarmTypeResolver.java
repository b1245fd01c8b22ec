package com.mm.android.logic.params;

import android.content.Context;

import com.mm.android.messagemodule.alarm.AlarmMessageUtils;

/** Display names of alarm types: the cloud's type names, and the numeric codes of accessory alarms (92 low battery, 93 tamper). */
public class AlarmTypeResolver {
    private static final String[] AP_TYPES = {"magnetomerAlarm", "alarmPIR", "lowPower", "sensorAbnormal", "urgencyAlarm"};
    private static final int FIRST_AP_CODE = 90;

    /** The text of a cloud alarm type such as "videoMotion". */
    public static String getAlarmTypeName(Context context, String type) {
        return AlarmMessageUtils.getAlarmMessageTypeText(context, type);
    }

    /** The text of an accessory alarm code. */
    public static String getTypeName(Context context, int code) {
        int i = code - FIRST_AP_CODE;
        return getAlarmTypeName(context, i >= 0 && i < AP_TYPES.length ? AP_TYPES[i] : "");
    }

    /** The accessory alarm code of a cloud type name; -1 for types accessories do not raise. */
    public static int getTypeCode(String type) {
        for (int i = 0; i < AP_TYPES.length; i++) {
            if (AP_TYPES[i].equalsIgnoreCase(type)) {
                return FIRST_AP_CODE + i;
            }
        }
        return -1;
    }
}
