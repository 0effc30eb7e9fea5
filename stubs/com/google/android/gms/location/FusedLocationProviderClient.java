// Stand-in for Google Play services' fused location client: requests are served by the context's
// android.location.LocationManager (see LocationRequest for the provider); each fix it reports
// goes to the LocationCallback, and the provider being switched on or off to
// onLocationAvailability. Requests are kept per callback, so any client can remove them.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, Updates> UPDATES = new HashMap<>();

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** A null looper means the calling thread's (the main thread's when it has none). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        final String provider = request.getProvider();
        Updates updates = new Updates(locationManager, callback);
        synchronized (UPDATES) {
            UPDATES.put(callback, updates);
        }
        locationManager.requestLocationUpdates(provider, 0, 0, updates, looper);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationAvailability(new LocationAvailability(locationManager.isProviderEnabled(provider)));
            }
        });
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates updates;
        synchronized (UPDATES) {
            updates = UPDATES.remove(callback);
        }
        if (updates != null) {
            updates.locationManager.removeUpdates(updates);
        }
        return Tasks.forResult(null);
    }

    private static final class Updates implements LocationListener {
        final LocationManager locationManager;
        final LocationCallback callback;

        Updates(LocationManager locationManager, LocationCallback callback) {
            this.locationManager = locationManager;
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            callback.onLocationResult(new LocationResult(location));
        }

        @Override
        public void onProviderEnabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(true));
        }

        @Override
        public void onProviderDisabled(String provider) {
            callback.onLocationAvailability(new LocationAvailability(false));
        }
    }
}
