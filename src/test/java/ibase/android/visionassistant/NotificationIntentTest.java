/*
 * Checks how BaseE12 passes notification payloads to the Cordova web page: the JsonObject extra of
 * the launch intent, the same extra on a new intent, and the static intentResume intent read on
 * resume. loginRedirect calls the LoginRedirect plugin's appResumeRedirect and returns its
 * message. That message is the URL-encoded payload, or "" once the payload has been consumed. The
 * test also checks that a resume with a pending intentResume clears it and removes every posted
 * notification.
 */
package ibase.android.visionassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;

import org.apache.cordova.Cordova;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationIntentTest {

    @After
    public void resetStatics() {
        // intentResume is static and outlives the activity, so it is reset after each test.
        BaseE12.intentResume = null;
    }

    private static String loginRedirect(BaseE12 activity) throws Exception {
        return Cordova.exec(activity, "LoginRedirect", "appResumeRedirect", new JSONArray()).getStrMessage();
    }

    @Test
    public void notificationPayloadsReachWebApp() throws Exception {
        String started = "{\"openTarget\":\"G\",\"XMLData\":\"<a>1 2</a>\"}";
        // Only create() runs here, so the bridge can be opened before start and resume send any
        // JavaScript.
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class,
                new Intent().putExtra("notificationId", 5).putExtra("JsonObject", started)).create();
        BaseE12 activity = controller.get();
        Cordova.openBridge(activity);
        controller.start().postCreate(null).resume();
        assertTrue(Cordova.sentJavascript(activity).contains("resumeAppGWT()"));
        assertEquals(URLEncoder.encode(started, "UTF-8"), loginRedirect(activity));
        // A second call returns "", so the payload is handed out only once.
        assertEquals("", loginRedirect(activity));

        String next = "{\"openTarget\":\"W\"}";
        // A new intent on the running activity sends both resumeAppGWT() and a redirect with the
        // encoded payload, and loginRedirect then returns that same payload.
        controller.newIntent(new Intent().putExtra("JsonObject", next));
        String sent = Cordova.sentJavascript(activity);
        assertTrue(sent.contains("resumeAppGWT()"));
        assertTrue(sent, sent.contains("redirectApplicationGWT(\"" + URLEncoder.encode(next, "UTF-8") + "\");"));
        assertEquals(URLEncoder.encode(next, "UTF-8"), loginRedirect(activity));

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This notification is posted so the test can check that the resume below clears it.
        notificationManager.notify(3, new Notification());
        controller.pause();
        // Set while the activity is paused, so the following resume picks it up.
        BaseE12.intentResume = new Intent().putExtra("openTarget", "N");
        controller.resume();
        sent = Cordova.sentJavascript(activity);
        // The openTarget extra arrives as the JSON {"openTarget":"N"}, URL-encoded.
        assertTrue(sent, sent.contains("redirectApplicationGWT(\"" + URLEncoder.encode("{\"openTarget\":\"N\"}", "UTF-8") + "\");"));
        assertNull(BaseE12.intentResume);
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }
}
