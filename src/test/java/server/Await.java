package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Cordova;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/** Test help for jobs that end on other threads (AsyncTasks, the server stand-in, timers). */
public final class Await {

    /** Runs the main looper, as Android does, until done holds; fails after 30 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs a plug-in action on a thread of its own, as Cordova's bridge does; answers its first result. */
    public static PluginResult result(CordovaActivity activity, String service, String action, JSONArray args)
            throws InterruptedException {
        AtomicReference<PluginResult> first = new AtomicReference<>();
        CallbackContext callback = new CallbackContext("test", Cordova.webView(activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                first.compareAndSet(null, result);
            }
        };
        new Thread(() -> {
            try {
                Cordova.webView(activity).getPluginManager().getPlugin(service).execute(action, args, callback);
            } catch (JSONException e) {
                callback.error(e.getMessage());
            }
        }).start();
        until(() -> first.get() != null);
        return first.get();
    }
}
