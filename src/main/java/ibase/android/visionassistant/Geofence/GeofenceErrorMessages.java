/*
 * Turns geofencing failures into user-readable strings from the app's resources. The Exception
 * overload takes the status code from an ApiException and passes it to the int overload. Any other
 * exception gets the unknown-error text, and so does any code other than the three handled
 * geofence status codes.
 */
package ibase.android.visionassistant.Geofence;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.GeofenceStatusCodes;

import ibase.android.visionassistant.R;

/**
 * User-readable texts for geofencing error codes.
 */
public class GeofenceErrorMessages {

    /**
     * The private constructor keeps the class from being instantiated, so callers use only the
     * static lookups.
     */
    private GeofenceErrorMessages() {
    }

    /**
     * The text for the status code of an ApiException; any other exception is an unknown error.
     */
    public static String getErrorString(Context context, Exception e) {
        if (e instanceof ApiException) {
            return getErrorString(context, ((ApiException) e).getStatusCode());
        }
        return context.getResources().getString(R.string.unknown_geofence_error);
    }

    /**
     * Each call reads the strings through the given context's resources, so the text follows that
     * context's configuration, such as its locale.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return mResources.getString(R.string.unknown_geofence_error);
        }
    }
}
