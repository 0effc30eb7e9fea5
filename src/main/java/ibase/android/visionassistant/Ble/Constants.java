/*
 * Shared constants: integer codes for handler messages and for activity requests, bundle key
 * names, and a storage path. Several fields are non-final statics, so any class can reassign them
 * at runtime.
 */
package ibase.android.visionassistant.Ble;

import android.os.Environment;

public class Constants {
    /* Message types */
    public static String APPWIDGET_SETTING_CUSTOM = "APPWIDGET_SETTING_CUSTOM";
    /**
     * Message codes 1 to 6 are distinct, so a handler can tell them apart; the request codes below
     * reuse some of the same numbers in a separate set of values.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_LOST = 6;


    /* Intent request codes */
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_ENABLE_BT = 2;
    public static final int REQUEST_ENABLE_DATA = 3;
    public static int REQUEST_GPS_ONOFF_SETTINGS = 101;
    public static final int REQUEST_WRITE_STORAGE = 112;

    /* Key names */
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    /*get data sd card*/
    public static String RECIEVED_DATA;
    public static final String SUBDIR = "subdirectory";
    /**
     * Worked out once, when the class is first loaded, so later changes to external storage are
     * not reflected.
     */
    public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
}
