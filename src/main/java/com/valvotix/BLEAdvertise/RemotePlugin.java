package com.valvotix.BLEAdvertise;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;
import com.valvotix.CrossHtmlVideo.RemotePlayerActivity;
import com.valvotix.baseutils.ConstantData;

import org.apache.cordova.CordovaPlugin;

/**
 * A plug-in that GattService hands its events to (GattService.bind). Whichever of them was bound
 * last, the remote's connection state is recorded for getAdvertisingDetails and the commands it
 * writes go to the players as ConstantData.videoActcionFilter broadcasts.
 */
public abstract class RemotePlugin extends CordovaPlugin implements onAdvertise {

    /**
     * The remote last seen connecting. Static, so a plug-in bound after the connection still
     * records its disconnection.
     */
    private static BluetoothDevice remote;
    protected ConstantClassCrossPlatForm sqliteObj;

    @Override
    protected void pluginInitialize() {
        sqliteObj = new ConstantClassCrossPlatForm(cordova.getActivity());
    }

    @Override
    public void onAdvertiseEvent(BluetoothDevice device) {
        remote = device;
    }

    @Override
    public void currentStatus(int status) {
    }

    @Override
    public void onNewState(int newState) {
        if (remote != null) {
            sqliteObj.addOrUpdateDevice(remote.getName(), String.valueOf(remote.getType()),
                    newState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected");
        }
    }

    @Override
    public void onAdvertiseCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                               boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        cordova.getActivity().sendBroadcast(new Intent(ConstantData.videoIntentFilterString)
                .putExtra(RemotePlayerActivity.COMMAND_EXTRA, new String(value)));
    }
}
