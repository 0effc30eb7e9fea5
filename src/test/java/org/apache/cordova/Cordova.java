package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

/** Test access to the web view and plug-ins of a started CordovaActivity, as the bridge reaches them. */
public class Cordova {

    public static CordovaWebView webView(CordovaActivity activity) {
        return activity.appView;
    }

    /** Runs a plug-in action through the activity's PluginManager; answers the first result it sends. */
    public static PluginResult exec(CordovaActivity activity, String service, String action, JSONArray args)
            throws JSONException {
        Result callback = new Result(activity.appView);
        activity.appView.getPluginManager().getPlugin(service).execute(action, args, callback);
        shadowOf(Looper.getMainLooper()).idle();
        return callback.result;
    }

    static class Result extends CallbackContext {
        PluginResult result;

        Result(CordovaWebView webView) {
            super("test", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (result == null) result = pluginResult;
        }
    }
}
