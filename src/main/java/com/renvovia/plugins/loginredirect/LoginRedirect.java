/*
 * Cordova plugin that hands JavaScript, once, a URL kept in the private preferences file PREFS
 * under the key BaseE12.noti_id, then blanks that entry. The appResumeRedirect action reads the
 * value, sends it as a success string (empty when nothing is stored) and, if it was non-empty,
 * overwrites it so the next call returns empty.
 */
package com.renvovia.plugins.loginredirect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginRedirect extends CordovaPlugin {

    Context mcontext;
    SharedPreferences.Editor editor;
    public static final String PREFS = "url";

    SharedPreferences notification;

    public LoginRedirect() {
    }

    public LoginRedirect(Context context) {
        this.mcontext = context;
    }

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {

        if (action.equalsIgnoreCase("appResumeRedirect")) {
            // The key is the string form of BaseE12.noti_id, so whatever stores the URL must use
            // that same id for this lookup to find it.
            notification = cordova.getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);

            String retruenUrl = notification.getString(String.valueOf(BaseE12.noti_id), "");
            Log.e("LoginRedirect", "SharedPreferences: " + retruenUrl);

            if (!retruenUrl.equalsIgnoreCase("")) {

                callbackContext.success(retruenUrl);

                editor = notification.edit();
                // Writing an empty string gives the same lookup result as a missing key, since
                // both yield the default above; commit writes synchronously before execute
                // returns.
                editor.putString(String.valueOf(BaseE12.noti_id), "");
                editor.commit();
            } else {
                callbackContext.success(retruenUrl);
            }
            return true;
        }

        // Any other action returns false, which Cordova reports to JavaScript as an unknown
        // action.
        return false;
    }
}
