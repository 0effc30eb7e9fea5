/*
 * Handles geofence broadcasts from Google Play services location. On an enter transition it
 * records the request id of the triggering geofence and stores a start time in the session. Unless
 * BaseE12.isAddgeofence is set, it then builds a notification from JSON kept in the geo_data
 * preferences under that id. Each action in that JSON is an XML string: the text of its
 * BUTTON_NAME element becomes a button label, and each button gets its own broadcast PendingIntent
 * to GeoFenceNotificationActionservice carrying that XML. Fields carry state from onReceive into
 * sendNotification, so mContext, appname and geofenceid must be set before sendNotification runs.
 */
package ibase.android.visionassistant.Geofence;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.baseutils.AppStaticVariables;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.NotificationAction.GeoFenceNotificationActionservice;
import ibase.android.visionassistant.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GeofenceTransitionsReceiver extends BroadcastReceiver {
    public static final String TAG = GeofenceTransitionsReceiver.class.getSimpleName();
    /**
     * Labels of up to four notification buttons, read from the BUTTON_NAME element of each action
     * XML; a label stays null when its action is absent or has no such element.
     */
    String button1;
    String button2;
    String button3;
    String button4;
    /**
     * Number of entries in the stored actions array; it picks both the parsing branch and the
     * switch case that adds buttons, so 0 or more than four gives a notification without buttons.
     */
    int actionarray_length;
    /**
     * Parsed from geofenceid in sendNotification; getJsondata uses it as its preference key, so it
     * must be set before any getJsondata call.
     */
    int NOTIFICATION_ID;

    /**
     * Extras for a tap on the notification body; they carry the default XML rather than an
     * action's XML.
     */
    Bundle extras;
    Intent notificationIntent;

    private XmlPullParserFactory xmlFactoryObject;
    /**
     * Application label from getAppName, set in onReceive; used as both the channel name and the
     * notification tag.
     */
    String appname;
    /**
     * Set first in onReceive because getTransitionString, sendNotification and getJsondata all
     * reach resources and preferences through it.
     */
    Context mContext;

    /**
     * Reassigned to whichever preference file is in use: geo_data while sendNotification reads the
     * notification JSON, url while getJsondata writes.
     */
    SharedPreferences notification;
    /**
     * Name of the preference file that getJsondata writes the encoded extras into, keyed by
     * notification id.
     */
    public static final String PREFS = "url";
    /**
     * Name of the preference file holding, for each geofence request id, the JSON with message,
     * default and actions.
     */
    public static final String GEO_PREFS = "geo_data";
    SharedPreferences.Editor editor;
    PendingIntent contentIntent;

    /**
     * Request id of the last geofence in the triggering list; when several geofences trigger at
     * once, only the last one gets a notification.
     */
    public String geofenceid;

    /**
     * Ignores intents that carry no geofencing event, logs and stops on an error event, and acts
     * only on enter transitions; exit and every other type are logged as invalid.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent != null) {
            appname = getAppName(context);
            if (geofencingEvent.hasError()) {
                String errorMessage = GeofenceErrorMessages.getErrorString(context, geofencingEvent.getErrorCode());
                Log.e(TAG, errorMessage);
                return;
            }
            int geofenceTransition = geofencingEvent.getGeofenceTransition();
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                // Must run before sendNotification: besides building the log text, it sets
                // geofenceid, which sendNotification parses into the notification id.
                String geofenceTransitionDetails = getGeofenceTransitionDetails(geofenceTransition, geofencingEvent.getTriggeringGeofences());
                boolean geofense = BaseE12.isAddgeofence;
                Log.i(TAG, geofenceTransitionDetails);
                // The current date-time, in the address date format, is saved in the session on
                // every enter, even when no notification follows.
                new SharedPreferanceManagement(context).SessionStore("startDateTimeGeoFence", AppStaticVariables.getDateTime(ConstantData.DATE_FORMAT_FOR_ADDRESS));
                // No notification is posted while BaseE12.isAddgeofence is true.
                if (!geofense)
                    sendNotification();
            } else {
                Log.e(TAG, context.getString(R.string.geofence_transition_invalid_type, geofenceTransition));
            }
        }
    }

    /**
     * Returns the transition text followed by ": Geofence". The loop logs each triggering request
     * id and leaves geofenceid set to the last one.
     */
    private String getGeofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences) {
        String geofenceTransitionString = getTransitionString(geofenceTransition);
        ArrayList triggeringGeofencesList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesList.add(geofence.getRequestId());
            geofenceid = geofence.getRequestId();
            Log.e(TAG, geofenceid);
        }
        String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesList);
        return geofenceTransitionString + ": " + "Geofence";
    }

    /**
     * Builds and posts the notification for geofenceid. If the geo_data entry is missing, or lacks
     * message, default or actions, the JSONException is caught and logged and nothing is posted.
     */
    public void sendNotification() {
        // The request id doubles as notification id, PendingIntent request code (4 * id + index
        // for each action button, so every button keeps its own extras) and the key under
        // PREFS. Example: id "17" gives NOTIFICATION_ID 17. A null or non-numeric id throws
        // NumberFormatException, which the catch below does not handle.
        NOTIFICATION_ID = Integer.parseInt(geofenceid);
        Bundle action1ExtraBundle = null;
        Bundle action2ExtraBundle = null;
        Bundle action3ExtraBundle = null;
        Bundle action4ExtraBundle = null;
        notification = mContext.getSharedPreferences(GEO_PREFS, Context.MODE_PRIVATE);
        // With the empty default, a missing entry fails in the JSONObject constructor below and
        // ends in the catch.
        String jsonData = notification.getString(geofenceid, "");

        try {
            JSONObject mainobject = new JSONObject(jsonData);
            // Both item and defaultdata hold the "default" value; item is only logged, and
            // defaultdata becomes the XMLData of the body extras.
            String item = mainobject.getString("default");
            String message = mainobject.getString("message");
            String defaultdata = mainobject.getString("default");
            Log.e("defaultdata", ":" + item);
            // The actions value is read as text and parsed again, so it may be stored either as a
            // JSON array or as a string holding one.
            String actionstring = mainobject.getString("actions");

            JSONArray actionarray = new JSONArray(actionstring);
            // Each branch below handles exactly this many actions, in array order; with 0 or more
            // than four, no action is parsed and every action bundle stays null.
            actionarray_length = actionarray.length();
            if (actionarray_length == 1) {
                String buttonstring1 = actionarray.getString(0);
                Log.e("buttondata", ":" + buttonstring1);

                if (buttonstring1 != null) {

                    // Each action XML is fed to its own parser as UTF-8 bytes, so one button's
                    // parse cannot affect another's.
                    ByteArrayInputStream xmlData1 = new ByteArrayInputStream(buttonstring1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    // With namespace processing off, getName returns the tag exactly as written,
                    // including any prefix, so the element must be named BUTTON_NAME with no
                    // prefix.
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser take it from the XML declaration or use its
                    // default.
                    myparser.setInput(xmlData1, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    // The action bundle asks for screen type G with this action's XML. getJsondata
                    // then writes it to the url preferences under the notification id, where later
                    // calls overwrite it.
                    action1ExtraBundle = new Bundle();
                    action1ExtraBundle.putString("openTarget", "G"); //open screen type
                    action1ExtraBundle.putString("XMLData", buttonstring1); //xmlData
                    action1ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action1ExtraBundle);
                }

            } else if (actionarray_length == 2) {
                String buttonstring1 = actionarray.getString(0);
                String buttonstring2 = actionarray.getString(1);


                if (buttonstring1 != null) {

                    ByteArrayInputStream xmlData1 = new ByteArrayInputStream(buttonstring1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData1, null);
                    button1 = parseXMLAndStoreIt(myparser);

                    action1ExtraBundle = new Bundle();
                    action1ExtraBundle.putString("openTarget", "G"); //open screen type
                    action1ExtraBundle.putString("XMLData", buttonstring1); //xmlData
                    action1ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action1ExtraBundle);
                }
                if (buttonstring2 != null) {

                    ByteArrayInputStream xmlData2 = new ByteArrayInputStream(buttonstring2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData2, null);
                    button2 = parseXMLAndStoreIt(myparser);

                    action2ExtraBundle = new Bundle();
                    action2ExtraBundle.putString("openTarget", "G"); //open screen type
                    action2ExtraBundle.putString("XMLData", buttonstring2); //xmlData
                    action2ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action2ExtraBundle);
                }
            } else if (actionarray_length == 3) {
                String buttonstring1 = actionarray.getString(0);
                String buttonstring2 = actionarray.getString(1);
                String buttonstring3 = actionarray.getString(2);

                if (buttonstring1 != null) {

                    ByteArrayInputStream xmlData1 = new ByteArrayInputStream(buttonstring1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData1, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    action1ExtraBundle = new Bundle();
                    action1ExtraBundle.putString("openTarget", "G"); //open screen type
                    action1ExtraBundle.putString("XMLData", buttonstring1); //xmlData
                    action1ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action1ExtraBundle);
                }
                if (buttonstring2 != null) {

                    ByteArrayInputStream xmlData2 = new ByteArrayInputStream(buttonstring2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData2, null);
                    button2 = parseXMLAndStoreIt(myparser);
                    action2ExtraBundle = new Bundle();
                    action2ExtraBundle.putString("openTarget", "G"); //open screen type
                    action2ExtraBundle.putString("XMLData", buttonstring2); //xmlData
                    action2ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action2ExtraBundle);
                }

                if (buttonstring3 != null) {

                    ByteArrayInputStream xmlData3 = new ByteArrayInputStream(buttonstring3.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData3, null);
                    button3 = parseXMLAndStoreIt(myparser);
                    action3ExtraBundle = new Bundle();
                    action3ExtraBundle.putString("openTarget", "G"); //open screen type
                    action3ExtraBundle.putString("XMLData", buttonstring3); //xmlData
                    action3ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action3ExtraBundle);

                }
            } else if (actionarray_length == 4) {
                String buttonstring1 = actionarray.getString(0);
                String buttonstring2 = actionarray.getString(1);
                String buttonstring3 = actionarray.getString(2);
                String buttonstring4 = actionarray.getString(3);

                if (buttonstring1 != null) {

                    ByteArrayInputStream xmlData1 = new ByteArrayInputStream(buttonstring1.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData1, null);
                    button1 = parseXMLAndStoreIt(myparser);
                    action1ExtraBundle = new Bundle();
                    action1ExtraBundle.putString("openTarget", "G"); //open screen type
                    action1ExtraBundle.putString("XMLData", buttonstring1); //xmlData
                    action1ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action1ExtraBundle);


                }

                if (buttonstring2 != null) {

                    ByteArrayInputStream xmlData2 = new ByteArrayInputStream(buttonstring2.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData2, null);
                    button2 = parseXMLAndStoreIt(myparser);
                    action2ExtraBundle = new Bundle();
                    action2ExtraBundle.putString("openTarget", "G"); //open screen type
                    action2ExtraBundle.putString("XMLData", buttonstring2); //xmlData
                    action2ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action2ExtraBundle);
                }

                if (buttonstring3 != null) {

                    ByteArrayInputStream xmlData3 = new ByteArrayInputStream(buttonstring3.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData3, null);
                    button3 = parseXMLAndStoreIt(myparser);
                    action3ExtraBundle = new Bundle();
                    action3ExtraBundle.putString("openTarget", "G"); //open screen type
                    action3ExtraBundle.putString("XMLData", buttonstring3); //xmlData
                    action3ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action3ExtraBundle);

                }
                if (buttonstring4 != null) {

                    ByteArrayInputStream xmlData4 = new ByteArrayInputStream(buttonstring4.getBytes(Charset.forName("UTF-8")));

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(xmlData4, null);
                    button4 = parseXMLAndStoreIt(myparser);
                    action4ExtraBundle = new Bundle();
                    action4ExtraBundle.putString("openTarget", "G");
                    action4ExtraBundle.putString("XMLData", buttonstring4);
                    action4ExtraBundle.putString("geofencetransition", "yes");
                    getJsondata(action4ExtraBundle);
                }
            }

            // Built after every action bundle, so this getJsondata call is the last write under
            // the notification id; the url preference ends up holding the body extras, openTarget
            // G, the default XML and geofencetransition yes, URL-encoded.
            extras = new Bundle();
            extras.putString("openTarget", "G"); //open screen type
            extras.putString("XMLData", defaultdata);
            extras.putString("geofencetransition", "yes");
            getJsondata(extras);

            // Tapping the body opens BaseE12 with the notification id and the body extras.
            notificationIntent = new Intent(mContext.getApplicationContext(), BaseE12.class);
            notificationIntent.putExtra("notificationId", NOTIFICATION_ID);
            notificationIntent.putExtras(extras);
            // FLAG_ONE_SHOT lets the body PendingIntent fire only once; its request code is the
            // notification id itself.
            contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(),
                    NOTIFICATION_ID, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            // The body intent is also placed in the static BaseE12.intentResume, which is shared
            // with that class.
            BaseE12.intentResume = notificationIntent;
            // On Android 8.0 and later the notification is shown only in channel "M_CH_ID",
            // created below before posting.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(mContext, "M_CH_ID");

            // Cases match the branches above. Any other length gets icon, title and text without
            // buttons.
            switch (actionarray_length) {
                case 0:
                default:
                    notificationBuilder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setColor(Color.BLACK)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name))
                            .setContentText(message).
                                    setContentIntent(contentIntent);
                    break;
                case 1:
                    // Each button intent carries notID and geofenceReqid plus its action bundle
                    // and is sent as a broadcast, so a button tap goes to
                    // GeoFenceNotificationActionservice instead of opening a screen.
                    Intent notificationIntent = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationIntent.putExtra("notID", NOTIFICATION_ID);
                    notificationIntent.putExtra("geofenceReqid", geofenceid);
                    if (action1ExtraBundle != null)
                        notificationIntent.putExtras(action1ExtraBundle);

                    // Each id owns the four broadcast codes 4n to 4n+3, so button intents of
                    // different geofences never share a request code; for example, id 17 uses 68
                    // to 71, and id 18 starts at 72.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setColor(Color.BLACK)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name))
                            .setContentText(message).
                                    setContentIntent(contentIntent).addAction(0, button1, pendingIntent);
                    break;
                case 2:
                    Intent notificationIntent11 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationIntent11.putExtra("notID", NOTIFICATION_ID);
                    notificationIntent11.putExtra("geofenceReqid", geofenceid);
                    if (action1ExtraBundle != null)
                        notificationIntent11.putExtras(action1ExtraBundle);

                    PendingIntent pendingIntent11 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID, notificationIntent11, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationIntent1 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationIntent1.putExtra("notID", NOTIFICATION_ID);
                    notificationIntent1.putExtra("geofenceReqid", geofenceid);
                    if (action2ExtraBundle != null)
                        notificationIntent1.putExtras(action2ExtraBundle);

                    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 1, notificationIntent1, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setColor(Color.BLACK)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name))
                            .setContentText(message).
                                    setContentIntent(contentIntent).
                                    addAction(0, button1, pendingIntent11).
                                    addAction(0, button2, pendingIntent1)
                            .setContentText(message);
                    break;
                case 3:

                    Intent notificationactionIntent1 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent1.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent1.putExtra("geofenceReqid", geofenceid);
                    if (action1ExtraBundle != null)
                        notificationactionIntent1.putExtras(action1ExtraBundle);
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID, notificationactionIntent1, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationactionIntent2 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent2.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent2.putExtra("geofenceReqid", geofenceid);
                    if (action2ExtraBundle != null)
                        notificationactionIntent2.putExtras(action2ExtraBundle);
                    PendingIntent pendingIntent3 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 1, notificationactionIntent2, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationactionIntent3 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent3.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent3.putExtra("geofenceReqid", geofenceid);
                    if (action3ExtraBundle != null)
                        notificationactionIntent3.putExtras(action3ExtraBundle);
                    PendingIntent pendingIntent4 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 2, notificationactionIntent3, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setColor(Color.BLACK)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name))
                            .setContentText(message).
                                    setContentIntent(contentIntent).
                                    addAction(0, button1, pendingIntent2).
                                    addAction(0, button2, pendingIntent3).
                                    addAction(0, button3, pendingIntent4).
                                    setContentText(message);
                    break;
                case 4:
                    Intent notificationactionIntent5 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent5.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent5.putExtra("geofenceReqid", geofenceid);
                    if (action1ExtraBundle != null)
                        notificationactionIntent5.putExtras(action1ExtraBundle);
                    PendingIntent pendingIntent5 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID, notificationactionIntent5, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationactionIntent6 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent6.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent6.putExtra("geofenceReqid", geofenceid);
                    if (action2ExtraBundle != null)
                        notificationactionIntent6.putExtras(action2ExtraBundle);
                    PendingIntent pendingIntent6 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 1, notificationactionIntent6, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationactionIntent7 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent7.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent7.putExtra("geofenceReqid", geofenceid);
                    if (action3ExtraBundle != null)
                        notificationactionIntent7.putExtras(action3ExtraBundle);
                    PendingIntent pendingIntent7 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 2, notificationactionIntent7, PendingIntent.FLAG_ONE_SHOT);
                    Intent notificationactionIntent8 = new Intent(mContext, GeoFenceNotificationActionservice.class);
                    notificationactionIntent8.putExtra("notID", NOTIFICATION_ID);
                    notificationactionIntent8.putExtra("geofenceReqid", geofenceid);
                    if (action4ExtraBundle != null)
                        notificationactionIntent8.putExtras(action4ExtraBundle);
                    PendingIntent pendingIntent8 = PendingIntent.getBroadcast(mContext, 4 * NOTIFICATION_ID + 3, notificationactionIntent8, PendingIntent.FLAG_ONE_SHOT);
                    notificationBuilder.setSmallIcon(R.drawable.icon)
                            .setWhen(System.currentTimeMillis())
                            .setColor(Color.BLACK)
                            .setContentTitle(mContext.getResources().getString(R.string.app_name))
                            .setContentText(message).
                                    setContentIntent(contentIntent).
                                    addAction(0, button1, pendingIntent5).
                                    addAction(0, button2, pendingIntent6).
                                    addAction(0, button3, pendingIntent7).
                                    addAction(0, button4, pendingIntent8);
                    break;
            }
            // Auto-cancel is set on the builder and again on the built flags, so tapping the body
            // dismisses the notification.
            notificationBuilder.setAutoCancel(true);
            NotificationManager mNotificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = notificationBuilder.build();
            // Vibration and sound are added to the built notification's defaults; on Android 8.0
            // and later, the channel's own settings govern these instead.
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            // The channel is created before every notify; calling this again with the same id does
            // not add a second channel.
            if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel("M_CH_ID", appname, NotificationManager.IMPORTANCE_HIGH));
            // The tag appname together with NOTIFICATION_ID identifies the notification, so a
            // later enter for the same geofence replaces the earlier one.
            if (mNotificationManager != null)
                mNotificationManager.notify(appname, NOTIFICATION_ID, notification);


        } catch (JSONException | XmlPullParserException t) {
            // Failures are only printed and nothing is posted, but the url preferences may already
            // hold a bundle written before the failure.
            t.printStackTrace();
        }
    }

    /**
     * Maps enter and exit to their string resources and anything else to the unknown text;
     * onReceive calls it only for enter.
     */
    private String getTransitionString(int transitionType) {
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return mContext.getString(R.string.geofence_transition_entered);
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return mContext.getString(R.string.geofence_transition_exited);
            default:
                return mContext.getString(R.string.unknown_geofence_transition);
        }
    }

    /**
     * Reads the application label from the manifest through the package manager and casts it to
     * String.
     */
    private static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInformation = context.getApplicationInfo();
        return (String) packageManager.getApplicationLabel(applicationInformation);
    }

    /**
     * Stores the bundle as URL-encoded JSON under the current notification id.
     *
     * @param bundle
     */
    @SuppressLint("NewApi")
    public void getJsondata(Bundle bundle) {
        // Each bundle value is wrapped into a JSON-compatible form; the bundles built in this
        // class hold only strings, which pass through unchanged.
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, "Error while creating json object");
            }
        }
        String jsondata = json.toString();
        if (jsondata != null && jsondata.length() > 0) {
            // The single-argument URLEncoder.encode uses the platform default charset; for
            // example, {"openTarget":"G"} becomes %7B%22openTarget%22%3A%22G%22%7D.
            String recievedata = URLEncoder.encode(jsondata);

            try {

                notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                // The key is the notification id as text, for example "17". Each call replaces the
                // previous value, and commit writes it synchronously before returning.
                editor.putString(String.valueOf(NOTIFICATION_ID), recievedata);
                editor.commit();

            } catch (Exception e) {
                Log.e("visionassistant", "Exception : " + "onResume ::" + e.getMessage());
            }
        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON object.
     */
    public static Bundle jsonStringToBundle(String jsonString) {
        try {
            JSONObject json = toJsonObject(jsonString);
            return jsonToBundle(json);
        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    /**
     * Every value is stored as a string via getString, so numbers and booleans become their text
     * (5 becomes "5") and nested objects or arrays become their JSON text.
     */
    public static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator iter = json.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = json.getString(key);
            bundle.putString(key, value);
        }
        return bundle;
    }

    /*
     * read xml and return the text of the BUTTON_NAME element
     */
    public String parseXMLAndStoreIt(XmlPullParser myParser) {
        // text holds the most recent TEXT event, and only a closing BUTTON_NAME tag copies it into
        // button; for example, <A><BUTTON_NAME>Open</BUTTON_NAME></A> returns "Open".
        int event;
        String text = null;
        String button = null;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, but it is switched on only for END_TAG, where
                // it is the tag name.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // Whitespace between tags also arrives as text, and an empty
                        // <BUTTON_NAME></BUTTON_NAME> produces no TEXT event, so it yields
                        // whatever text came before rather than an empty label.
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        switch (name) {

                            case "BUTTON_NAME":
                                Log.e("BUTTON_NAME", "button_label=" + " " + text);
                                // If several BUTTON_NAME elements appear, the last one wins.
                                button = text;
                                break;
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            // A parse error ends the loop, and the label found so far, or null, is returned.
            e.printStackTrace();
        }
        return button;
    }

}
