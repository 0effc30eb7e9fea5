// Stand-in for Google Play services' CapabilityApi: the link's one peer is always reachable, so
// the capabilities never change and a capability listener is never called; adding or removing one succeeds.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public interface CapabilityListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityApi() {
    }

    public PendingResult<Status> addListener(GoogleApiClient client, CapabilityListener listener, Uri uri, int filterType) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public PendingResult<Status> removeListener(GoogleApiClient client, CapabilityListener listener) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
