/*
 * Shared constants and one helper, getUnit. They cover the sensor data types and their label
 * resources, display time and date patterns, per-level colour tables and intent keys. getUnit
 * turns a data type code into its unit label. For temperature it reads the user's stored Celsius
 * or Fahrenheit setting on each call, using the PrefConstants key and default.
 */
package com.gartarel.bandi.pico;

import android.content.Context;

import com.gartarel.bandi.pico.utils.Pref;

public class Constants {
    /**
     * Same values as TEMP_TYPE_C and TEMP_TYPE_F in PrefConstants. getUnit compares against the
     * PrefConstants pair.
     */
    public static final int TEMP_TYPE_C = 0;
    public static final int TEMP_TYPE_F = 1;

    /**
     * Data type codes run from 1 to 8 and are matched in getUnit. Any other code gets the default
     * case.
     */
    public static final int DATA_TYPE_PM10 = 1;
    public static final int DATA_TYPE_PM25 = 2;
    public static final int DATA_TYPE_TEMP = 3;
    public static final int DATA_TYPE_HUMIDITY = 4;
    public static final int DATA_TYPE_TVOC = 5;
    public static final int DATA_TYPE_CO2 = 6;
    public static final int DATA_TYPE_UV = 7;
    public static final int DATA_TYPE_OZONE = 8;

    /**
     * SimpleDateFormat-style patterns: hh is a 12-hour clock and aa is the AM/PM marker. The
     * Korean form puts the marker first and adds hour and minute suffixes.
     */
    public static final String TIME_FORMAT = "hh:mm aa";
    public static final String TIME_FORMAT_KO = "aa hh시 mm분";

    /**
     * Listed in DATA_TYPE order, so the label for type n is at index n - 1; for example, PM10 (1)
     * is at index 0.
     */
    public static final int[] DATA_LABEL_RES_INT_ARRAY = {R.string.label_pm10, R.string.label_pm2, R.string.label_temp, R.string.label_humid,
            R.string.label_tvoc, R.string.label_co2, R.string.label_uv, R.string.label_o3};

    public static final String DEFAULT_PHOTO_FILE_NAME = "picoProfile";
    public static final int PROFILE_SIZE = 200;

    public static final String OAUTH_CLIENT_ID = "YOUR_OAUTH_CLIENT_ID";
    public static final String OAUTH_CLIENT_SECRET = "YOUR_OAUTH_CLIENT_SECRET";
    public static final String OAUTH_CLIENT_NAME = "Pico";

    /**
     * Four daily dust messages ordered from healthy through moderate and unhealthy to hazard, at
     * indices 0 to 3.
     */
    public static final int[] DAILY_DUST_MSG = { R.string.daily_dust_healthy_level_for_server,
            R.string.daily_dust_moderate_level_for_server, R.string.daily_dust_unhealthy_level_for_server, R.string.daily_dust_hazard_level_for_server };

    public static final String UNIT_PM = "";
    public static final String UNIT_TEMP_C = "";
    public static final String UNIT_TEMP_F = "";
    public static final String UNIT_HUM = "%";
    public static final String UNIT_VOC = "ppb";
    public static final String UNIT_CO2 = "ppm";
    /**
     * Each level count equals the length of the matching colour array below: 16 for PM, 10 for
     * temperature and humidity, 5 for VOC and CO2, and 4 for ozone.
     */
    public static final int STATUS_LEVEL_COUNT_PM = 16;
    public static final int STATUS_LEVEL_COUNT_T_H = 10;
    public static final int STATUS_LEVEL_COUNT_VOC_CO2 = 5;
    public static final int STATUS_LEVEL_COUNT_OZONE = 4;

    public static final int[] STATUS_LEVEL_WEIGHT = {
            8, 8, 8, 8, 7, 7, 7, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5
    };

    /**
     * One colour per PM level, running from blue through green and yellow to red.
     */
    public static final String[] COLOR_ARRAY_PM = {
            "#002dff", "#0077ff", "#00c4ff", "#00fcff", "#00ffd2", "#00ff88", "#00ff3b", "#00ff03", "#2dff00", "#77ff00", "#c4ff00", "#fcff00", "#ffd200", "#ff8800", "#ff3b00", "#ff0000"
    };

    public static final String[] COLOR_ARRAY_T_H = {
            "#002dff", "#0077ff", "#00c4ff", "#2dff00", "#77ff00", "#c4ff00", "#ffd200", "#ff8800", "#ff3b00", "#ff0000"
    };
    public static final String[] COLOR_ARRAY_VOC_CO2 = {
            "#002dff", "#00c4ff",  "#00ff3b", "#ffd200", "#ff0000"
    };
    public static final String[] COLOR_ARRAY_OZONE = {
            "#002dff", "#00c4ff",  "#00ff3b", "#ff0000"
    };

    public static final String EXTRA_KEY_IS_GUEST = "is_guest_mode";

    /**
     * 24-hour date and time pattern.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns the localized unit label for a data type. Both PM sizes share the dust unit.
     * Temperature uses Fahrenheit only when the stored setting equals PrefConstants.TEMP_TYPE_F,
     * and Celsius otherwise, including when nothing is stored.
     */
    public static String getUnit(Context context, int dataType) {

        switch (dataType) {
            case DATA_TYPE_PM10:
                return context.getString(R.string.label_unit_dust);
            case DATA_TYPE_PM25:
                return context.getString(R.string.label_unit_dust);
            case DATA_TYPE_TEMP:
                // A new Pref is built on every call, so a changed setting takes effect the next
                // time the unit is requested.
                if(new Pref(context).getValue(PrefConstants.PK_SETTING_CUR_TEMP_TYPE, PrefConstants.TEMP_TYPE_DEFAULT) == PrefConstants.TEMP_TYPE_F) {
                    return context.getString(R.string.label_unit_temp_fahren);
                } else {
                    return context.getString(R.string.label_unit_temp_celsius);
                }
            case DATA_TYPE_HUMIDITY:
                return context.getString(R.string.label_unit_percentage);
            case DATA_TYPE_TVOC:
                return context.getString(R.string.label_unit_tvoc);
            case DATA_TYPE_CO2:
                return context.getString(R.string.label_unit_co2);
            case DATA_TYPE_UV:
                return context.getString(R.string.label_unit_uv);
            case DATA_TYPE_OZONE:
                return context.getString(R.string.label_unit_o3);
            default:
                return "";
        }

    }

    /**
     * Intent extra and result keys. The string values are what readers look up, so renaming a value
     * breaks them.
     */
    // result key

    public static final String KEY_LOGOUT = "key_logout";

    public static final String KEY_DEVICE_ID = "DeviceId";
    public static final String KEY_PROFILE = "key_profile";

    public static final String KEY_DEVICE_DESC_OBJECT = "deviceDescObject";
    public static final String KEY_SHARE_USER_OBJECT = "sharedUserObject";
    public static final String KEY_SHARING_WAITING_DEV_OBJECT = "watingUserObject";
    public static final String KEY_SHARED_DEV_OBJECT = "sharedDevObject";

}
