package com.mm.android.mobilecommon.utils;

import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;

import java.util.List;

/** Checks on names the user gives. */
public class NameUtils {
    /** Whether one of the favourite points already has this name. */
    public static boolean isNameExist(String name, List<FavAdapterItemBean> points) {
        for (int i = 0; points != null && i < points.size(); i++) {
            if (name.equals(points.get(i).getName())) {
                return true;
            }
        }
        return false;
    }
}
