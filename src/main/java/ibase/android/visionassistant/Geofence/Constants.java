/*
 * Holds package-private geofence settings: a preferences key string, an expiration time and a
 * radius.
 */
package ibase.android.visionassistant.Geofence;

final class Constants {
    private Constants() {
    }

    private static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";

    static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";

    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;

    /**
     * 12 hours × 60 × 60 × 1000 = 43,200,000 ms.
     */
    static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    static final float GEOFENCE_RADIUS_IN_METERS = 1609;

}
