/*
 * Drives the BLEConnection plugin through its Bluetooth states using the BleRemote test helpers.
 * With Bluetooth off, "connect" answers status false and asks the user to enable it, and approving
 * that starts GattService. With the service on, a connecting remote receives the link as a
 * sequence of notified pieces, and a write from the remote is rebroadcast as a video command. A
 * separate test pins how chunk_split cuts text into pieces.
 */
package com.renvovia.plugins.bleConnection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.Ble.BleRemote;
import ibase.android.visionassistant.Ble.GattService;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BleRemote.Server.class, BleRemote.Advertiser.class})
public class BLEConnectionTest {

    @Test
    public void connectSendsTheLinkToTheRemote() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        JSONArray args = new JSONArray(Arrays.asList("a", "b", "c", "d"));

        // Bluetooth is reported off here, so the first call must take the enable-prompt path.
        BleRemote.bluetooth(false);
        assertEquals("{\"status\":false}", Cordova.exec(activity, "BLEConnection", "connect", args).getMessage());
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        BleRemote.serviceOn();
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        // The service start is recorded on the application, not the activity, so it is read from
        // there.
        assertEquals(GattService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        BleRemote.serviceOn();
        // Even with the service on, connect answers status false; the pieces are checked only
        // after a remote connects.
        assertEquals("{\"status\":false}", Cordova.exec(activity, "BLEConnection", "connect", args).getMessage());
        BluetoothDevice remote = BleRemote.connect("Remote");
        // The expected list fixes both the exact content and the order of the notified pieces.
        assertEquals(Arrays.asList(":sa/", "b|/", "c|/", "d:", "e"), BleRemote.notified);

        // Simulates the remote writing the PAUSE command bytes to the service's characteristic;
        // the last broadcast must then carry that command under "command".
        shadowOf(GattService.server).notifyOnCharacteristicWriteRequest(remote, 1,
                GattService.characteristic, false, false, 0, ConstantData.PAUSE.getBytes());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent command = broadcasts.get(broadcasts.size() - 1);
        assertEquals(ConstantData.videoIntentFilterString, command.getAction());
        assertEquals(ConstantData.PAUSE, command.getStringExtra("command"));

        // A one-element argument array is too short for connect and answers JSON_EXCEPTION rather
        // than a plain error status.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(),
                Cordova.exec(activity, "BLEConnection", "connect", new JSONArray("[\"a\"]")).getStatus());
    }

    @Test
    public void chunkSplitSendsPiecesOfLength() throws Exception {
        BleRemote.serviceOn();
        // chunk_split sends to this static device, so it must be set first; the address only has
        // to be well formed for the adapter to accept it.
        BLEConnection.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BLEConnection.chunk_split("0123456789,abcdefghij", 10, ",");
        // With a length of 10, the text before the comma fills exactly one piece, an empty piece
        // follows, and the ten letters after the comma arrive as nine and then one.
        assertEquals(Arrays.asList("0123456789", "", "abcdefghi", "j"), BleRemote.notified);
    }
}
