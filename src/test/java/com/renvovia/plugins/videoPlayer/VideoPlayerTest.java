/*
 * Drives the VideoPlayer and ManageAttachementsLog Cordova plug-ins on a Robolectric BaseE12
 * activity. The first two tests share the play helper: it runs playVideo and pops the Intent the
 * call started, so each call uses up one started activity. The first test checks which player each
 * kind of URL reaches. The second checks the lifecycle handoff, the JavaScript callback and the
 * session log. The last two install the BleRemote shadows through @Config and read static state
 * (BleRemote.notified, GattService.server, VideoPlayer.linkParameters) to check the Bluetooth
 * remote path, from connect to a command reaching the VideoView.
 */
package com.renvovia.plugins.videoPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.VideoView;

import com.valvotix.CrossHtmlVideo.BTLEHtmlPlayerActivity;
import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.Ble.BleRemote;
import ibase.android.visionassistant.Ble.GattService;
import ibase.android.visionassistant.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import server.Await;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * Calls playVideo with the URL, content id "c1", callback name "clipDone" and a five-entry
     * document array whose first entry "doc1" comes back as the docid extra. It asserts the
     * synchronous message, then returns the next Intent from the shadow's started-activity queue.
     */
    private static Intent play(BaseE12 base, String url) throws Exception {
        JSONArray document = new JSONArray().put("doc1").put("").put("").put("clip").put("https://example.org/clip");
        PluginResult result = Cordova.exec(base, "VideoPlayer", "playVideo",
                new JSONArray().put(url).put("c1").put("clipDone").put(document));
        // Every URL kind gets the same {"status":false} answer, so the outcome can only be told
        // apart by the Intent that was started.
        assertEquals("{\"status\":false}", result.getMessage());
        return shadowOf(base).getNextStartedActivity();
    }

    @Test
    public void playVideoOpensThePlayerForEachKindOfContent() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();

        // The watch?v= value abc123 ends up as the vnd.youtube:abc123 data of an ACTION_VIEW
        // intent.
        Intent youTube = play(base, "https://www.youtube.com/watch?v=abc123");
        assertEquals(Intent.ACTION_VIEW, youTube.getAction());
        assertEquals("vnd.youtube:abc123", youTube.getDataString());

        File copy = new File(base.getFilesDir(), "privateInfo.json");
        Intent asset = play(base, "file:///android_asset/privateInfo.json");
        assertEquals("file://" + copy, asset.getDataString());
        assertEquals("video/*", asset.getType());
        // The copy is overwritten with "kept" and the same asset is played again; the file still
        // reading "kept" shows an existing copy is not replaced.
        try (FileWriter writer = new FileWriter(copy)) {
            writer.write("kept");
        }
        play(base, "file:///android_asset/privateInfo.json");
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));

        // A .zip goes to the HTML player with the zip path and callback name as extras; an .mp4
        // goes to the video player with uripath and docid.
        Intent html = play(base, "file:///sdcard/pack.zip");
        assertEquals(BTLEHtmlPlayerActivity.class.getName(), html.getComponent().getClassName());
        assertEquals("file:///sdcard/pack.zip", html.getStringExtra("zipFileName"));
        assertEquals("clipDone", html.getStringExtra("functionname"));

        Intent video = play(base, "file:///sdcard/clip.mp4");
        assertEquals(BTLEVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("file:///sdcard/clip.mp4", video.getStringExtra("uripath"));
        assertEquals("doc1", video.getStringExtra("docid"));
    }

    @Test
    public void playerLogsItsSessionAndLeavingHandsDoneToTheWebApp() throws Exception {
        // The controller is kept so the test can drive BaseE12's lifecycle by hand around each
        // player session.
        ActivityController<BaseE12> baseController = Robolectric.buildActivity(BaseE12.class).setup();
        BaseE12 base = baseController.get();
        // The bridge is opened before play, so the JavaScript later read back through
        // sentJavascript is whatever went through this bridge.
        Cordova.openBridge(base);
        Intent intent = play(base, "file:///sdcard/clip.mp4");
        // Each session covers BaseE12 and hands it back resumed; each close reaches the web app once.
        for (int session = 0; session < 2; session++) {
            // These steps follow the order Android uses when one activity covers another and then
            // returns: base paused and stopped, player created, finish, player paused, base
            // restarted and resumed, and only then the player stopped and destroyed.
            baseController.pause().stop();
            ActivityController<BTLEVideoPlayerActivity> player = Robolectric.buildActivity(BTLEVideoPlayerActivity.class, intent).setup();
            player.get().finish();
            player.pause();
            baseController.restart().resume();
            player.stop().destroy();
            // Runs the tasks posted to the main looper so the close callback has been delivered
            // before the count.
            shadowOf(getMainLooper()).idle();
            // With limit -1, split keeps the trailing empty piece, so n occurrences give n+1
            // pieces: 2 means exactly one clipDone("done"); call in the text read at that point,
            // in both passes.
            assertEquals(2, Cordova.sentJavascript(base).split("clipDone\\(\"done\"\\);", -1).length);
        }

        // getLog answers the last session's log.
        String log = Cordova.exec(base, "ManageAttachementsLog", "getLog", new JSONArray().put("c1")).getStrMessage();
        // Each of the two lines holds two non-space fields before the event; the name after Opened
        // is the same "clip" the play helper puts in the document array.
        assertTrue(log, log.matches("\\S+ \\S+ Opened clip\n\\S+ \\S+ Closed\n"));
        // An empty content id answers "content_id null", and an id with no session answers "no
        // data".
        assertEquals("content_id null",
                Cordova.exec(base, "ManageAttachementsLog", "getLog", new JSONArray().put("")).getStrMessage());
        assertEquals("no data",
                Cordova.exec(base, "ManageAttachementsLog", "getLog", new JSONArray().put("none")).getStrMessage());
    }

    @Test
    @Config(shadows = {BleRemote.Server.class, BleRemote.Advertiser.class})
    public void connectSendsTheIdsToTheRemoteWhoseCommandsReachThePlayer() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        // The service is switched on before connect, so the request can start GattService at once,
        // with no prompt.
        BleRemote.serviceOn();
        Cordova.exec(base, "VideoPlayer", "connect", new JSONArray(Arrays.asList("video1", "content22", "x", "y", "/a/b")));
        assertEquals(GattService.class.getName(), shadowOf(base.getApplication()).getNextStartedService().getComponent().getClassName());
        BluetoothDevice remote = BleRemote.connect("Remote");

        ActivityController<BTLEVideoPlayerActivity> player = Robolectric.buildActivity(BTLEVideoPlayerActivity.class,
                new Intent(base, BTLEVideoPlayerActivity.class).putExtra("uripath", "file:///sdcard/clip.mp4")).setup();
        // The remote writes the PAUSE command bytes to the service's characteristic; once the
        // looper is idle, the open player's VideoView reports the paused state.
        shadowOf(GattService.server).notifyOnCharacteristicWriteRequest(remote, 1,
                GattService.characteristic, false, false, 0, ConstantData.PAUSE.getBytes());
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowVideoView.PAUSE, shadowOf((VideoView) player.get().findViewById(R.id.videoView)).getCurrentVideoState());
        player.pause().stop().destroy();

        // Blocks until "AEOM" has been notified, so the list below is complete.
        BleRemote.awaitNotified("AEOM");
        // The id string arrives in two notifications: the first 15 characters, then the other 11.
        // Only the last segment "b" of the "/a/b" argument is sent.
        assertEquals(Arrays.asList("IDs=video1/cont", "ent22/x/y/b", "AEOM"), BleRemote.notified);

        // Disconnect has to stop GattService; the wait polls until the application records a
        // stopped service.
        Cordova.exec(base, "VideoPlayer", "disconnect", new JSONArray().put("remote"));
        Await.until(() -> shadowOf(base.getApplication()).getNextStoppedService() != null);
    }

    @Test
    @Config(shadows = {BleRemote.Server.class, BleRemote.Advertiser.class})
    public void connectWithBluetoothAndLocationOffStartsTheServiceOnceTheUserTurnsThemOn() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(base);
        while (shadowOf(base).getNextStartedActivityForResult() != null) ; // BaseE12's own requests
        // Bluetooth and the GPS provider are both off, so connect cannot start the service right
        // away.
        BleRemote.bluetooth(false);
        shadowOf((LocationManager) base.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Calls execute directly with a CallbackContext named "page", so the plug-in keeps a
        // callback tied to this web view.
        Cordova.webView(base).getPluginManager().getPlugin("VideoPlayer").execute("connect",
                new JSONArray(Arrays.asList("video1", "content22", "x", "y", "a/b")), new CallbackContext("page", Cordova.webView(base)));
        // The link parameters are built before any prompt is answered; from "a/b" only the last
        // segment "b" is kept.
        assertEquals("IDs=video1/content22/x/y/b", VideoPlayer.linkParameters);

        // The first request gets RESULT_OK, then a dialog's positive button is clicked, then a
        // second request gets RESULT_OK. GattService starts only after all three.
        BleRemote.serviceOn();
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf(base).receiveResult(shadowOf(base).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(GattService.class.getName(), shadowOf(base.getApplication()).getNextStartedService().getComponent().getClassName());

        // Each OpenFile reaches the page, the callback kept for the next.
        VideoPlayer.CallBackFunction();
        VideoPlayer.CallBackFunction();
        // Three pieces mean two OpenFile occurrences: each call reaches the page once, and the
        // callback survives the first call.
        assertEquals(3, Cordova.sentJavascript(base).split("OpenFile", -1).length);
    }
}
