/*
 * Cordova plugin that switches Bluetooth LE advertising on or off through GattService and reports
 * the advertising state together with devices read from the inherited sqliteObj. execute stores
 * the caller's callback before doing anything else. When advertising is requested while Bluetooth
 * is off, the reply is sent later, from onActivityResult, on that stored callback. The
 * "advertisingSetting" boolean in shared preferences links the steps: the toggle and the enable
 * result write it, and getAdvertisingDetails reads it back.
 */
package com.renvovia.plugins.advertiseDetails;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import ibase.android.visionassistant.Ble.Constants;
import ibase.android.visionassistant.Ble.GattService;
import com.valvotix.BLEAdvertise.RemotePlugin;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertiseDetails extends RemotePlugin {

    /**
     * Shared-preferences wrapper holding the "advertisingSetting" flag that getAdvertisingDetails
     * reports as isAdvertiseOn.
     */
    SharedPreferanceManagement sessionObj;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Callback of the most recent execute call; if execute runs again before the user answers the
     * enable prompt, that answer goes to the newer call.
     */
    private CallbackContext callbackContext;
    JSONObject advetisedata;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        sessionObj = new SharedPreferanceManagement(cordova.getActivity());
        advetisedata = new JSONObject();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        if (action.equals("updateToggleValue")) {
            try {
                // Turning the setting off stops GattService, which stops the advertising.
                if (!data.getBoolean(0)) {
                    cordova.getActivity().stopService(new Intent(cordova.getActivity(), GattService.class));
                    sessionObj.SessionStoreBoolean("advertisingSetting", data.getBoolean(0));

                    callbackContext.success("false");
                } else {
                    if (data.getBoolean(0) == true) {
                        // With Bluetooth off, nothing is sent here; the system prompt's answer
                        // arrives in onActivityResult, which starts advertising, saves the setting
                        // and replies.
                        if (!mBluetoothAdapter.isEnabled()) {
                            enableBluetooth();
                        } else {
                            startServiceAvertising();
                            sessionObj.SessionStoreBoolean("advertisingSetting", data.getBoolean(0));

                            callbackContext.success("true");
                        }
                    }
                }
                return true;
            } catch (Exception exp) {
                try {
                    Log.e("IOException", exp.toString());
                    exp.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                } catch (Exception ex) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                    return false;
                }
                return true;
            }
        }
        else if (action.equals("getAdvertisingDetails")) {
            try {
                // A fresh object on each call keeps pairedDevices from an earlier call out of a
                // reply that has no device rows.
                advetisedata = new JSONObject();
                advetisedata.put("deviceName", getDeviceName());
                advetisedata.put("isAdvertiseOn", sessionObj.PickBooleanValue("advertisingSetting", false));

                Cursor devicesList = sqliteObj.getDevicesList();


                Log.e("curser.getCount()", ":" + devicesList.getCount());
                if (devicesList.getCount() > 0) {

                    JSONArray pairedDeviceArray = new JSONArray();
                    // Reads column 1 as name, 2 as type and 3 as status, and skips rows with a
                    // null name; three rows whose middle name is null give a two-entry array.
                    for (int i = 0; i < devicesList.getCount(); i++) {

                        JSONObject sObj = new JSONObject();
                        if (devicesList.getString(1) != null) {

                            sObj.put("deviceName", devicesList.getString(1));
                            sObj.put("status", devicesList.getString(3));
                            sObj.put("deviceType", devicesList.getString(2));

                            pairedDeviceArray.put(sObj);
                        }
                        devicesList.moveToNext();
                    }
                    if(!mBluetoothAdapter.isEnabled()){
                        // Its own request code: this call is answered below, so onActivityResult
                        // leaves the prompt's answer alone.
                        cordova.startActivityForResult(this, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3);
                    }
                    // pairedDevices is only added when the cursor has rows, so an empty table
                    // yields just deviceName and isAdvertiseOn.
                    advetisedata.put("pairedDevices", pairedDeviceArray);
                }
                devicesList.close();

                Log.e("DatainJson", ":" + advetisedata);
                callbackContext.success(advetisedata.toString());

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


    private void enableBluetooth() {
        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        cordova.startActivityForResult(this, enableBTIntent, Constants.REQUEST_ENABLE_BT);
    }




    /**
     * Returns the hardware model string, not the user-set Bluetooth name.
     */
    public String getDeviceName() {
        return Build.MODEL;
    }


    // Result of the request to enable Bluetooth.
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);


        Log.e("Result oNActivty", "Data"+requestCode);
        switch (requestCode) {

            case Constants.REQUEST_ENABLE_BT:
                // Acceptance starts advertising and stores true, refusal stores false, and both
                // reply with the same "true"/"false" strings as updateToggleValue.
                if (resultCode == Activity.RESULT_OK) {
                    startServiceAvertising();
                    sessionObj.SessionStoreBoolean("advertisingSetting", true);

                    callbackContext.success("true");

                } else {
                    sessionObj.SessionStoreBoolean("advertisingSetting", false);

                    callbackContext.success("false");
                }
                break;
            default:
                break;
        }

    }

    /**
     * The service is started and not only bound, so under Android service rules it keeps running
     * until stopService in updateToggleValue stops it.
     */
    private void startServiceAvertising() {
        Intent service = new Intent(cordova.getActivity(), GattService.class);
        cordova.getActivity().startService(service);
        GattService.bind(cordova.getActivity(), this);
    }


}
