/*
 * Checks GattService through the binder that BleRemote.serviceOn returns. getService with an
 * onAdvertise listener sets up the GATT server and advertising, and the listener hears
 * connections. The server answers descriptor writes, and onDestroy closes it. The Config shadows
 * record notified values and make each advertising start succeed at once.
 */
package ibase.android.visionassistant.Ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.valvotix.BLEAdvertise.onAdvertise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BleRemote.Server.class, BleRemote.Advertiser.class})
public class GattServiceTest {

    @Test
    public void boundServiceAdvertisesAndAnswersTheRemote() {
        final List<String> events = new ArrayList<>();
        // The listener writes each callback into events in order, so the sequence after a
        // connection can be compared as one list.
        GattService gatt = BleRemote.serviceOn().getService(new onAdvertise() {
            public void onAdvertiseEvent(BluetoothDevice device) {
                events.add(device.getName());
            }

            public void currentStatus(int status) {
                events.add("status " + status);
            }

            public void onNewState(int newState) {
                events.add("state " + newState);
            }

            public void onAdvertiseCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                       boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            }
        });

        BluetoothGattService service = GattService.server.getService(GattService.SERVICE_UUID);
        assertNotNull(service.getCharacteristic(GattService.TX_CHAR_UUID));
        assertNotNull(service.getCharacteristic(GattService.RX_CHAR_UUID));
        // The descriptor was added to characteristic itself, so its parent is that same object.
        assertSame(GattService.characteristic, GattService.characteristic.getDescriptor(GattService.DES_UUID).getCharacteristic());
        // The last advertisement carries UUID as its only service UUID.
        assertEquals(Collections.singletonList(GattService.UUID),
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Advertising success reaches the user as a notification, posted on a channel that exists.
        assertEquals("Advertisement successful", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        BluetoothDevice remote = BleRemote.connect("Remote");
        // One connection gives the device's name, then status 0 and state 2, which in Android's
        // Bluetooth constants mean GATT success and connected.
        assertEquals(Arrays.asList("Remote", "status 0", "state 2"), events);
        byte[] enable = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        shadowOf(GattService.server).getGattServerCallback().onDescriptorWriteRequest(remote, 1,
                GattService.rx_characteristic.getDescriptor(GattService.DES_UUID), false, true, 0, enable);
        assertArrayEquals(enable, shadowOf(GattService.server).getResponses().get(0));

        gatt.onDestroy();
        assertTrue(shadowOf(GattService.server).isClosed());
    }

    @Test
    public void greatestCommonFactorGivesTheRatio() {
        GattService service = Robolectric.buildService(GattService.class).get();
        // 1920 and 1080 share 120 in either order, giving the 16:9 ratio; a zero argument returns
        // the other number, and 0 with 0 gives 0.
        assertEquals(120, service.greatestCommonFactor(1920, 1080));
        assertEquals(120, service.greatestCommonFactor(1080, 1920));
        assertEquals(7, service.greatestCommonFactor(7, 0));
        assertEquals(0, service.greatestCommonFactor(0, 0));
    }
}
