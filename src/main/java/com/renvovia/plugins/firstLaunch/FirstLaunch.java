/*
 * Answers a Cordova "checkfirstlaunch" call with the string "true" the first time and "false" on
 * later calls, using a boolean flag kept in app preferences through SharedPreferanceManagement.
 */
package com.renvovia.plugins.firstLaunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class FirstLaunch extends CordovaPlugin {


    private Activity mActivity;

    @SuppressLint("NewApi")
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("checkfirstlaunch")) {
            try {

                mActivity = cordova.getActivity();

                SharedPreferanceManagement manager = new SharedPreferanceManagement(mActivity);

                // The flag reads as true while it has never been stored. Storing false right away
                // means only the first call answers "true".
                if(manager.PickBooleanValue("checkfirstlaunch",true)) {
                    manager.SessionStoreBoolean("checkfirstlaunch",false);
                    callbackContext.success("true");
                }
                else {

                    callbackContext.success("false");
                }

            } catch (Exception e) {

                try {
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    // Any failure while reading or writing the flag is reported as IO_EXCEPTION,
                    // and the action still counts as handled.
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                }
                catch (Exception ex){
                    callbackContext.sendPluginResult((new PluginResult(PluginResult.Status.JSON_EXCEPTION)));
                    return false;
                }
            }
            return true;
        }
        // Other actions return false, which Cordova treats as an unknown action.
        return false;
    }


}
