// Stand-in for Google Play services' PendingResult: the services here answer in-process, so the
// result is ready when this is made. await() returns it at once; a callback gets it on the main
// thread, posted like the services' own delivery (so it runs after the calling code has finished).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
