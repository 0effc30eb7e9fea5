/*
 * Robolectric tests of the AdvertiseDetails Cordova plugin in BaseE12, with the GATT server and
 * advertiser replaced by BleRemote shadows. updateToggleValue starts or stops GattService and
 * stores the setting that getAdvertisingDetails reports. With Bluetooth off, its answer waits for
 * the result of the enable request. getAdvertisingDetails lists this device's name, the setting
 * and each remote seen with its status. Declining a later enable prompt leaves the setting alone.
 * The last test makes a connected remote drive the video player through characteristic writes,
 * after other plugin calls and a repeated toggle.
 */
package com.renvovia.plugins.advertiseDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Looper;
import android.widget.VideoView;

import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.Ble.BleRemote;
import ibase.android.visionassistant.Ble.GattService;
import ibase.android.visionassistant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

/**
 * These shadows stand in for the framework classes in every test here, which lets
 * shadowOf(GattService.server) replay remote events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BleRemote.Server.class, BleRemote.Advertiser.class})
public class AdvertiseDetailsTest {

    @Test
    public void updateToggleValueStoresTheSettingAndStartsAdvertising() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        BleRemote.serviceOn();
        // The plugin answers with the toggle value as its message string: "true" here and "false"
        // for the off call below.
        assertEquals("true", Cordova.exec(activity, "AdvertiseDetails", "updateToggleValue", new JSONArray("[true]")).getStrMessage());
        // Advertising on starts GattService through the application context, so the started
        // service is read from the application's shadow, not the activity's.
        assertEquals(GattService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(true, details(activity).getBoolean("isAdvertiseOn"));
        assertEquals("false", Cordova.exec(activity, "AdvertiseDetails", "updateToggleValue", new JSONArray("[false]")).getStrMessage());
        // Advertising off stops that same service, and the stored setting becomes false.
        assertEquals(GattService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(false, details(activity).getBoolean("isAdvertiseOn"));

        // Bluetooth off: the answer waits for the enable request's.
        BleRemote.bluetooth(false);
        final List<String> answers = new ArrayList<>();
        // execute is called directly with a recording CallbackContext instead of Cordova.exec, so
        // the test can see that no answer has arrived yet.
        Cordova.webView(activity).getPluginManager().getPlugin("AdvertiseDetails").execute("updateToggleValue", new JSONArray("[true]"),
                new CallbackContext("toggle", Cordova.webView(activity)) {
                    @Override
                    public void sendPluginResult(PluginResult result) {
                        answers.add(result.getStrMessage());
                    }
                });
        // While the enable request is outstanding, the call stays unanswered.
        assertEquals(0, answers.size());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Granting Bluetooth completes the pending call: the answer arrives and the setting is
        // stored as on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("[true]", answers.toString());
        assertEquals(true, details(activity).getBoolean("isAdvertiseOn"));
    }

    @Test
    public void getAdvertisingDetailsListsTheRemotesSeen() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        BleRemote.serviceOn();
        Cordova.exec(activity, "AdvertiseDetails", "updateToggleValue", new JSONArray("[true]"));
        BleRemote.connect("Remote");
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // BaseE12's own requests

        // The string comparison also fixes the key order in which the plugin builds the object.
        // The expected values are this device's Build.MODEL as its name, the setting, and one
        // remote with status "Connected" and deviceType "2".
        assertEquals("{\"deviceName\":\"" + Build.MODEL + "\",\"isAdvertiseOn\":true,"
                + "\"pairedDevices\":[{\"deviceName\":\"Remote\",\"status\":\"Connected\",\"deviceType\":\"2\"}]}", details(activity).toString());
        // With Bluetooth on, reading the details starts no further activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // After the server callback reports the disconnection, the remote stays in the list, now
        // with status "Disconnected".
        shadowOf(GattService.server).notifyDisconnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // With Bluetooth off, the next details call both answers and opens the enable prompt.
        BleRemote.bluetooth(false);
        assertEquals("Disconnected", details(activity).getJSONArray("pairedDevices").getJSONObject(0).getString("status"));
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // This call is answered already: declining its prompt leaves the setting alone.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        // The setting read after the declined prompt is still true.
        assertEquals(true, details(activity).getBoolean("isAdvertiseOn"));
    }

    @Test
    public void theRemoteIsRecordedAndDrivesThePlayerWhicheverPluginWasCalledLast() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        BleRemote.serviceOn();
        Cordova.exec(activity, "AdvertiseDetails", "updateToggleValue", new JSONArray("[true]"));
        // A BLEConnection call made after the toggle does not take the remote from the player: its
        // writes below still reach the video view, and it stays listed as Connected.
        Cordova.exec(activity, "BLEConnection", "connect", new JSONArray(Arrays.asList("a", "b", "c", "d")));
        BluetoothDevice remote = BleRemote.connect("Remote");

        // The playVideo arguments are the file URI, an id, the name of the done function and an
        // array of details. The player is then built from the intent the activity recorded, so the
        // remote's writes reach a real BTLEVideoPlayerActivity.
        Cordova.exec(activity, "VideoPlayer", "playVideo", new JSONArray().put("file:///sdcard/clip.mp4").put("c1").put("clipDone")
                .put(new JSONArray(Arrays.asList("doc1", "", "", "clip", "https://example.org/clip"))));
        VideoView video = Robolectric.buildActivity(BTLEVideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findViewById(R.id.videoView);
        // A PAUSE write puts the video view into its paused state.
        write(remote, ConstantData.PAUSE);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals("Connected", details(activity).getJSONArray("pairedDevices").getJSONObject(0).getString("status"));

        // Toggling on while advertising is already on keeps the link, so PLAY still starts the
        // video.
        Cordova.exec(activity, "AdvertiseDetails", "updateToggleValue", new JSONArray("[true]"));
        write(remote, ConstantData.PLAY);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    // Replays a write of the command bytes to GattService's characteristic, with request id 1, no
    // prepared write, no response needed and offset 0. The main looper is then idled so the work
    // posted by the write runs before the caller asserts.
    private static void write(BluetoothDevice remote, String command) {
        shadowOf(GattService.server).notifyOnCharacteristicWriteRequest(remote, 1,
                GattService.characteristic, false, false, 0, command.getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject details(BaseE12 activity) throws Exception {
        // Each call queries the plugin again and parses its string message as JSON.
        return new JSONObject(Cordova.exec(activity, "AdvertiseDetails", "getAdvertisingDetails", new JSONArray()).getStrMessage());
    }
}
