package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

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

    /** Opens the native-to-JavaScript queue as a loaded page does; messages then wait for sentJavascript. */
    public static void openBridge(CordovaActivity activity) throws Exception {
        queue(activity).setBridgeMode(0);
    }

    /** The JavaScript that the app has sent to the web app since the bridge opened or the last call. */
    public static String sentJavascript(CordovaActivity activity) throws Exception {
        StringBuilder sent = new StringBuilder();
        for (String part; (part = queue(activity).popAndEncode(false)) != null; ) sent.append(part);
        return sent.toString();
    }

    private static NativeToJsMessageQueue queue(CordovaActivity activity) throws Exception {
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(activity.appView);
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
