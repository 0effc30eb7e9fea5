/*
 * Checks the PrivateInfo plugin's "getPrivateInfo" action, which answers with data read from the
 * app's assets. It also checks the error answer when that asset cannot be read. NoAssets acts as
 * an activity whose assets lack the file.
 */
package com.renvovia.plugins.privateInfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.Cordova;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivateInfoTest {

    @Test
    public void answersTheAssetsJson() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        PluginResult result = Cordova.exec(activity, "PrivateInfo", "getPrivateInfo", new JSONArray());

        // The answer nests JSON inside strings twice: DETAILS holds a JSON array as text, and that
        // array's first element is itself a JSON object as text.
        JSONObject details = new JSONObject(new JSONArray(new JSONObject(result.getStrMessage()).getString("DETAILS")).getString(0));
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("100000", details.getString("max_distance"));
    }

    /** An activity whose package has no assets. */
    public static class NoAssets extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system's asset manager carries only framework assets, so the app's file is not
            // there.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void missingAssetAnswersReadError() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        PrivateInfo plugin = new PrivateInfo();
        // A second PrivateInfo instance is registered under its own name, so its cordova interface
        // can be replaced without touching the registered plugin.
        Cordova.webView(activity).getPluginManager().addService(new PluginEntry("NoAssetsInfo", plugin));
        // Replacing cordova after registration makes this plugin reach its assets through
        // NoAssets.
        plugin.cordova = new CordovaInterfaceImpl(Robolectric.buildActivity(NoAssets.class).get());

        PluginResult result = Cordova.exec(activity, "NoAssetsInfo", "getPrivateInfo", new JSONArray());

        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Exception while reading data", result.getStrMessage());
    }
}
