package ibase.android.visionassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.apache.cordova.Cordova;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseE12Test {

    @Test
    public void startOpensLaunchPageAndPluginsAnswer() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        WebView webView = (WebView) Cordova.webView(activity).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("true", Cordova.exec(activity, "FirstLaunch", "checkfirstlaunch", new JSONArray()).getStrMessage());
        assertEquals("false", Cordova.exec(activity, "FirstLaunch", "checkfirstlaunch", new JSONArray()).getStrMessage());
    }
}
