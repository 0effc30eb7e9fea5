// Stand-in for Google Play services' SettingsApi: the GoogleApiClient form of the location
// settings check (see SettingsClient); the answer comes as a PendingResult.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class SettingsApi {
    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult(SettingsClient.check(client.getContext(), request)));
    }
}
