package com.renvovia.plugins.videoPlayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valvotix.CrossHtmlVideo.BTLEHtmlPlayerActivity;
import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;

import ibase.android.visionassistant.BaseE12;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private static Intent play(BaseE12 base, String url) throws Exception {
        JSONArray document = new JSONArray().put("doc1").put("").put("").put("clip").put("https://example.org/clip");
        PluginResult result = Cordova.exec(base, "VideoPlayer", "playVideo",
                new JSONArray().put(url).put("c1").put("clipDone").put(document));
        assertEquals("{\"status\":false}", result.getMessage());
        return shadowOf(base).getNextStartedActivity();
    }

    @Test
    public void playVideoOpensThePlayerForEachKindOfContent() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();

        Intent youTube = play(base, "https://www.youtube.com/watch?v=abc123");
        assertEquals(Intent.ACTION_VIEW, youTube.getAction());
        assertEquals("vnd.youtube:abc123", youTube.getDataString());

        File copy = new File(base.getFilesDir(), "privateInfo.json");
        Intent asset = play(base, "file:///android_asset/privateInfo.json");
        assertEquals("file://" + copy, asset.getDataString());
        assertEquals("video/*", asset.getType());
        try (FileWriter writer = new FileWriter(copy)) {
            writer.write("kept");
        }
        play(base, "file:///android_asset/privateInfo.json");
        assertEquals("kept", new String(Files.readAllBytes(copy.toPath())));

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
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(base);
        Intent intent = play(base, "file:///sdcard/clip.mp4");
        for (int session = 0; session < 2; session++) {
            ActivityController<BTLEVideoPlayerActivity> player = Robolectric.buildActivity(BTLEVideoPlayerActivity.class, intent).setup();
            player.get().finish();
            player.pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idle();
        assertTrue(Cordova.sentJavascript(base).contains("clipDone(\"done\");"));

        // getLog answers the last session's log.
        String log = Cordova.exec(base, "ManageAttachementsLog", "getLog", new JSONArray().put("c1")).getStrMessage();
        assertTrue(log, log.matches("\\S+ \\S+ Opened clip\n\\S+ \\S+ Closed\n"));
        assertEquals("content_id null",
                Cordova.exec(base, "ManageAttachementsLog", "getLog", new JSONArray().put("")).getStrMessage());
    }
}
