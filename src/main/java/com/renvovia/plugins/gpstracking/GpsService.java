/*
 * Runs as a started service that registers itself once with the GPS provider and rebroadcasts each
 * fix. On API 26 and above, onStartCommand first makes it a foreground service with a
 * low-importance notification. Registration happens only when no LocationManager is held, so
 * repeated starts share one listener. Only onDestroy removes that listener. The static preference
 * helper needs only a Context, not a running service.
 */
package com.renvovia.plugins.gpstracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import ibase.android.visionassistant.R;

/**
 * GPS tracking: while running, every fix of the GPS provider is broadcast as "getCurrentLatLong"
 * with the double extras "latitude" and "longitude". Updates are removed when the service stops.
 */
public class GpsService extends Service implements LocationListener {

    private static final String TAG = GpsService.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file that setSharedPrefrenceValue writes to.
     */
    private static final String PREFS = "GpsService";
    private static final String CHANNEL_ID = "gpsTracking";
    /**
     * Fixed id of the foreground notification; startForeground does not accept 0.
     */
    private static final int NOTIFICATION_ID = 1240;
    /**
     * Updates come at most about every 10000 ms. The minimum distance of 0 passed with it means
     * movement does not limit them.
     */
    private static final long MIN_TIME_MS = 10000;

    private LocationManager locationManager;

    /**
     * Keeps a tracking setting (such as "userId" or "connectionId") in the service's preferences.
     */
    public static void setSharedPrefrenceValue(Context context, String key, String value) {
        // apply writes in the background and does not report failure.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From API 26 the service may be started with startForegroundService, which requires this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "GPS tracking", NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("GPS tracking")
                    .build());
        }
        // The field is non-null only after a successful registration, so later start commands do
        // not register the listener again.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // With no Looper given, callbacks arrive on the calling thread's looper, the main
                // thread here.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, this);
            } catch (SecurityException e) {
                Log.e(TAG, "No location permission: " + e.getMessage());
                // Cleared so that onDestroy skips removeUpdates and a later start tries again.
                locationManager = null;
                stopSelf();
            }
        }
        // START_STICKY has the system restart the service after killing it, possibly with a null
        // intent; the intent is not read here.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // An implicit broadcast; receivers register for the action "getCurrentLatLong".
        Intent intent = new Intent("getCurrentLatLong");
        intent.putExtra("latitude", location.getLatitude());
        intent.putExtra("longitude", location.getLongitude());
        sendBroadcast(intent);
    }

    // Abstract before API 30, so they stay implemented for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Null when registration failed or never ran.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }
}
