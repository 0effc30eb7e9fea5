/*
 * Exercises the geofence path of BaseE12 under Robolectric. A notification payload handed to
 * BaseE12 on resume becomes a widget row, a stored payload under geo_data and a stored position
 * under Geofence_data, and the fence is registered. A simulated GPS location inside it broadcasts
 * to GeofenceTransitionsReceiver, which posts a notification whose buttons and body reopen BaseE12
 * with XML for the web app. GeofenceRegistrationService re-registers the fences in Geofence_data
 * on boot or restart, and stops itself without location permission.
 */
package ibase.android.visionassistant.Geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.R;

import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Cordova;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

    /**
     * The replace turns the single quotes into JSON double quotes. The fence is centred at 12.97,
     * 77.59 with a 100 m radius and id 17, has two action buttons, and keeps "<d/>" as the XML
     * used when the body is tapped.
     */
    static final String PAYLOAD = ("{'latitude':'12.97','longitude':'77.59','radius':'100','GEOFENCE_REQUEST_ID':'17',"
            + "'message':'Site visit','start_time':'09:30:00','end_time':'','default':'<d/>',"
            + "'actions':['<A><BUTTON_NAME>Open</BUTTON_NAME></A>','<A><BUTTON_NAME>Later</BUTTON_NAME></A>']}")
            .replace('\'', '"');

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void resetStatics() {
        // These are static fields of BaseE12, so values set in one test would otherwise carry into
        // the next.
        BaseE12.intentResume = null;
        BaseE12.isAddgeofence = false;
        BaseE12.GEOFENCE_LANDMARKS.clear();
    }

    /** The geofence job's start: BaseE12 resumes with a notification payload that holds a fence. */
    private BaseE12 startWithFence() {
        // intentResume is read when BaseE12 resumes and is cleared once handled, as checked in the
        // first test.
        BaseE12.intentResume = new Intent().putExtra("XMLData", PAYLOAD);
        return Robolectric.buildActivity(BaseE12.class).setup().get();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling runs the transition handling posted to the main thread, so broadcasts and
        // notifications exist when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    @Test
    public void payloadStoresAndRegistersFence() throws Exception {
        startWithFence();

        JSONObject row = new JSONArray(app.getSharedPreferences("widgetdata", 0).getString("widgetlist", "")).getJSONObject(0);
        assertEquals("17", row.getString("geofence_id"));
        assertEquals("Site visit", row.getString("message"));
        // The whole payload is kept under the fence id, while Geofence_data keeps only
        // "latitude,longitude" for re-registration.
        assertEquals(PAYLOAD, app.getSharedPreferences("geo_data", 0).getString("17", null));
        assertEquals("12.97,77.59", app.getSharedPreferences("Geofence_data", 0).getString("17", null));
        assertNull(BaseE12.intentResume);

        // 0.0001 degree in each direction is about 15 m from the centre, well inside the 100 m
        // radius.
        fix(12.9701, 77.5901);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(GeofenceTransitionsReceiver.class.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void enteringFencePostsNotificationWhoseActionOpensBaseE12() throws Exception {
        startWithFence();
        // 13.05 is 0.08 degree north, about 8.9 km away, so no notification appears.
        fix(13.05, 77.59);
        assertTrue(notifications().isEmpty());

        fix(12.9701, 77.5901);
        Notification notification = notifications().get(0);
        assertNotNull(notificationManager.getNotificationChannel(notification.getChannelId()));
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals("Site visit", shadowOf(notification).getContentText());
        // Each action in the payload becomes a button titled by its BUTTON_NAME element, in
        // payload order.
        assertEquals(2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title);
        assertEquals("Later", notification.actions[1].title);

        // Firing the Later button's pending intent starts BaseE12; the test then builds that
        // activity from the recorded intent.
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BaseE12.class.getName(), opened.getComponent().getClassName());

        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class, opened).create();
        // Opened before start and resume, so the JavaScript sent on resume can be read back below.
        Cordova.openBridge(controller.get());
        controller.start().postCreate(null).resume();
        String sent = Cordova.sentJavascript(controller.get());
        assertTrue(sent.contains("resumeAppGWT()"));
        // The web app receives only the tapped button's XML, and handling it clears the
        // notification.
        assertEquals("<A><BUTTON_NAME>Later</BUTTON_NAME></A>", redirected(sent).getString("XMLData"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void tappingNotificationBodyHandsDefaultPayloadToLoginRedirect() throws Exception {
        startWithFence();
        fix(12.9701, 77.5901);
        // The body's pending intent is not fired; its saved intent is used to build BaseE12
        // directly.
        Intent body = shadowOf(notifications().get(0).contentIntent).getSavedIntent();

        BaseE12 opened = Robolectric.buildActivity(BaseE12.class, body).setup().get();
        String stored = Cordova.exec(opened, "LoginRedirect", "appResumeRedirect", new JSONArray()).getStrMessage();
        assertEquals("<d/>", new JSONObject(URLDecoder.decode(stored, "UTF-8")).getString("XMLData"));
        // The stored redirect is handed out once, and a second call returns an empty string.
        assertEquals("", Cordova.exec(opened, "LoginRedirect", "appResumeRedirect", new JSONArray()).getStrMessage());
    }

    @Test
    public void gpsOffAsksForSettingsAndRegistersOnReturn() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BaseE12.intentResume = new Intent().putExtra("XMLData", PAYLOAD);
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult request;
        // Requests are taken in order and skipped until the one with REQUEST_CHECK_SETTINGS
        // appears.
        do {
            request = shadowOf(controller.get()).getNextStartedActivityForResult();
        } while (request.requestCode != controller.get().REQUEST_CHECK_SETTINGS);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // With GPS off, the fence is not yet stored for registration.
        assertNull(app.getSharedPreferences("Geofence_data", 0).getString("17", null));

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Back from settings with GPS on, the resume registers the fence, so one location inside
        // it posts exactly one notification.
        controller.pause().resume();
        fix(12.9701, 77.5901);
        assertEquals(1, notifications().size());
    }

    @Test
    public void bootReregistersStoredFences() {
        app.getSharedPreferences("Geofence_data", 0).edit().putString("17", "12.97,77.59").commit();
        app.getSharedPreferences("geo_data", 0).edit().putString("17", PAYLOAD).commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast only starts GeofenceRegistrationService; Robolectric records the
        // start, so the service is built and given a start command by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceRegistrationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(GeofenceRegistrationService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        fix(12.9701, 77.5901);
        // The text comes from the payload kept under geo_data, since Geofence_data holds only the
        // position.
        assertEquals("Site visit", shadowOf(notifications().get(0)).getContentText());
    }

    @Test
    public void entryWithoutActionsPostsNotificationWithoutButtons() throws Exception {
        BaseE12.intentResume = new Intent().putExtra("XMLData", new JSONObject(PAYLOAD).put("actions", new JSONArray()).toString());
        Robolectric.buildActivity(BaseE12.class).setup();
        fix(12.9701, 77.5901);
        Notification notification = notifications().get(0);
        assertEquals("Site visit", shadowOf(notification).getContentText());
        // With no buttons the actions array stays null rather than empty.
        assertNull(notification.actions);
    }

    @Test
    public void restartRegistersOnlyTheFencesStillStored() {
        SharedPreferences fences = app.getSharedPreferences("Geofence_data", 0);
        // Fence 18 sits 0.08 degree north of fence 17, far outside its 100 m radius.
        fences.edit().putString("17", "12.97,77.59").putString("18", "13.05,77.59").commit();
        ServiceController<GeofenceRegistrationService> service = Robolectric.buildService(GeofenceRegistrationService.class,
                new Intent(app, GeofenceRegistrationService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        fences.edit().remove("18").commit();
        // A second start command after 18 was removed registers again from what is stored now.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        fix(13.0501, 77.5901);
        // Near the removed fence nothing is broadcast, so fence 18 was dropped on restart.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        fix(12.9701, 77.5901);
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void registrationWithoutPermissionStopsAndRegistersNothing() {
        // Without fine location the service registers nothing and stops itself.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("Geofence_data", 0).edit().putString("17", "12.97,77.59").commit();

        GeofenceRegistrationService service = Robolectric.buildService(GeofenceRegistrationService.class,
                new Intent(app, GeofenceRegistrationService.class)).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        fix(12.9701, 77.5901);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void entryWhileAddingStoresArrivalTimeOnlyUntilDeleted() throws Exception {
        BaseE12 activity = startWithFence();
        // While a fence is being added, an entry records the arrival time instead of posting a
        // notification.
        BaseE12.isAddgeofence = true;
        fix(12.9701, 77.5901);
        assertTrue(notifications().isEmpty());

        String arrival = Cordova.exec(activity, "SyncGeofence", "getStartTime", new JSONArray()).getStrMessage();
        // The pattern is two, two and four digits, then hour, minutes and seconds; the time is
        // passed as the assertion message so a failure shows it.
        assertTrue(arrival, arrival.matches("\\d\\d-\\d\\d-\\d{4} \\d{1,2}:\\d\\d:\\d\\d"));
        assertEquals("success", Cordova.exec(activity, "SyncGeofence", "deleteStartTime", new JSONArray()).getStrMessage());
        assertNull(Cordova.exec(activity, "SyncGeofence", "getStartTime", new JSONArray()).getStrMessage());
    }

    /** The payload of the redirectApplicationGWT call in the JavaScript sent to the web app. */
    private static JSONObject redirected(String javascript) throws Exception {
        // Captures the double-quoted argument of redirectApplicationGWT, which holds URL-encoded
        // JSON.
        Matcher call = Pattern.compile("redirectApplicationGWT\\(\"([^\"]*)\"\\)").matcher(javascript);
        // The whole script becomes the failure message when no call is found.
        assertTrue(javascript, call.find());
        return new JSONObject(URLDecoder.decode(call.group(1), "UTF-8"));
    }
}
