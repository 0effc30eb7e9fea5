// Stand-in for Google Play services' GeofencingEvent: reads back what GeofencingClient put on the
// PendingIntent it sent: a transition with the request ids of the fences that made it, or an
// error code.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.GEOFENCE_REQUEST_IDS";
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.GEOFENCE_ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(id).build());
            }
        }
    }

    /** Null when the intent carries no geofencing data. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_TRANSITION) || intent.hasExtra(EXTRA_ERROR_CODE))) {
            return null;
        }
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /** The fences that made the transition, each carrying its request id. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
