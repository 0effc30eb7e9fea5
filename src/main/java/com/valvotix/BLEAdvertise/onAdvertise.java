package com.valvotix.BLEAdvertise;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT server events that GattService passes to the component bound to it.
 */
public interface onAdvertise {

    void onAdvertiseEvent(BluetoothDevice device);

    void currentStatus(int status);

    void onNewState(int newState);

    void onAdvertiseCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                        boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);
}
