// Stand-in for Google Play services' LocationSettingsResponse: the answer of a settings check
// that the device already satisfies.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
