package com.mm.android.easy4ip.share.helper;

import android.content.Context;

import com.mm.android.qcw1000.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The cities a device's time zone is picked by (res array settings8_cities, "UTC+hh:mm|name") and
 * the device time zones (settings8_time_zones, "GMT+hh:mm" at the device's zone number).
 */
public class CityHelper {
    private static final CityHelper HELPER = new CityHelper();

    public static CityHelper getHelper() {
        return HELPER;
    }

    /** A city; its id is its position in the list, the device's area index. */
    public static class City implements Serializable {
        private final int id;
        private final String name;
        private final String timeZone;

        City(int id, String name, String timeZone) {
            this.id = id;
            this.name = name;
            this.timeZone = timeZone;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /** "UTC+hh:mm". */
        public String getTimeZone() {
            return timeZone;
        }
    }

    /** A device time zone: its number and its name. */
    public static class Zone {
        private final int id;
        private final String name;

        Zone(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public List<City> getCityList(Context context) {
        List<City> list = new ArrayList<>();
        String[] items = context.getResources().getStringArray(R.array.settings8_cities);
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].split("\\|");
            list.add(new City(i, parts[1], parts[0]));
        }
        return list;
    }

    public List<Zone> getZoneList(Context context) {
        List<Zone> list = new ArrayList<>();
        String[] items = context.getResources().getStringArray(R.array.settings8_time_zones);
        for (int i = 0; i < items.length; i++) {
            list.add(new Zone(i, items[i]));
        }
        return list;
    }
}
