package com.valvotix.baseutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide values shared between components.
 */
public class AppStaticVariables {

    /**
     * True when a widget sync may start; WidgetRefreshBroadcast clears it while a sync runs.
     */
    public static boolean blockSyncing = true;

    /**
     * The current date and time in the given SimpleDateFormat pattern.
     */
    public static String getDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
