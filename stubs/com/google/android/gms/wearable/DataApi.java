// Stand-in for Google Play services' DataApi: the data items put on the link are kept in this
// process, one per path, the newest replacing the older.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class DataApi {

    public static final class DataItemResult implements Result {
        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    private static final Map<String, DataMap> items = new HashMap<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        synchronized (items) {
            items.put(request.getPath(), request.getDataMap());
        }
        return new PendingResult<>(new DataItemResult());
    }
}
