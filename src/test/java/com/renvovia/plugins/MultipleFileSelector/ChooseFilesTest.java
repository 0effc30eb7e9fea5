/*
 * Robolectric tests of the ChooseFiles Cordova plugin inside BaseE12. Each test opens the Cordova
 * bridge and calls select with a type through the plugin manager. It then checks the chooser the
 * activity started for a result, feeds a result back into the activity, and checks the JavaScript
 * sent to the web view. The cases are image and other types, a multi-item ClipData, a single data
 * Uri and a cancelled pick.
 */
package com.renvovia.plugins.MultipleFileSelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import ibase.android.visionassistant.BaseE12;

import java.util.Arrays;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ChooseFilesTest {

    /**
     * Each test sets this before select, which reads it to reach the plugin manager and the
     * started activity.
     */
    private BaseE12 activity;

    /** Runs select with the given type; answers the picker's inner intent and the request that started it. */
    private IntentForResult select(String type) throws Exception {
        PluginManager plugins = Cordova.webView(activity).getPluginManager();
        // exec takes the service, the action, the callback id "pick" and the arguments as a JSON
        // array string. The callback id comes back in the sent JavaScript, which is why the
        // asserts look for "S01 pick".
        plugins.exec("ChooseFiles", "select", "pick", new JSONArray(Arrays.asList(type)).toString());
        // The plugin starts its picker for a result, and receiveResult later matches the answer to
        // this request by the recorded intent.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent inner(IntentForResult request) {
        // The chooser wraps the real picker intent in EXTRA_INTENT, so the MIME type and the
        // multi-select flag are read from the inner intent, not from the chooser.
        return request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void pickedImagesComeBackAsPaths() throws Exception {
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        // The bridge is opened before any exec because both tests read the plugin's answers from
        // what it sends.
        Cordova.openBridge(activity);

        IntentForResult request = select("image");
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        assertEquals("image/*", inner(request).getType());
        assertTrue(inner(request).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // Two files arrive as ClipData items, and the expected answer lists both paths in that
        // order as one JSON array.
        ClipData picked = ClipData.newRawUri("", Uri.parse("file:///sdcard/a.jpg"));
        picked.addItem(new ClipData.Item(Uri.parse("file:///sdcard/b.jpg")));
        Intent data = new Intent();
        data.setClipData(picked);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);

        String paths = new JSONArray(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")).toString();
        // endsWith allows other script text ahead of the callback id and payload.
        assertTrue(Cordova.sentJavascript(activity).endsWith("S01 pick " + paths));
    }

    @Test
    public void otherTypesPickAnyFileAndCancelAnswersNothing() throws Exception {
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(activity);

        IntentForResult request = select("pdf");
        assertEquals("*/*", inner(request).getType());
        // A cancelled pick sends nothing back, so the bridge output stays empty.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", Cordova.sentJavascript(activity));

        request = select("pdf");
        // A single file can arrive through getData instead of ClipData, and its path still comes
        // back as a one-element array. The slashes are escaped as JSONArray.toString writes them,
        // the same way the expected paths are built above.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/c.pdf")));
        assertTrue(Cordova.sentJavascript(activity).endsWith("S01 pick [\"\\/sdcard\\/c.pdf\"]"));
    }
}
