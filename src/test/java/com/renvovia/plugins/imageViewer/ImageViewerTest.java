/*
 * Checks the ImageViewer plugin's "showImage" action. Given a URI, it starts a view intent for any
 * image type and answers OK. Given no argument, it answers an error without starting anything.
 */
package com.renvovia.plugins.imageViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    @Test
    public void showImageOpensItInTheImageViewer() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        PluginResult result = Cordova.exec(activity, "ImageViewer", "showImage", new JSONArray("[\"file:///sdcard/photo.jpg\"]"));

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The URI is passed on unchanged as the intent's data.
        assertEquals("file:///sdcard/photo.jpg", viewer.getDataString());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void missingImageAnswersError() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        // Records what was queued before the call, which may be null; getting the same value
        // afterwards proves no activity was started.
        Intent before = shadowOf(activity).peekNextStartedActivity();

        // An empty argument array stands for the missing image.
        PluginResult result = Cordova.exec(activity, "ImageViewer", "showImage", new JSONArray());

        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertSame(before, shadowOf(activity).peekNextStartedActivity());
    }
}
