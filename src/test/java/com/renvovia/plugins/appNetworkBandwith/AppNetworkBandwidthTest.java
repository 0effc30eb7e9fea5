package com.renvovia.plugins.appNetworkBandwith;

import static org.junit.Assert.assertEquals;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;
import server.Await;

@RunWith(RobolectricTestRunner.class)
public class AppNetworkBandwidthTest {

    /**
     * The connection-class sampler reads the kernel's per-app traffic file, which this machine
     * (like Android 9 and later) lacks, so no rate is measured: the downloads repeat until the 5 s
     * timer answers the fallback.
     */
    @Test
    public void checkBandwidthDownloadsTestImageFromPrivateInfoServer() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        AppServer server = AppServer.start(8585);
        try {
            PluginResult answer = Await.result(activity, "AppNetworkBandwidth", "checkBandwidth", new JSONArray());
            assertEquals(PluginResult.Status.OK.ordinal(), answer.getStatus());
            assertEquals("[\"POOR\",\"0.0\"]", answer.getMessage());
        } finally {
            server.stop();
        }
    }

    @Test
    public void checkBandwidthWithServerDownAnswersError() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        PluginResult answer = Await.result(activity, "AppNetworkBandwidth", "checkBandwidth", new JSONArray());
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.getStatus());
        assertEquals("\"Failed to get Bandwidth\"", answer.getMessage());
    }
}
