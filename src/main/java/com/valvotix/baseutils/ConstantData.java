/*
 * Gathers shared constants: HTTP method and header values, the user-facing error texts used by
 * HTTPURLConnection, action and filter names, preference file and key names, and marker strings.
 * As interface fields they are all implicitly public static final. The string and int values are
 * compile-time constants, which the compiler copies into each class that reads them, so changing
 * one means rebuilding those classes too.
 */
package com.valvotix.baseutils;

import android.content.IntentFilter;

/**
 * It stores common string value,Message string values and other constant string value.
 *
 */

public interface ConstantData {

        int refreshBroadcastRequestCode = 1001;
        String refreshWidgetAction = "android.custom.refresh.widget";
        String safe_KEY = "encryptDecrypt";

        String safe_PREFS = "safe";
        /**
         * METHOD_POST is the value HTTPURLConnection passes to setRequestMethod for every request.
         */
        String METHOD_POST = "POST";
        String METHOD_GET = "GET";
        String FORWARD = "fwd";
        String BACKWARD = "bwd";
        String PAUSE = "pus";
        String PLAY = "ply";

        String PDF = "pdf";
        String IMAGE = "img";
        String HTML = "htm";
        String VIDEO = "vid";
        String NOTIFICATION_CHANNEL_ID = "10011";
        String NOTIFICATION_CHANNEL_NAME = "Information Notification";

    String PLAYER_DATA_END = "MP9";
    String PLAYER_DATA_START = "MP1";

        String CHECKINTERNET = "Please check your internet connectivity";
        String CONTENTTYPE = "Content-Type";
        String ERROR = "Error";
        String NORESOURCE = "No resource found ,try later.";
        String SOMETHINGWENTWROUNG = "Something went wroung,try later.";
        String TECHNICALISSUE = "Technical Issue,try later";
        /**
         * Sent by HTTPURLConnection as the Content-Type of every POST, declaring the body as
         * key=value pairs in UTF-8.
         */
        String URLENCODED = "application/x-www-form-urlencoded;charset=UTF-8";

        String pdfAnnotatiobSearchList = "Search Annotation";

        String VIEW_PAGER_SPERATER = ";";
        String VIEW_PAGER_SWIPE = "swipe";
        String VIEW_PAGER_VIDEO = "video";
        String GPSEnforcedVal = "GPSEnforcedVal";
        String ENDOFMESSAGE = "AEOM";
        String ENCRYPT_ACTION = "encrypt";
        String DECRYPT_ACTION = "decrypt";
        String READY_TO_SEND = "Ready";
        String READY_TO_RECEIVE = "PDRR";
        /**
         * HTTPURLConnection looks up response headers by this name to collect cookies.
         */
        String COOKIES_HEADER = "Set-Cookie";
        String KEY = "key";
        int REQUEST_ENABLE_BT = 2;
        /**
         * With SimpleDateFormat, "yyy" prints the full year and H prints the 0-23 hour without
         * padding, so nine in the morning shows as "9", not "09".
         */
        String DATE_FORMAT_FOR_ADDRESS = "dd-MM-yyy H:mm:ss";
        String selectDocument = "Select Document";

        /**
         * The forward reference to videoIntentFilterString works because it is qualified and a
         * compile-time constant, so the filter gets "videoEvent". A single IntentFilter object is
         * created when the interface is initialized and shared by every user, so adding actions to
         * it changes it for all of them.
         */
        IntentFilter videoActcionFilter = new IntentFilter(ConstantData.videoIntentFilterString);
        String videoIntentFilterString = "videoEvent";
        String arrivalTime = "arrival_time";
        String REMOTENAME = "Remote;";

        String MULTIPLE_DATA ="MD2CE3";
        String MULTIPLE_END = "ME987";
        String MULTIPLE_START ="MS2CE3";

    String SINGLE_DATA = "SD2ED3";
    String SINGLE_END = "SE876";
    String SINGLE_START = "SS1BD2";
     String userIdGps = "userIdGps";
      String connectionIdGps = "connectionIdGps";
      String isOnGPServiceGps = "isOnGPServiceGps";
      String defaultDistanceKEY = "defaultDistance";
      String AdvertisingSettingKEY = "advertisingSetting";
      String locationAvailabilityKEY = "locationAvailability";
      String startDateTimeGeoFenceKEY = "startDateTimeGeoFence";
      String LatMinuteLatitudeKEY = "latMinuteLatitude";
      String LatMinuteLongitudeKEY = "latMinuteLongitude";
      String LatMinuteAccuracyKEY = "latMinuteAccuracy";
      String LatMinuteAddressKEY = "latMinuteAddress";
      String LatMinuteAltitudeKEY = "latMinuteAltitude";
      String LatMinuteDateTimeKEY = "latMinuteDateTime";
      String checkFirstLaunchKEY = "checkfirstlaunch";
      String navigationPlayerData = "navigationPlayerData";
      String checkDataConnection = "checkDataConnection";

    String listofFiles = "fileArray";


    String Widget_PREFS = "widgetdata";

    String Widget_KEY = "widgetlist";

}
