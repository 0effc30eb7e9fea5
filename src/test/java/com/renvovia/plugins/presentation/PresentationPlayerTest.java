/*
 * Checks the PresentationPlayer plugin together with ScreenSlideActivity. "play" opens the player
 * on a list of documents, and the player asks the web app for index data through the named
 * callback. "getIndexData" swaps in the documents it sends, and menu actions send save and done
 * calls back. The documents helper writes a PDF per name to external storage and describes it as
 * the web app would.
 */
package com.renvovia.plugins.presentation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.R;
import ibase.android.visionassistant.presentationController.Pdf;
import ibase.android.visionassistant.presentationController.ScreenSlideActivity;

import java.io.File;
import java.time.Duration;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PresentationPlayerTest {

    private static JSONArray documents(String... names) throws Exception {
        JSONArray documents = new JSONArray();
        for (String name : names) {
            // The PDF is written at the storage root, matching the "/name.pdf" filepath below.
            Pdf.write(new File(Environment.getExternalStorageDirectory(), name + ".pdf"), 2);
            documents.put(new JSONObject().put("filepath", "/" + name + ".pdf").put("pageInfo", "")
                    .put("docName", name + ".pdf").put("docId", "id-" + name));
        }
        return documents;
    }

    @Test
    public void playShowsTheDocumentsAndHandsActionsToTheWebApp() throws Exception {
        BaseE12 base = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(base);
        PluginResult result = Cordova.exec(base, "PresentationPlayer", "play",
                new JSONArray().put(new JSONArray().put(documents("Deck")).put("inst1").put("deckDone")));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());

        ActivityController<ScreenSlideActivity> controller =
                Robolectric.buildActivity(ScreenSlideActivity.class, shadowOf(base).getNextStartedActivity()).setup();
        ScreenSlideActivity player = controller.get();
        shadowOf(getMainLooper()).idle();
        // The title is the first document's name without its extension.
        assertEquals("Deck", player.getTitle().toString());
        // The player asks the web app for the index data; the answer comes back through getIndexData.
        assertTrue(Cordova.sentJavascript(base).contains("deckDone(\"true\");"));
        Cordova.exec(base, "PresentationPlayer", "getIndexData", new JSONArray().put(documents("One", "Two")));
        // The two new documents replace the first one, each becoming a pager page, and the title
        // follows the first of them.
        assertEquals(2, ((ViewPager) player.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("One", player.getTitle().toString());

        shadowOf(player).clickMenuItem(R.id.fullScreen);
        // Full-screen mode hides the action bar.
        assertFalse(player.getSupportActionBar().isShowing());
        player.findViewById(R.id.pdfView).performClick();
        // A tap on the page brings the bar back once the looper has run for one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.getSupportActionBar().isShowing());

        shadowOf(player).clickMenuItem(R.id.annotation);
        shadowOf(getMainLooper()).idle();
        String save = Cordova.sentJavascript(base);
        // The save call carries the current document id, page 0 and zoom 1.
        assertTrue(save, save.contains("deckDone(\"save\",{\"docId\":\"id-One\",\"page\":0,\"zoom\":1"));

        shadowOf(player).clickMenuItem(R.id.done);
        assertTrue(player.isFinishing());
        // done only finishes the activity; the "done" callback is checked after the lifecycle has
        // ended and the looper has run.
        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(Cordova.sentJavascript(base).contains("deckDone(\"done\");"));
    }
}
