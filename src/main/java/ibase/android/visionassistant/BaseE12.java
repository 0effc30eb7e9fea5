/*
 * Hosts a Cordova web app and passes Android events into it by calling JavaScript functions on
 * appView, such as resumeAppGWT, redirectApplicationGWT and networkConnected. Extras from launch
 * intents, new intents, widget clicks and broadcasts are turned into JSON, URL-encoded, often
 * saved in the "url" preferences under a random id, and handed to the page. Geofence payloads
 * arriving through intentResume are parsed by addGeofence, written to three preference files and
 * the widget list, and then registered with the geofencing client, whose completion comes back
 * through onComplete. Location updates start from onStart and onResume and stop in onStop, and the
 * stored GPSEnforcedVal setting decides whether they run. While a data-connection dialog may be
 * open, a scheduled task polls mobile data until it is on.
 */
package ibase.android.visionassistant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.basealert.AlertLogToast;
import com.valvotix.basealert.onCallBackAlert;
import com.valvotix.baseutils.AppStaticVariables;
import com.valvotix.location.FetchAddressTask;

import ibase.android.visionassistant.AppWidget.WidgetListDataModel;
import ibase.android.visionassistant.Geofence.GeofenceErrorMessages;
import ibase.android.visionassistant.Geofence.GeofenceTransitionsReceiver;
import ibase.android.visionassistant.presentationController.ScreenSlideActivity;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The three task-listener interfaces let the activity object itself be passed as a callback;
 * addGeofences reports back through onComplete below.
 */
@SuppressLint("NewApi")
public class BaseE12 extends CordovaActivity implements OnCompleteListener<Void>, OnSuccessListener<Void>, OnFailureListener {

    /**
     * Name of the preference file holding URL-encoded JSON payloads, each stored under the decimal
     * string of a random noti_id, e.g. key "123".
     */
    public static final String PREFS = "url";
    public static final String KEY = "key";
    /**
     * GEO_PREFS keeps the raw XMLData JSON of each geofence, keyed by its request id.
     * Geofence_PREFS on the next line keeps only "lat,lon" for that id.
     */
    public static final String GEO_PREFS = "geo_data";
    public static final String Geofence_PREFS = "Geofence_data";
    /**
     * Static map from geofence request id to its centre, shared by every instance. addGeofence
     * removes and re-puts an id, so it always holds the latest point for that id.
     */
    public static final HashMap<String, LatLng> GEOFENCE_LANDMARKS = new HashMap<String, LatLng>();
    private static final String GEOFENCE_TAG = "GEOFENCE_AREA";
    static BaseE12 globalInstance;
    /**
     * Holds either the notificationId extra from the launch intent or the last random key used to
     * store a payload in the "url" preferences.
     */
    public static int noti_id;
    /**
     * Last URL-encoded payload saved by onCreate or onNewIntent. It keeps the literal "Final Data"
     * until one of them stores a payload.
     */
    public static String finalData = "Final Data";
    public static boolean isDialogOpen;
    /**
     * When this is non-null at onResume, its extras are replayed into the web app or into
     * addGeofence. It is set to null after a successful redirect, or when addGeofence starts
     * registration with GPS on.
     */
    public static Intent intentResume;
    /**
     * Set true in onPause and false in onResume, so it is the inverse of appStatus.
     */
    public static boolean activityState;
    public static boolean appStatus ;
    /**
     * Reset to false by the runnable r, 10 seconds after a geofence add succeeds.
     */
    public static boolean isAddgeofence;
    /* Widget */
    public static final String Widget_PREFS = "widgetdata";
    public static final String Widget_KEY = "widgetlist";
    private static final String TAG1 = BaseE12.class.getSimpleName();
    // a web app function's name as broadcasts may hand it in, e.g. "deckDone" or "app.done"
    private static final String JS_FUNCTION_NAME = "[\\w$.]*";
    public static final String listofFiles = "fileArray";
    /**
     * When non-null, its extras are copied into the intent behind the geofence PendingIntent.
     */
    Bundle geofenceData;
    String fileurl;
    Handler handlr;
    /**
     * Static reference to the activity, used as the host of the settings resolution dialog that
     * the asynchronous callback in displayLocationSettingsRequest opens.
     */
    static Activity baseActivity;
    public static final String safe_PREFS = "safe";
    public static final String safe_KEY = "encryptDecrypt";
    SharedPreferences.Editor filesecurity_editor;
    SharedPreferences filesecurity_preferences;
    String pass;
    SharedPreferences notification;
    SharedPreferences prefs;
    SharedPreferences geofence_preferences;
    double latitude;
    double longitude;
    GeofencingClient mGeofencingClient;
    public WidgetListDataModel dataModel;
    Gson gson;
    public List<WidgetListDataModel> widgetListDataModelArrayList;
    private List<WidgetListDataModel> listDataModelArrayList;
    private ScheduledExecutorService scheduleTaskExecutor;
    private SharedPreferanceManagement sharepreferanceObj;
    XmlPullParserFactory xmlFactoryObject;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor geofence_editor;
    Intent intent;
    String jsonData = null;
    /**
     * Geofence radius in metres, read from the payload's "radius" string by addGeofence and used
     * by displayLocation to build the circle.
     */
    private float GEOFENCE_RADIUS ;
    /**
     * Every fence built by displayLocation is appended here and nothing in this class removes one,
     * so each addGeofences request also carries all earlier fences.
     */
    private ArrayList<com.google.android.gms.location.Geofence> mGeofenceList = new ArrayList<>();
    private PendingIntent mGeofencePendingIntent = null;
    /**
     * Overwritten by each geofence payload, so after addGeofence it names the fence that was
     * parsed last.
     */
    public String GEOFENCE_REQUEST_ID = "GEOFENCE_ID";
    double lat;
    double lon;
    public int REQUEST_CHECK_SETTINGS = 18;
    ArrayList<String> geofencIds = new ArrayList<>();
    /**
     * Request code for the location settings resolution started in checkSetting; onActivityResult
     * matches it to continue or retry.
     */
    private static final int MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING = 1220; // setting lat long

    /**
     * The done, location and index receivers are registered in onCreate and released in onDestroy.
     * The two notification filters below are registered only between onResume and onPause.
     */
    IntentFilter doneactcionfilter = new IntentFilter("doneclick");
    IntentFilter getLocationfilter = new IntentFilter("getCurrentLatLong");
    IntentFilter refreshDataModelViaNotificationFilter = new IntentFilter("refreshDatamodelViaNotificationAction");
    IntentFilter autoSyncModelViaNotificationFilter = new IntentFilter("autoSyncModelViaNotificationFilter");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG1, "onCreate: start");
        test();

        // mContext must be set before onResume, where registerInternetReceiver and
        // unregisterInternetReceiver use it.
        mContext = this;
        disableCrashlyticsDuringDebug();
        keepScreenOn();
        // Must run before setDataConnectionNetworkValue, because it creates sharepreferanceObj and
        // captures the launch intent into the intent field.
        initObjects();
        setDataConnectionNetworkValue();

        // Cancels the notification whose id came in the NOTIFICATION_ID extra. When the extra is
        // missing, id 0 is cancelled.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            if(getIntent() != null)
                mNotificationManager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", 0));
        }

        // super.init() builds appView in CordovaActivity, so every sendJavascript call in this
        // method comes after it.
        super.onCreate(savedInstanceState);
        super.init();

        // These three receivers stay registered for the life of the activity and are unregistered
        // in onDestroy.
        registerReceiver(mDoneActionReceiver, doneactcionfilter);
        registerReceiver(mGetLocationBroadcastReceiver, getLocationfilter);
        registerReceiver(indexDataBroadcastReceiver, ScreenSlideActivity.getDataIntentFilter);

        // Starts empty, so parseXmldata can still append a first entry when no widget list is
        // stored yet.
        widgetListDataModelArrayList = new ArrayList<>();

        if (getIntent() != null) {

            // A notificationId of 0 counts as absent, so noti_id keeps its previous value.
            if (getIntent().hasExtra("notificationId") && getIntent().getIntExtra("notificationId", 0) != 0) {
                noti_id = getIntent().getIntExtra("notificationId", 0);
                Log.e("onCreate", "notificationId " + String.valueOf(noti_id));
            }
            if (getIntent().hasExtra("JsonObject") && getIntent().getStringExtra("JsonObject").length() > 0) {
                try {
                    /*******THis is for resume call in the processing state *******/
                    BaseE12.this.appView.sendJavascript("resumeAppGWT()");

                    // Reads from the intent field, which initObjects set to this same launch
                    // intent.
                    jsonData = intent.getStringExtra("JsonObject");
                    // Random key from 0 to 399999. For example, 123 stores the payload under "123"
                    // in the "url" preferences.
                    noti_id = new Random().nextInt(400000);
                    if (jsonData != null && jsonData.length() > 0) {
                        // URL-encoding keeps quotes out of the payload, so it can sit inside a
                        // double-quoted JavaScript string. For example, {"a":"1"} becomes
                        // %7B%22a%22%3A%221%22%7D.
                        String encryptedData = URLEncoder.encode(jsonData);
                        finalData = encryptedData;
                        notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                        editor = notification.edit();
                        editor.putString(String.valueOf(noti_id), encryptedData);
                        editor.commit();
                        Log.e("Email App killed", "OnCreate:" + encryptedData);
                    }
                } catch (Exception ex) {
                    Log.e("Error", ":" + ex.getMessage());
                }
            }
        }

        // Starts the mobile-data polling task, which returns at once when checkDataConnection is
        // stored as 0.
        startDataConnectionCheckThread();
    }

    private void setDataConnectionNetworkValue() {
        // Writes 0 only when the stored value already reads as 0, so any other stored value is
        // left untouched.
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0) {
            sharepreferanceObj.SessionStoreInt("checkDataConnection", 0);
        }
    }

    private void initObjects() {
        sharepreferanceObj = new SharedPreferanceManagement(this);
        baseActivity = this;
        intent = getIntent();
        // Stores whether Play services are usable; when they are not and the error is resolvable,
        // checkPlayServices also shows the error dialog.
        chckplayservice = checkPlayServices();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationResultRegister;
    private LocationRequest locationRequest;

    /**
     * Replaces any running location subscription with a fresh client, request and callback, then
     * checks device settings. The settings check leads to setRequestUpdate, which actually
     * subscribes.
     */
    private void startForLocationUpdate() {
        Log.d(TAG1, "startForLocationUpdate: start");
        // Removing the previous callback first keeps a single active subscription, even though
        // onStart, onResume and onActivityResult can each call this method.
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationResultRegister);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // High-accuracy updates, nominally every 5 seconds and never faster than once a second.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationResultRegister = new LocationCallback() {
            @Override
            public void onLocationResult(final LocationResult locationResult) {

                // Each result starts an address lookup for the last location. All latMinute values
                // are written together in its completion, so the stored coordinates always match
                // the stored address.
                new FetchAddressTask(BaseE12.this, new FetchAddressTask.OnTaskCompleted() {
                    @Override
                    public void onTaskCompleted(String result) {
                        Log.e(TAG, locationResult.getLastLocation().getLatitude() + " : " + locationResult.getLastLocation().getLongitude());
                        sharepreferanceObj.SessionStore("latMinuteLatitude", locationResult.getLastLocation().getLatitude());
                        sharepreferanceObj.SessionStore("latMinuteLongitude", locationResult.getLastLocation().getLongitude());
                        sharepreferanceObj.SessionStore("latMinuteAltitude", locationResult.getLastLocation().getAltitude());
                        sharepreferanceObj.SessionStore("latMinuteAccuracy", locationResult.getLastLocation().getAccuracy());
                        sharepreferanceObj.SessionStore("latMinuteAddress", result);
                        sharepreferanceObj.SessionStore("latMinuteDateTime", AppStaticVariables.getDateTime("dd-MM-yyy H:mm:ss"));

                    }
                }).execute(locationResult.getLastLocation());

                super.onLocationResult(locationResult);
            }

            @Override
            public void onLocationAvailability(LocationAvailability availability) {
                // Stores whether location is currently obtainable, for readers of the shared
                // preferences.
                sharepreferanceObj.SessionStoreBoolean("locationAvailability", availability.isLocationAvailable());
                super.onLocationAvailability(availability);
            }
        };
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        }

        // Must run after locationRequest is built, because checkSetting builds its settings
        // request from that field.
        checkSetting();
        Log.d(TAG1, "startForLocationUpdate: end");
    }


    /**
     * Asks for fine location permission with request code 1253 when neither fine nor coarse is
     * granted. Otherwise it subscribes using the request and callback built by
     * startForLocationUpdate; the null looper delivers callbacks on the calling thread's looper.
     */
    private void setRequestUpdate() {
        // Check Permissions Now
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1253);
        } else {
            Log.e(TAG, "LocationRequestUpdating ");
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationResultRegister, null);
        }
    }


//    ******* Code for SettingAPI to check Setting *******

    public void checkSetting() {
        // A stored "0" turns the settings check and the subscription off. A null value or any
        // other number goes ahead.
        String value = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
        if (value != null && Integer.parseInt(value) == 0)
            return;
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // When the settings already satisfy locationRequest, updates start at once.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                setRequestUpdate();
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only resolvable failures show the system dialog, whose answer returns to
                // onActivityResult with code 1220. Other failures end silently with no
                // subscription.
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvableApi = (ResolvableApiException) e;
                        resolvableApi.startResolutionForResult(BaseE12.this, MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }


    @Override
    protected void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        // Pause state flags are read elsewhere through these statics.
        activityState = true;
        appStatus = false;
        // These unregister calls pair with the registrations in onResume. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two lists must stay
        // matched.
        unregisterInternetReceiver();
        unregisterReceiver(refreshDataModelBroadcastReceiver);
        unregisterReceiver(autoSyncResultBroadcastReceiver);
        if (alertDialogSetting != null)
            alertDialogSetting.dismiss();
    }

    @Override
    protected void onResume() {
        // Registers the receivers that onPause releases, and re-checks mobile data before the web
        // app is resumed.
        registerInternetReceiver();
        checkDataSettingAndShowDialogForOncreate();
        registerReceiver(refreshDataModelBroadcastReceiver, refreshDataModelViaNotificationFilter);
        registerReceiver(autoSyncResultBroadcastReceiver, autoSyncModelViaNotificationFilter);
        activityState = false;
        appStatus = true;
        //update gift on widget when notification click
        if (intentResume != null && !getIntent().hasExtra("fromWidget")) {

            /****this method is call for the resume Intent from the notificaion ****/
            BaseE12.this.appView.sendJavascript("resumeAppGWT()");

            Bundle extras = intentResume.getExtras();
            if (extras != null) {
                // A payload whose XMLData mentions "default" and that carries no
                // geofencetransition is a geofence definition, so it is registered rather than
                // shown. For example, XMLData {"default":"1","latitude":...} goes to addGeofence.
                if (extras.containsKey("XMLData") && !extras.containsKey("geofencetransition") && extras.getString("XMLData").contains("default")) {
                    addGeofence(extras);
                } else {
                    // Flattens every extra into one JSON object, wrapping each value. A key that
                    // fails to wrap is logged and left out.
                    JSONObject _json = new JSONObject();
                    for (String key : extras.keySet()) {
                        try {
                            _json.put(key, JSONObject.wrap(extras.get(key)));
                        } catch (JSONException e) {
                            Log.e(TAG, "Error while creating json object");
                        }
                    }
                    String jsonData = _json.toString();

                    if (jsonData != null && jsonData.length() > 0) {
                        // The encoded JSON is passed to redirectApplicationGWT. Then every
                        // notification is cleared, and intentResume is nulled so the same payload
                        // is not replayed on the next resume.
                        String encryptedData = URLEncoder.encode(jsonData);
                        try {
                            BaseE12.this.appView.sendJavascript("redirectApplicationGWT(\"" + encryptedData + "\");");
                            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancel(getIntent().getIntExtra("NOTIFICATION_ID", 0));
                            mNotificationManager.cancelAll();
                            intentResume = null;
                        } catch (Exception ex) {
                            Log.e("BaseE12", "Exception : onResume ::" + ex.getMessage());
                        }
                    }
                }
            }
        } else {
            /****this method is call for the resume normally ****/
            BaseE12.this.appView.sendJavascript("resumeAppGWT()");
        }
        super.onResume();
        //getting Data From Widget
        if (intent != null && intent.hasExtra("fromWidget")) {

            /****this method is call for the resume Intent from the Widget ****/
            BaseE12.this.appView.sendJavascript("resumeAppGWT()");
            try {
                // A button click takes precedence over a list click. Either one is wrapped as
                // openTarget "G" plus XMLData and sent to the web app through getJsondata.
                if (intent.hasExtra("Widget_button_click")) {
                    String widget_XmlData = intent.getStringExtra("Widget_button_click");
                    intent.getStringExtra("arrival_time");
                    Log.e("widgetXmlData", ":" + widget_XmlData);
                    if (widget_XmlData != null) {
                        Bundle map = new Bundle();
                        map.putString("openTarget", "G");
                        map.putString("XMLData", widget_XmlData);
                        getJsondata(map);

                    }
                } else if (intent.hasExtra("widget_list_clicks")) {
                    String list_widget_XmlData = intent.getStringExtra("widget_list_clicks");
                    if (list_widget_XmlData != null) {
                        Bundle map = new Bundle();
                        map.putString("openTarget", "G");
                        map.putString("XMLData", list_widget_XmlData);
                        getJsondata(map);
                    }
                }
            } catch (Exception e) {
                Log.e("Exception ", ":" + e.toString());
            }
        }

        // Reloads the stored widget list. An empty or missing entry keeps the in-memory list.
        SharedPreferences prefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
        gson = new Gson();
        String json = prefs.getString(Widget_KEY, "");
        if (!json.equalsIgnoreCase("")) {
            listDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
            }.getType());

            // The in-memory list is replaced only by a non-empty stored list, so a stored empty
            // array does not wipe it.
            if (listDataModelArrayList != null && listDataModelArrayList.size() != 0 && widgetListDataModelArrayList != null)
                widgetListDataModelArrayList = listDataModelArrayList;

            if (widgetListDataModelArrayList != null) {
                widgetListDataModelArrayList.size();
            }
        }

        // With fine permission, updates restart when GPSEnforcedVal is absent, "2" or "3". Any
        // other value leaves them stopped.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String value = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
            if (value != null) {
                if (Integer.parseInt(value) == 2 || Integer.parseInt(value) == 3) {
                    startForLocationUpdate();
                }
            } else {
                startForLocationUpdate();
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG1, "onStart: start");
        // Runs on every start. loadURL restarts location updates but loads the page only once.
        checkAndroidVersion();
        Log.d(TAG1, "onStart: end");
    }

    private void checkAndroidVersion() {
        loadURL();
    }

    /**
     * Cleared after the first load, so later onStart calls do not reload launchUrl and reset the
     * web app.
     */
    private boolean shouldLoadPage = true;

    private void loadURL() {
        // Same GPSEnforcedVal rule as in onResume, but without a permission check;
        // setRequestUpdate asks for permission if it is missing.
        String value = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
        if (value != null) {
            if (Integer.parseInt(value) == 2 || Integer.parseInt(value) == 3) {
                startForLocationUpdate();
            }
        } else {
            startForLocationUpdate();
        }
        if (shouldLoadPage) {
            loadUrl(this.launchUrl);
            shouldLoadPage = false;
        }
    }

    @Override
    protected void onStop() {
        // Stops the subscription started by startForLocationUpdate while the activity is not
        // visible. onStart or onResume starts it again.
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationResultRegister);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent lets the onResume that follows see its widget extras. getIntent()
        // still returns the launch intent, because setIntent is not called here.
        this.intent = intent;
        try {
            /****** This is used for new Intent for the notification in the processing state ******/
            BaseE12.this.appView.sendJavascript("resumeAppGWT()");
            jsonData = this.intent.getStringExtra("JsonObject");

            // Unlike onCreate, this path also pushes the encoded payload to the web app straight
            // away, after saving it under a random key from 0 to 399999.
            noti_id = new Random().nextInt(400000);
            if (jsonData != null && jsonData.length() > 0) {
                String encryptedData = URLEncoder.encode(jsonData);
                finalData = encryptedData;
                notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                editor.putString(String.valueOf(noti_id), encryptedData);
                editor.commit();
                BaseE12.this.appView.sendJavascript("redirectApplicationGWT(\"" + encryptedData + "\");");
                Log.e("EncodeData", ":" + encryptedData);
            }
        } catch (Exception ex) {
            Log.e("Error", ":" + ex.getMessage());
        }
        // Passes the new intent on to CordovaActivity after the payload has been handled.
        super.onNewIntent(this.intent);
    }

    public void addGeofence(Bundle extras) {
        // Cancels a pending reset of isAddgeofence, so the 10-second window restarts from the next
        // successful add.
        if (handlr != null && r != null)
            this.handlr.removeCallbacks(r);


        LocationManager locationManagerGPS = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // GPS state is read first; with GPS off the fence is stored but not registered, and only
        // the settings dialog is shown.
        boolean gpsEnabled = locationManagerGPS.isProviderEnabled(LocationManager.GPS_PROVIDER);


        String XmlData = extras.getString("XMLData");

        try {
            JSONObject jsonObject = new JSONObject(XmlData);

            // Payloads without "latitude" are ignored. latitude, longitude, radius and
            // GEOFENCE_REQUEST_ID must be present as parseable strings, otherwise the
            // JSONException or NumberFormatException stops the method. For example,
            // {"latitude":"12.5","longitude":"77.1","radius":"100",...} gives lat 12.5, lon 77.1
            // and radius 100.
            if (jsonObject.has("latitude")) {

                lat = Double.parseDouble(jsonObject.getString("latitude"));
                lon = Double.parseDouble(jsonObject.getString("longitude"));

                GEOFENCE_RADIUS = Float.parseFloat(jsonObject.getString("radius"));
                GEOFENCE_REQUEST_ID = jsonObject.getString("GEOFENCE_REQUEST_ID");

                if (GEOFENCE_LANDMARKS.containsKey(GEOFENCE_REQUEST_ID)) {
                    GEOFENCE_LANDMARKS.remove(GEOFENCE_REQUEST_ID);
                }
                // adding widgetModel , it will update in case of duplicate entry.
                parseXmldata(XmlData);

                GEOFENCE_LANDMARKS.put(GEOFENCE_REQUEST_ID, new LatLng(lat,
                        lon));

                // The full XMLData is kept under the fence id, so a later payload with the same id
                // replaces it.
                notification = getApplicationContext().getSharedPreferences(GEO_PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                editor.putString(GEOFENCE_REQUEST_ID, extras.getString("XMLData"));
                editor.commit();

                if (gpsEnabled == false) {
                    displayLocationSettingsRequest(getApplicationContext());
                } else {
                   
                    // Clearing intentResume here stops onResume from registering the same fence
                    // again. On the GPS-off branch it stays set, so a later resume retries.
                    intentResume = null;
                    displayLocation(GEOFENCE_REQUEST_ID, lat, lon, GEOFENCE_RADIUS);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one widget entry from a geofence payload and stores it in the widget list, in place
     * of any entry with the same geofence id. Any missing key or parse error drops the whole
     * update.
     */
    private void parseXmldata(final String insideXmlData) {
        try {
            // replaceIndex remembers where a matching entry sat, so the new entry is put back at
            // the same position.
            boolean replaceFlag = false;
            int replaceIndex = 0;
            dataModel = new WidgetListDataModel();
            JSONObject jObject = new JSONObject(insideXmlData);

            jObject.getString("default");
            String message = jObject.getString("message");
            String widget_GEOFENCE_REQUEST_ID = jObject.getString("GEOFENCE_REQUEST_ID");
            String start_time = "";
            // Times lose their last ":"-field, e.g. "09:30:00" becomes "09:30", and an empty time
            // becomes "00:00". A non-empty time without ":" throws, and the whole entry is
            // dropped.
            if (!jObject.getString("start_time").equalsIgnoreCase("")) {
                start_time = jObject.getString("start_time").substring(0, jObject.getString("start_time").lastIndexOf(":"));
            } else {
                start_time = "00:00";
            }
            String end_time = "";
            if (!jObject.getString("end_time").equalsIgnoreCase("")) {
                end_time = jObject.getString("end_time").substring(0, jObject.getString("end_time").lastIndexOf(":"));
            } else {
                end_time = "00:00";
            }


            prefs = getApplicationContext().getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
            gson = new Gson();
            String json = prefs.getString(Widget_KEY, "");

            // Gson returns null for an empty stored string, so with no saved list the entry is
            // appended to the current in-memory list.
            listDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
            }.getType());

            if (listDataModelArrayList != null) {

                // Both fields now point at the same list, so removals below apply to the list that
                // is saved later.
                widgetListDataModelArrayList = listDataModelArrayList;

                for (int i = 0; i < listDataModelArrayList.size(); i++) {
                    if (widget_GEOFENCE_REQUEST_ID.equalsIgnoreCase(listDataModelArrayList.get(i).getGeofence_id())) {
                        widgetListDataModelArrayList.remove(i);
                        replaceFlag = true;
                        replaceIndex = i;
                    }
                }
            }
            dataModel.setMessage(message);
            dataModel.setGeofence_id(widget_GEOFENCE_REQUEST_ID);
            dataModel.setTime(start_time, end_time);
            dataModel.setLocation(lat, lon);

            //default String
            jObject.getString("default");

            //Actions String
            String actions = jObject.getString("actions");
            JSONArray array = new JSONArray(actions);

            int size = array.length();
            dataModel.setActionSize(size);

            // Each element of "actions" is an XML string. Its BUTTON_NAME text becomes the action
            // label, and the raw XML is stored beside it.
            for (int k = 0; k < array.length(); k++) {
                String insideString = array.getString(k);
                if (insideString != null) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(insideString
                            .getBytes(Charset.forName("UTF-8")));

                    try {
                        xmlFactoryObject = XmlPullParserFactory.newInstance();
                        XmlPullParser myparser = xmlFactoryObject.newPullParser();
                        myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        myparser.setInput(byteArrayInputStream, null);
                        String action = parseXMLAndStoreIt(myparser);
                        dataModel.setActionData(action, insideString);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (replaceFlag) {
                widgetListDataModelArrayList.add(replaceIndex, dataModel);
            } else {
                widgetListDataModelArrayList.add(dataModel);
            }
            SharedPreferences appSharedPrefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            Gson gson = new Gson();
            String json1 = gson.toJson(widgetListDataModelArrayList);
            // The old value is removed and committed before the new list is written, so the saved
            // key always holds the full current list.
            prefsEditor.remove(Widget_KEY).commit();
            prefsEditor.putString(Widget_KEY, json1);
            prefsEditor.commit();
        } catch (Exception e) {
            Log.e("Exception Xmldata", ":" + e.getMessage());
        }
    }


    // Returns the text of the last BUTTON_NAME element, or null if none is found
    public String parseXMLAndStoreIt(XmlPullParser myParser) {
        int event;
        String labelData = null;
        String button_name = null;
        try {
            event = myParser.getEventType();

            // labelData always holds the most recent text node, and it is copied out only at a
            // closing BUTTON_NAME tag. For "<A><BUTTON_NAME>Call</BUTTON_NAME></A>" the result is
            // "Call". A parse error returns whatever was found before it.
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        labelData = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        switch (name) {

                            case "BUTTON_NAME":
                                Log.e("BUTTON_NAME", "button_label= " + labelData);
                                button_name = labelData;
                                break;
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return button_name;
    }


    private void test() {
    }

    /**
     * Returns true only when Play services report SUCCESS. For resolvable errors it also shows the
     * error dialog with request code 1000.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        1000).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER fires an enter event at once when the device is already inside a
        // fence as it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Builds a broadcast to GeofenceTransitionsReceiver. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent and replaces its extras on each call.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsReceiver.class);
        if (geofenceData != null) {
            intent.putExtras(geofenceData);
        }
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            Log.w(GEOFENCE_TAG, "Successful");
            appView.loadUrl("javascript:getCurrnttLatLong();");
            // handlr and r are kept in fields so addGeofence can cancel this reset when another
            // fence arrives.
            handlr = new Handler(Looper.getMainLooper());
            r = new Runnable() {
                @Override
                public void run() {
                    Log.e("isAddgeofence", "false");
                    isAddgeofence = false;
                }
            };
            handlr.postDelayed(r, 10000);
        } else {
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    task.getException());
            Log.w(GEOFENCE_TAG, errorMessage);
        }
    }

    // registers a geofence around the given point
    @SuppressLint("ApplySharedPref")
    private void displayLocation(String requestId, double lat, double lon, float radius) {
        mGeofencingClient = LocationServices.getGeofencingClient(this);

        // Records "lat,lon" for the id before registering, e.g. "12.5,77.1", so the point survives
        // even if the permission check below stops registration.
        geofence_preferences = getApplicationContext().getSharedPreferences(Geofence_PREFS, Context.MODE_PRIVATE);
        geofence_editor = geofence_preferences.edit();
        geofence_editor.putString(requestId, lat + "," + lon);
        geofence_editor.commit();

        // The circle uses the GEOFENCE_RADIUS field, which addGeofence sets to the radius value
        // just before calling. The fence never expires and reports only entry.
        mGeofenceList.add(new com.google.android.gms.location.Geofence.Builder()
                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(requestId)

                .setCircularRegion(
                        lat,
                        lon,
                        GEOFENCE_RADIUS
                )
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER)
                .build());

        // Check for location permissions


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);

    }

    Runnable r;

    /*** Called when the removal task ends successfully. */
    @Override
    public void onSuccess(Void result) {
        Log.e(GEOFENCE_TAG, "all geofence removed ");
        // Clears the collected geofence ids once every fence has been removed.
        geofencIds.clear();
    }

    /*** Called when the removal task ends in failure. */

    @Override
    public void onFailure(@NonNull Exception e) {

        Log.e(GEOFENCE_TAG, "Error geofence " + e.getMessage());
    }

    //    broadcast receiver for getting result of index api received callback
    public BroadcastReceiver indexDataBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: " + intent.getStringExtra("functionName"));
            // Only names made of word characters, '$' and '.' are accepted. Anything else, such as
            // quotes or parentheses, is dropped before reaching sendJavascript.
            if (!String.valueOf(intent.getStringExtra("functionName")).matches(JS_FUNCTION_NAME))
                return;
            if (intent.getBooleanExtra("parameter", false)) {
                BaseE12.this.appView.sendJavascript(intent.getStringExtra("functionName") + "(\"true\");");
            } else {
                BaseE12.this.appView.sendJavascript(intent.getStringExtra("functionName") + "(\"false\");");
            }
        }
    };
    /*
    broadcast receiver for done and save actions
     */
    public BroadcastReceiver mDoneActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaseE12.this.appView != null) {
                String functionname = intent.getStringExtra("functionname");
                if (!String.valueOf(functionname).matches(JS_FUNCTION_NAME))
                    return;
                if (intent.hasExtra("actionName")) {
                    Log.e(TAG, "onReceive: Save Click");
                    Log.e(TAG, "FunctionName: " + functionname);
                    String annotationData = intent.getStringExtra("annotationData");
                    Log.e(TAG, "annotationData: " + annotationData);
                    try {
                        // annotationData is parsed and written back as a JSON object, so only
                        // valid JSON reaches the script. For example, deckDone("save",{"page":2});
                        // is sent. Invalid data is logged and nothing is sent.
                        BaseE12.this.appView.sendJavascript(functionname + "(\"save\"," + new JSONObject(annotationData) + ");");
                    } catch (Exception e) {
                        Log.e(TAG, "annotationData: " + e.getMessage());
                    }

                } else {
                    // An empty function name sends nothing. Otherwise the call is name("done").
                    if (!functionname.equalsIgnoreCase("")) {
                        Log.e(TAG, "onReceive: Done Click");
                    BaseE12.this.appView.sendJavascript(functionname + "(\"done\");");
                }
            }
            }
        }
    };


    /**
     * Flattens the bundle into JSON, stores it URL-encoded under a random key, and sends it to
     * redirectApplicationGWT. Setting intent to null stops onResume from handling the same widget
     * click again.
     */
    public void getJsondata(Bundle extral) {
        JSONObject _json = new JSONObject();
        for (String key : extral.keySet()) {
            try {
                _json.put(key, JSONObject.wrap(extral.get(key)));
            } catch (JSONException e) {
                Log.e(TAG, "Error while creating json object");
            }
        }
        String insideData = _json.toString();
        if (insideData != null && insideData.length() > 0) {
            String encryptedData = URLEncoder.encode(insideData);
            try {
                // This path draws its key from 0 to 258792124, a wider range than the other
                // payload paths.
                noti_id = new Random().nextInt(258792125);
                notification = getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                editor = notification.edit();
                editor.putString(String.valueOf(noti_id), encryptedData);
                editor.commit();
                BaseE12.this.appView.sendJavascript("redirectApplicationGWT(\"" + encryptedData + "\");");
                intent = null;
            } catch (Exception ex) {
                Log.e("AcmeApp", "Exception : onResume ::" + ex.getMessage());
            }
        }
    }

    //    location
    private void displayLocationSettingsRequest(Context context) {
        // Uses the older GoogleApiClient settings API, with a 10-second high-accuracy request, to
        // ask the user to turn location on when GPS is off during addGeofence.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        // Always shows the dialog, even when the user has dismissed it before.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is only needed for this one check, so it is disconnected as soon as
                // the result arrives.
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(baseActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the three receivers registered in onCreate. shutdownNow stops the data polling
        // task if it is still running.
        unregisterReceiver(mDoneActionReceiver);
        unregisterReceiver(mGetLocationBroadcastReceiver);
        unregisterReceiver(indexDataBroadcastReceiver);
        if (scheduleTaskExecutor != null)
            scheduleTaskExecutor.shutdownNow();
    }

    private AlertDialog alertDialogSetting;
    public boolean chckplayservice;
    private Context mContext;

    /**
     * Shows a dialog pointing to system settings when a SIM in slot 0 or 1 is ready but mobile
     * data is off, and closes any open dialog once data is on. It does nothing when
     * checkDataConnection is 0.
     */
    private void checkDataSettingAndShowDialogForOncreate() {
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0)
            return;

        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int sim1 = manager.getSimState(0); //returns the state
        int sim2 = manager.getSimState(1); //returns the state

        ConnectivityManager cmanager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a ready SIM, the dialog is neither shown nor dismissed.
        if ((sim1 == TelephonyManager.SIM_STATE_READY) || (sim2 == TelephonyManager.SIM_STATE_READY)) {
            if (!chechMobileData()) {
                // The positive button opens system settings with request code 3. Both buttons
                // close the dialog.
                alertDialogSetting = AlertLogToast.getInstance().callbackAlertMessageForPositive(new onCallBackAlert() {
                    @Override
                    public void onAlertResult(boolean isbutton, DialogInterface dialogInterface) {
                        if (isbutton) {

                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(intent, 3);
                            dialogInterface.cancel();
                        } else {
                            dialogInterface.cancel();
                        }
                    }

                }, BaseE12.this, "Data Connection settings", "Its seems that your Data Connection is Off.", false, "Setting");
        }else{
                if (alertDialogSetting != null)
                    alertDialogSetting.dismiss();
            }

        }
    }

    /**
     * Reads mobile data state through the hidden getMobileDataEnabled method by reflection. Any
     * failure, such as the method not being found, reports data as off.
     */
    private boolean chechMobileData() {
        ConnectivityManager dataManager;
        Boolean dataMobileListening = false;
        dataManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method dataMtd = Class.forName(dataManager.getClass().getName()).getDeclaredMethod("getMobileDataEnabled");
            dataMtd.setAccessible(true);
            dataMobileListening = (Boolean) dataMtd.invoke(dataManager);
            return dataMobileListening;
        } catch (Exception ex) {
            return dataMobileListening;
        }
    }

    /**
     * Polls mobile data every 2 seconds, starting at once, on a separate thread. It is skipped
     * when checkDataConnection is 0.
     */
    private void startDataConnectionCheckThread() {
        if (sharepreferanceObj.PickIntValue("checkDataConnection") == 0)
            return;
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                if (alertDialogSetting != null) {
                    // With a dialog showing, the dialog is closed and polling stops as soon as
                    // data is on. Without a dialog, polling stops the first time data is found on.
                    if (chechMobileData() && alertDialogSetting.isShowing()) {
                        alertDialogSetting.dismiss();
                        scheduleTaskExecutor.shutdown();
                    }
                }else if(chechMobileData()){
                    scheduleTaskExecutor.shutdown();
                }
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * Returns the first geocoder result for the point, with its address lines each ending in a
     * newline. An empty result list throws inside the try, and "" is returned.
     */
    private String getCompleteAddressString(double latitude, double longitude) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");

                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING && resultCode == RESULT_CANCELED) {
            String value = sharepreferanceObj.PickStringValue("GPSEnforcedVal");
            if (value != null) {
                if (Integer.parseInt(value) == 2 || Integer.parseInt(value) == 3) {
                    startForLocationUpdate();
                }
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_FOR_LOCATION_SETTING && resultCode == RESULT_OK)
            setRequestUpdate();
    }

    /**
     * Updates every stored widget entry with its distance from the received position and the time
     * left until its start time, then saves the list back for the widget.
     */
    public BroadcastReceiver mGetLocationBroadcastReceiver = new BroadcastReceiver() {
        @SuppressLint("ApplySharedPref")
        @Override
        public void onReceive(Context context, final Intent intent) {
            try{
                prefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
                gson = new Gson();
                Log.e("Wiget", ":Gets Updated");
                String json = prefs.getString(Widget_KEY, "");
                widgetListDataModelArrayList = gson.fromJson(json, new TypeToken<List<WidgetListDataModel>>() {
                }.getType());

                if (widgetListDataModelArrayList == null)
                    return;

                latitude = intent.getDoubleExtra("latitude", 0);
                longitude = intent.getDoubleExtra("longitude", 0);

                // A latitude or longitude of exactly 0, including a missing extra, skips the
                // update.
                if (latitude != 0 && longitude != 0) {
                    LatLng coordinate1 = new LatLng(latitude, longitude);

                    for (int i = 0; i < widgetListDataModelArrayList.size(); i++)
                    {
                        try {
                            LatLng coordinate2 = new LatLng(widgetListDataModelArrayList.get(i).getLatitude(), widgetListDataModelArrayList.get(i).getLongitude());

                            // distance in kilometres
                            double distance = SphericalUtil.computeDistanceBetween(coordinate1, coordinate2) / 1000;
                            // Rounds the distance to one decimal with English symbols, so the text
                            // always parses back with '.'. For example, 1234 m gives 1.234 km,
                            // then "1.2", then 1.2.
                            double distance_value = Double.parseDouble(new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.ENGLISH)).format(distance));

                            Log.e("Distance",widgetListDataModelArrayList.get(i).getMessage()+": "+distance_value);

                            Date currentTime = Calendar.getInstance().getTime();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                            // Both times are parsed from "HH:mm" onto the same base day, so the
                            // difference counts only the time of day. For example, a start of
                            // 10:30 at 09:15 gives 4,500,000 ms, and hrs is 1.
                            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(currentTime));

                            String widgetStartTime = widgetListDataModelArrayList.get(i).getStartTime();
                            Date widgetDate = simpleDateFormat.parse(widgetStartTime);
                            long difference = widgetDate.getTime() - currentDate.getTime();

                            // this is time difference in hrs
                            int hrs = (int) difference / (60 * 60 * 1000);

                            // to handle only nearest time

                            long timeDiff;

                            // A start time already passed today is given a random non-negative
                            // value instead of its negative difference.
                            if (difference < 0) {
                                timeDiff = new Random().nextInt(30000000);
                            } else
                                timeDiff = difference;
                            Log.e("timeDiff", "long :" + timeDiff + " hrs:" + hrs);

                            widgetListDataModelArrayList.get(i).setTimediff(timeDiff);
                            widgetListDataModelArrayList.get(i).setDistance(distance_value);
                        } catch (Exception e) {
                            Log.e("DateException", ":" + e.getMessage());
                        }
                    }

                    try {
                        SharedPreferences appSharedPrefs = getSharedPreferences(Widget_PREFS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        Gson gson = new Gson();
                        String updatedJson = gson.toJson(widgetListDataModelArrayList);

                        // Removes and then rewrites the key, as parseXmldata does, so the widget
                        // reads the updated list.
                        prefsEditor.remove(Widget_KEY).commit();
                        prefsEditor.putString(Widget_KEY, updatedJson);
                        prefsEditor.commit();
                    }catch(Exception e)
                    {
                        Log.e("Exception",":"+e.toString());
                    }
                }
            }catch(Exception ex)
            {
                Log.e("Exception M",":"+ex.toString());
            }
        }
    };


    /*****************broadcast to handler for getting librayy data ************************/
    public BroadcastReceiver refreshDataModelBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent refreshdatamodelIntent) {
            // Forwards every extra of the notification broadcast as URL-encoded JSON to
            // refreshDatamodelViaNotification in the web app.
            Bundle extras = refreshdatamodelIntent.getExtras();
            JSONObject _json = new JSONObject();

            for (String key : extras.keySet()) {
                try {
                    _json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "Error while creating json object");
                }
            }

            String insideData = _json.toString();

            if (insideData != null && insideData.length() > 0) {
                String encryptedData = URLEncoder.encode(insideData);
                try {
                    BaseE12.this.appView.sendJavascript("refreshDatamodelViaNotification(\"" + encryptedData + "\");");
                } catch (Exception ex) {
                    Log.e("BaseE12", "Exception : refreshDataModelBroadcastReceiver ::" + ex.getMessage());
                }
            }
        }
    };


    /*****************broadcast for auto sync results ************************/
    public BroadcastReceiver autoSyncResultBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent refreshdatamodelIntent) {
            Bundle extras = refreshdatamodelIntent.getExtras();
            JSONObject _json = new JSONObject();
            for (String key : extras.keySet()) {
                try {
                    _json.put(key, JSONObject.wrap(extras.get(key)));
                } catch (JSONException e) {
                    Log.e(TAG, "Error while creating json object");
                }
            }
            String insideData = _json.toString();

            if (insideData != null && insideData.length() > 0) {
                URLEncoder.encode(insideData);
            }
        }
    };

    private void registerInternetReceiver() {

        // Listens for connectivity changes while resumed. onPause removes it through
        // unregisterInternetReceiver.
        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(connectivityReceiver, filter);

    }

    private void unregisterInternetReceiver() {

        mContext.unregisterReceiver(connectivityReceiver);

    }

    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            // Tells the web app the current state as networkConnected("true") or
            // networkConnected("false").
            if (isOnline(context)) {
                BaseE12.this.appView.sendJavascript("networkConnected(\"" + true + "\");");
                Log.d(TAG, "wifi has connected");

            } else {
                BaseE12.this.appView.sendJavascript("networkConnected(\"" + false + "\");");
            }

        }

    };

    /**
     * Online means an active network exists and is connected. A missing connectivity service
     * counts as offline.
     */
    private boolean isOnline(Context context) {

        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            return netInfo != null && netInfo.isConnected();

        } catch (NullPointerException e) {

            e.printStackTrace();

            return false;

        }

    }

    private void disableCrashlyticsDuringDebug(){
    }
}
