// Stand-in for Google Play services' geofencing client. Fences are kept for the whole process,
// grouped by the PendingIntent they report to (so adding or removing through any client, from
// any part of the app, acts on the same fences). Each group watches the fixes that the GPS
// provider of the adding context's LocationManager reports; a fix that takes the device into
// (or out of) a fence sends the PendingIntent with the transition and the request ids, which
// GeofencingEvent reads back. With the initial trigger ENTER, the last known fix is checked at
// once. A request id added again replaces its fence; the GPS provider being switched off drops
// the group and reports GEOFENCE_NOT_AVAILABLE, as does adding while it is off.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingClient {
    private static final Map<PendingIntent, Fences> REGISTRY = new HashMap<>();

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forException(new ApiException(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)));
        }
        Fences fences;
        synchronized (REGISTRY) {
            fences = REGISTRY.get(pendingIntent);
            if (fences == null) {
                fences = new Fences(context.getApplicationContext(), locationManager, pendingIntent);
                REGISTRY.put(pendingIntent, fences);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fences, Looper.getMainLooper());
            }
        }
        fences.add(request);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        remove(pendingIntent);
        return Tasks.forResult(null);
    }

    private static void remove(PendingIntent pendingIntent) {
        Fences fences;
        synchronized (REGISTRY) {
            fences = REGISTRY.remove(pendingIntent);
        }
        if (fences != null) {
            fences.locationManager.removeUpdates(fences);
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final long expiresAt;
        boolean inside;

        Fence(Geofence geofence) {
            this.geofence = geofence;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.latitude, geofence.longitude, distance);
            return distance[0] <= geofence.radius;
        }

        boolean reports(int transition) {
            return (geofence.transitionTypes & transition) != 0;
        }
    }

    private static final class Fences implements LocationListener {
        final Context context;
        final LocationManager locationManager;
        final PendingIntent pendingIntent;
        final Map<String, Fence> byId = new LinkedHashMap<>();

        Fences(Context context, LocationManager locationManager, PendingIntent pendingIntent) {
            this.context = context;
            this.locationManager = locationManager;
            this.pendingIntent = pendingIntent;
        }

        void add(GeofencingRequest request) {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            ArrayList<String> entered = new ArrayList<>();
            synchronized (this) {
                for (Geofence geofence : request.geofences) {
                    Fence fence = new Fence(geofence);
                    byId.put(geofence.requestId, fence);
                    fence.inside = last != null && fence.contains(last);
                    if (fence.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                            && fence.reports(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                        entered.add(geofence.requestId);
                    }
                }
            }
            sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
        }

        @Override
        public void onLocationChanged(Location location) {
            ArrayList<String> entered = new ArrayList<>();
            ArrayList<String> exited = new ArrayList<>();
            synchronized (this) {
                long now = SystemClock.elapsedRealtime();
                for (Iterator<Fence> it = byId.values().iterator(); it.hasNext(); ) {
                    Fence fence = it.next();
                    if (now >= fence.expiresAt) {
                        it.remove();
                        continue;
                    }
                    boolean inside = fence.contains(location);
                    if (inside != fence.inside) {
                        fence.inside = inside;
                        int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                        if (fence.reports(transition)) {
                            (inside ? entered : exited).add(fence.geofence.requestId);
                        }
                    }
                }
            }
            sendTransition(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            sendTransition(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        @Override
        public void onProviderDisabled(String provider) {
            remove(pendingIntent);
            send(new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }

        private void sendTransition(int transition, ArrayList<String> requestIds) {
            if (!requestIds.isEmpty()) {
                send(new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds));
            }
        }

        /** A cancelled PendingIntent can no longer be told anything, so its fences go. */
        private void send(Intent fillIn) {
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                remove(pendingIntent);
            }
        }
    }
}
