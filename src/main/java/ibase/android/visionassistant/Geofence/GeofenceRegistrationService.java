/*
 * Reloads saved landmark coordinates from the "Geofence_data" preferences and registers an
 * enter-only, never-expiring circular geofence for each one with Play services location, with
 * transitions delivered as broadcasts to GeofenceTransitionsReceiver. onStartCommand fills the
 * landmark map, then startGeofenceRegistration connects the GoogleApiClient if needed. Either
 * directly or from onConnected, registerGeofences removes the fences tied to the shared
 * PendingIntent, adds one request per landmark, and stops the service. On success, onComplete
 * schedules a main-thread Runnable that clears BaseE12.isAddgeofence 10 seconds later, and any
 * newer add or success cancels the pending one. The service does no work when fine location
 * permission is missing or the intent is null.
 */
package ibase.android.visionassistant.Geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ibase.android.visionassistant.BaseE12;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class GeofenceRegistrationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status>, OnCompleteListener<Void> {

    public static final String TAG = "GeofenceRegistrationService";

    LatLng latLng;
    public static final String KEY_FORCE_CLEAN = "FORCE_CLEAN";

    /**
     * Maps each landmark id to its coordinates. It is rebuilt from preferences on every start, and
     * each preference key becomes a geofence request id.
     */
    public HashMap<String, LatLng> GEO_FENCE_LANDMARKS = new HashMap<String, LatLng>();

    GeofencingClient mGeofencingClient;

    public static final String Geofence_PREFS = "Geofence_data";
    SharedPreferences geofence_preferences;
    Handler handlr;

    /**
     * Puts forceClean in the intent extras under KEY_FORCE_CLEAN and asks the system to start this
     * service, or to deliver the intent to it if it is already running.
     */
    public static void startService(Context context, boolean forceClean) {
        Intent intent = new Intent(context, GeofenceRegistrationService.class);
        intent.putExtra(KEY_FORCE_CLEAN, forceClean);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without fine location permission, or with a null intent, the service stops for this
        // start id and registers nothing.
        if (!isLocationPermissionGranted() || intent == null) {
            stopSelf(startId);
            return START_REDELIVER_INTENT;
        }

        geofence_preferences = getApplicationContext().getSharedPreferences(Geofence_PREFS, Context.MODE_PRIVATE);
        if (geofence_preferences != null) {
            // Clearing first drops any landmark that has been removed from preferences since the
            // last start.
            GEO_FENCE_LANDMARKS.clear();
            // Each stored value is "latitude,longitude"
            for (Map.Entry<String, ?> entry : geofence_preferences.getAll().entrySet()) {
                // For example, "10.0,20.0" gives latitude 10.0 and longitude 20.0. A value without
                // a comma, or with non-numeric parts, throws here before any registration starts.
                String[] loc = entry.getValue().toString().split(Pattern.quote(","));
                LatLng l = new LatLng(Double.parseDouble(loc[0]), Double.parseDouble(loc[1]));
                GEO_FENCE_LANDMARKS.put(entry.getKey(), l);
            }
            startGeofenceRegistration();
        }

        return START_REDELIVER_INTENT;
    }

    public void startGeofenceRegistration() {
        // The client is built once per service instance and reused on later starts.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = buildAPIClient();
        }

        // Unless the client is already connected, onConnected performs the registration after
        // connect succeeds.
        if (mGoogleApiClient.isConnected()) {
            registerGeofences();
            return;
        }
        mGoogleApiClient.connect();
    }

    private boolean isLocationPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private GoogleApiClient mGoogleApiClient;

    private synchronized GoogleApiClient buildAPIClient() {
        return new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Each landmark triggers its own addGeofences call. mGeofenceList starts empty and grows, so
     * every request carries all fences built so far in this pass. The radius used is
     * GEOFENCE_RADIUS (100 m).
     */
    private void addGeoFences() {
        mGeofenceList.clear();
        if (GEO_FENCE_LANDMARKS != null) {
            for (Map.Entry<String, ?> entry : GEO_FENCE_LANDMARKS.entrySet()) {
                // latLng holds the current landmark only while this loop runs.
                latLng = GEO_FENCE_LANDMARKS.get(entry.getKey());
                Log.e("addGeoService", entry.getKey() + "\n" + latLng.latitude + "\n" + latLng.longitude);
                displayLocation(entry.getKey(), latLng.latitude,
                        latLng.longitude, GEOFENCE_RADIUS);
            }
        }
    }

    private void removeGeoFences() {
        // Removing by the PendingIntent clears every fence registered with it, so landmarks from
        // an earlier pass do not stay active alongside the new set.
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        mGeofencingClient.removeGeofences(getGeofencePendingIntent());
    }

    private PendingIntent mGeofencePendingIntent;

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(this, GeofenceTransitionsReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes remove and add refer to the same broadcast
        // target for GeofenceTransitionsReceiver.
        mGeofencePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    private ArrayList<Geofence> mGeofenceList = new ArrayList<>();

    private float GEOFENCE_RADIUS = 100.0f;

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device that is already inside a fence when it is added
        // gets an enter transition right away.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    Runnable r;

    private void displayLocation(String id, double lat, double lng, float rad) {
        // A new add cancels any flag-clear scheduled by an earlier success, so
        // BaseE12.isAddgeofence is not cleared while adds are still being issued.
        if(handlr!=null && r!=null){
            handlr.removeCallbacks(r);
        }
        mGeofencingClient = LocationServices.getGeofencingClient(this);
        geofence_preferences = getApplicationContext().getSharedPreferences(Geofence_PREFS, Context.MODE_PRIVATE);
        mGeofenceList.add(new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(
                        lat,
                        lng,
                        rad
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build());

        // The fence is appended before this check, so without permission the list still grows but
        // no request is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Each call's outcome arrives asynchronously in onComplete.
        mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent()).addOnCompleteListener(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "CONNECTION_FAILED");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d(TAG, "CONNECTED");
        registerGeofences();
    }

    private void registerGeofences() {
        // Removal comes first so that the fresh set replaces whatever the shared PendingIntent
        // held. stopSelf then ends the service, and its onDestroy disconnects the client.
        removeGeoFences();
        addGeoFences();
        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "connection suspended");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only a connected or connecting client is disconnected. If no start ever reached
        // startGeofenceRegistration, the client is still null.
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()))
            mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onResult(@NonNull Status status) {
        if (status.isSuccess()) {
            Log.d(TAG, "Geofences added");
        } else {
            Log.d(TAG, "Failed to add geofences");
        }
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            Log.e("GEOFENCE_TAG", "Successful");
            // Replacing the handler and Runnable on each success leaves only the latest success's
            // clear pending, so the flag drops 10 seconds after the last successful add.
            if (handlr != null && r != null)
                handlr.removeCallbacks(r);
            handlr = new Handler(Looper.getMainLooper());
            // Clear the "adding geofences" flag 10 seconds after the last successful add
            r = new Runnable() {
                @Override
                public void run() {
                    Log.e("isAddgeofence", "false");
                    BaseE12.isAddgeofence = false;
                }
            };
            handlr.postDelayed(r, 10000);
        } else {
            // The task's exception is turned into a readable message for the log. On failure no
            // flag-clear is scheduled.
            String errorMessage = GeofenceErrorMessages.getErrorString(this,
                    task.getException());
            Log.e("GEOFENCE_TAG", errorMessage);
        }
    }
}
