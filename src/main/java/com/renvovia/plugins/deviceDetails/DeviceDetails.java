/*
 * Cordova plugin with one action, getDeviceIMEI, that answers with the phone's device ID as
 * {"imei": ...}. If READ_PHONE_STATE is not granted, execute requests it and returns without
 * answering. The permission callback then either sends an error or runs execute again with the
 * saved callback, which repeats the permission check. The callback is kept in a single field, so a
 * call made while a request is pending replaces the one that gets answered.
 */
package com.renvovia.plugins.deviceDetails;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code DeviceDetails} is a PhoneGap plugin that fetches deviceDetails information,
 */
public class DeviceDetails extends CordovaPlugin {
    private CallbackContext callbackContext;

    @SuppressLint("NewApi")
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.e("execute", "execute: " );
        this.callbackContext = callbackContext;
        if (action.equals("getDeviceIMEI")) {
            try {
                JSONObject obj = new JSONObject();
                // Without the permission, a request is started and onRequestPermissionResult answers.
                if (!PermissionHelper.hasPermission(this, READ_PHONE_STATE)) {
                    // The request code is not checked in onRequestPermissionResult.
                    getPhoneStatePermission(12);
                    return true;
                }else {
                    TelephonyManager telephonyManager = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = telephonyManager.getDeviceId();
                    obj.put("imei", imei);
                }
                Log.e("Data", ":" + obj.toString());
                callbackContext.success(obj);
            } catch (Exception e) {
                try {
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                } catch (Exception e1) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    return false;
                }
            }
            return true;
        } else {
            // Unknown actions return false without sending a result.
            return false;
        }
    }
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    protected void getPhoneStatePermission(int requestCode) {
        PermissionHelper.requestPermission(this,requestCode,READ_PHONE_STATE);
    }

    /**
     * A denial sends ERROR on the stored callback; a grant answers it with the IMEI.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException
    {
        Log.e("Result", "onRequestPermissionResult: " );
        // One denial ends the request with ERROR. If no entry is denied, even when the array is
        // empty, execute runs again and does its own permission check.
        for(int r:grantResults)
        {
            if(r == PackageManager.PERMISSION_DENIED)
            {
                this.callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Permission denied By user."));
                return;
            }
        }
        execute("getDeviceIMEI", new JSONArray(), this.callbackContext);
    }

}
