/*
 * Exposes one JavaScript action, startService, which asks the host activity to start
 * AutoSyncService and answers OK, or IO_EXCEPTION if starting it threw; any other action returns
 * false, which Cordova reports as an invalid action.
 */
package com.renvovia.plugins.autoSyncWakeUp;

import android.annotation.SuppressLint;
import android.content.Intent;

import ibase.android.visionassistant.autoSyncing.AutoSyncService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

/**
 * Starts the auto sync service when called from JavaScript.
 */

public class AutoSyncWakeUp extends CordovaPlugin {
    @SuppressLint("NewApi")
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
    if (action.equals("startService")) {
        try {
            // cordova.getContext() builds the Intent, and the activity starts the service.
            cordova.getActivity().startService(new Intent(cordova.getContext(), AutoSyncService.class));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        } catch (Exception e) {
            try {
                e.printStackTrace();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
            } catch (Exception e1) {
                // Reached only if logging the trace or sending the IO_EXCEPTION result itself
                // throws; only this path returns false for the known action.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        }
        return true;
    } else {
        return false;
    }
    }
}
