/*
 * Cordova plugin whose connect action packs four string arguments into one framed string, makes
 * sure Bluetooth is on, then starts and binds GattService. execute keeps the framed string in the
 * static linkParameters and replies at once. The string is sent only later, when the RemotePlugin
 * base reports a device through onAdvertiseEvent; chunk_split then pushes it to that device as a
 * series of GATT notifications. If Bluetooth is off, the enable request comes back through
 * onActivityResult and re-enters advertise. Static fields carry the payload and device between the
 * plugin instance and the static chunk_split.
 */
package com.renvovia.plugins.bleConnection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.valvotix.BLEAdvertise.RemotePlugin;

import ibase.android.visionassistant.Ble.Constants;
import ibase.android.visionassistant.Ble.GattService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLEConnection extends RemotePlugin {
    Activity cordovaActivity;


    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set true on every connect call; nothing in this class reads or clears it.
     */
    public static boolean BTLEPlayerStatus;
    /**
     * Static, so each connect call replaces the payload that any later device event will send.
     */
    static String linkParameters;
    /**
     * Written through this.mDevice in device(), but shared as a static field; the last device
     * reported is the one chunk_split notifies.
     */
    static BluetoothDevice mDevice;
    /**
     * Holds the pieces from the most recent chunk_split, in send order.
     */
    static String urlarray[];
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (action.equals("connect")) {
            try {
                linkParameters = null;

                // Example: arguments "a", "b", "c" and "d" give ":sa/,b|/,c|/,d:e", which is 16
                // bytes. Its commas later act as split points in chunk_split.
                linkParameters = ":s"+ args.getString(0) +"/,"+ args.getString(1) + "|/,"+ args.getString(2) + "|/,"+ args.getString(3) +":e";
                cordovaActivity = cordova.getActivity();
                BTLEPlayerStatus = true;
                try {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // When Bluetooth is off, the enable prompt is shown and onActivityResult calls
                    // advertise() once the user enables it.
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        cordova.startActivityForResult(this, enableIntent, Constants.REQUEST_ENABLE_BT);
                    }else {
                        advertise();
                    }

                    // This reply goes out before Bluetooth is enabled or any device connects. It
                    // only reports whether the activity is finishing.
                    callbackContext.sendPluginResult(connect(args.getString(0)));
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            return false;
        }
    }
    /**
     * url is only logged. The result carries the activity's isFinishing flag as {"status": ...}.
     */
    private PluginResult connect(String url) throws IOException, JSONException {
        Log.e("URL Data", ":" + url );
        boolean status = cordova.getActivity().isFinishing();
        JSONObject obj = new JSONObject();
        obj.put("status", status);
        return new PluginResult(PluginResult.Status.OK, obj);
    }

    /**
     * Checks, in order, that an adapter exists, that it is enabled, and that it supports multiple
     * advertisements. Only when all three pass does it call start. A missing adapter or missing
     * support shows a dialog whose Ok button finishes cordovaActivity, so execute must have set
     * that field first.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void advertise() {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) cordova.getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cordovaActivity);
            builder.setTitle("Bluetooth");
            builder.setMessage("Bluetooth not supported")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cordovaActivity.finish();
                        }
                    });
            builder.show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Asks again; the answer returns through onActivityResult, which calls advertise once
            // more.
            cordova.startActivityForResult(this, enableIntent, Constants.REQUEST_ENABLE_BT);
        } else if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(cordovaActivity);
            builder.setTitle("Bluetooth Adevertising");
            builder.setMessage("Return true if the multi advertisement is supported by the chipset")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            cordovaActivity.finish();
                        }
                    });
            builder.show();
        } else {
            start();
        }
    }

    /**
     * Starts GattService, then binds it with this plugin. Both steps use cordovaActivity set in
     * execute.
     */
    private void start() {
        Log.e("Starting Bluetooth", "Service");
        cordovaActivity.startService(new Intent(cordovaActivity, GattService.class));
        GattService.bind(cordovaActivity, this);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("OnActivity", "result");
        // Only a granted enable for this request retries; a refusal leaves Bluetooth off and
        // nothing further happens.
        if (requestCode == Constants.REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            advertise();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void device(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
        Log.e("startCommand", ":" + GattService.start );
        try {
            // Sends whatever linkParameters holds at this moment, in 15-byte pieces.
            chunk_split(linkParameters,15,",");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdvertiseEvent(BluetoothDevice device) {
        super.onAdvertiseEvent(device);
        // Each advertise event sends the whole payload again to the reported device.
        device(device);
    }

    // Splits data into chunks of len bytes separated by end, then sends each chunk over the GATT characteristic.
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void chunk_split(String data,int len, String end) throws IOException {
        // getBytes uses the platform default charset. Each byte becomes one char (ISO-8859-1), so
        // the pieces are sent as the same bytes.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes());
        byte[] encodeByte = new byte[len];
        String chunksplit = "";
        // Each read takes up to len bytes and only those are appended. Example: 20 bytes with
        // len 15 give one 15-char chunk, then one of 5 chars.
        int read;
        while ((read = inputStream.read(encodeByte)) > 0) {
            String wrappedContent = "";
            for (int i = 0; i < read; i++) {
                wrappedContent += (char)(encodeByte[i] & 0xFF);
            }
            Arrays.fill(encodeByte, (byte) 0);
            chunksplit += wrappedContent +end;
        }
        // Counts the bytes of the joined string, delimiters included, for the log only.
        int len1=(chunksplit.getBytes().length);
        System.out.println("size" + len1);

        // Splits on commas, so the frame's own commas also cut pieces. Example: ":sa/,b|/,c|/,d:e"
        // with len 15 joins to ":sa/,b|/,c|/,d:,e,". That splits into ":sa/", "b|/", "c|/", "d:"
        // and "e", because a trailing empty piece is dropped.
        urlarray = chunksplit.split(Pattern.quote(","));
        for (String aUrlarray : urlarray) {
            Log.e("webview", aUrlarray);
            // ISO_8859_1 maps each char back to the single byte it came from.
            GattService.rx_characteristic.setValue(aUrlarray.getBytes(StandardCharsets.ISO_8859_1));
            // Passing false sends a notification, which needs no confirmation from the device.
            GattService.server.notifyCharacteristicChanged(mDevice, GattService.rx_characteristic, false);
            try {
                // Pauses 200 ms after each piece on the calling thread, so five pieces take about
                // one second.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
