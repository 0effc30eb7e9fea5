package ibase.android.visionassistant.Ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

/**
 * The phone's Bluetooth and a remote for the BLE tests: Robolectric's shadows, with the values the
 * GATT server notifies kept in order and advertising answered as a chip answers it.
 */
public class BleRemote {

    /** Values notified to remotes, oldest first. */
    public static final List<String> notified = Collections.synchronizedList(new ArrayList<String>());

    @Implements(BluetoothGattServer.class)
    public static class Server extends ShadowBluetoothGattServer {
        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            notified.add(new String(characteristic.getValue()));
            return true;
        }
    }

    @Implements(BluetoothLeAdvertiser.class)
    public static class Advertiser extends ShadowBluetoothLeAdvertiser {
        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            super.startAdvertising(settings, data, callback);
            callback.onStartSuccess(settings);
        }
    }

    /** Bluetooth on or off (with multiple advertisement supported). */
    public static ShadowBluetoothAdapter bluetooth(boolean on) {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(on);
        adapter.setIsMultipleAdvertisementSupported(true);
        return adapter;
    }

    /**
     * Bluetooth on and a created GattService that binding reaches: its onBind has set up the
     * server, and a bindService for it answers with its binder.
     */
    public static GattService.LocalBinder serviceOn() {
        bluetooth(true);
        notified.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GattService.class);
        IBinder binder = Robolectric.buildService(GattService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, GattService.class), binder);
        return (GattService.LocalBinder) binder;
    }

    public static BluetoothDevice connect(String name) {
        BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(remote).setName(name);
        shadowOf(remote).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(GattService.server).notifyConnection(remote);
        return remote;
    }

    /** Waits (up to 10 s) for the app's background sender to notify the value. */
    public static void awaitNotified(String value) throws InterruptedException {
        for (int i = 0; i < 100 && !notified.contains(value); i++) Thread.sleep(100);
    }
}
