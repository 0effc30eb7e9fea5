/*
 * Exercises BaseE12, the Cordova activity, under Robolectric: its launch page and the FirstLaunch
 * plugin, refusal of broadcast text that is neither a function name nor JSON, the mobile-data
 * check on resume, and the getCurrentLatLong broadcast that rewrites widget distances.
 */
package ibase.android.visionassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.basealert.ShownDialog;

import ibase.android.visionassistant.AppWidget.WidgetListDataModel;
import ibase.android.visionassistant.AppWidget.Widgets;

import java.util.Locale;

import org.apache.cordova.Cordova;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseE12Test {

    @Test
    public void startOpensLaunchPageAndPluginsAnswer() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        WebView webView = (WebView) Cordova.webView(activity).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // The first check reports a first launch and records it, so an identical second call
        // reports "false".
        assertEquals("true", Cordova.exec(activity, "FirstLaunch", "checkfirstlaunch", new JSONArray()).getStrMessage());
        assertEquals("false", Cordova.exec(activity, "FirstLaunch", "checkfirstlaunch", new JSONArray()).getStrMessage());
    }

    @Test
    public void broadcastTextThatIsNoFunctionNameOrJsonIsNotRun() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        Cordova.openBridge(activity);
        // "Deck done" contains a space, so it cannot be a function name.
        activity.sendBroadcast(new Intent("doneclick").putExtra("functionname", "Deck done"));
        // The function name is valid here, but the annotation data "page 3" is not JSON, so this
        // call is refused too.
        activity.sendBroadcast(new Intent("doneclick").putExtra("functionname", "deckDone")
                .putExtra("actionName", "save").putExtra("annotationData", "page 3"));
        activity.sendBroadcast(new Intent("presentationGetIndexData").putExtra("functionName", "Deck done"));
        shadowOf(Looper.getMainLooper()).idle();
        // Empty output means none of the three broadcasts reached the web app as JavaScript.
        assertEquals("", Cordova.sentJavascript(activity));
    }

    @Test
    public void dataConnectionCheckThatCannotReadMobileDataShowsDialog() {
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class).setup();
        // Setting checkDataConnection to 1 with a ready SIM makes the next resume run the data
        // check, which here cannot read the mobile data state and shows a dialog.
        new SharedPreferanceManagement(controller.get()).SessionStoreInt("checkDataConnection", 1);
        shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        controller.pause().resume();
        assertNotNull(ShownDialog.latest());
    }

    @Test
    public void locationBroadcastUpdatesWidgetDistanceInCommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the default is JVM-wide, hence the
        // restore in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            WidgetListDataModel row = Widgets.row("North", "00:00", "00:00");
            row.setLocation(12.98, 77.59);
            BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
            Widgets.store(activity, row);
            activity.sendBroadcast(new Intent("getCurrentLatLong").putExtra("latitude", 12.97).putExtra("longitude", 77.59));
            shadowOf(Looper.getMainLooper()).idle();
            // The stored row lies 0.01 degree north of the broadcast position, about 1.11 km, kept
            // as 1.1.
            assertEquals(1.1, Widgets.stored(activity).get(0).getDistance(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
