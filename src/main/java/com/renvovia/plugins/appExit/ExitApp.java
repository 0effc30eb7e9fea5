/*
 * Cordova plugin whose single "openView" action asks the user about leaving the app. A true first
 * argument shows the BaseExitApplicationControl dialog with the package name and the second and
 * third arguments. Otherwise a Yes/No confirmation appears that finishes the current activity when
 * its callback gets a true flag.
 */
package com.renvovia.plugins.appExit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.valvotix.baseExitApp.BaseExitApplicationControl;
import com.valvotix.basealert.AlertLogToast;
import com.valvotix.basealert.onCallBackAlert;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class ExitApp extends CordovaPlugin {

    /**
     * Kept in a field so the anonymous alert callback can finish this activity later.
     */
    private Activity mActivity;

    @Override
    @SuppressLint("NewApi")
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        if (action.equals("openView")) {

            try {
                mActivity = this.cordova.getActivity();
                if (data.getBoolean(0)) {
                    String packageName = mActivity.getPackageName();
                    BaseExitApplicationControl.getInstance().showDialog(mActivity, packageName, data.getString(1), data.getString(2));
                } else {
                    AlertLogToast.getInstance().callbackAlertMessage(new onCallBackAlert() {
                        @Override
                        public void onAlertResult(boolean flag, DialogInterface mDialog) {
                            if (flag) {
                                mActivity.finish();
                            }
                        }
                    }, mActivity, "Confirm", "Are you sure, you want to exit from the App?", true, "Yes", "No");
                }
                // OK is sent as soon as the dialog is shown, so the user's choice is never
                // reported to JavaScript.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception exp) {
                try {
                    Log.e("IOException", exp.toString());
                    exp.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                } catch (Exception ex) {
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
