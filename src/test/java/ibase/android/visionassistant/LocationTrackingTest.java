/*
 * Drives BaseE12 with simulated GPS fixes under Robolectric and checks what it writes to shared
 * preferences under the latMinute keys. It also checks that with GPS off the activity asks for
 * location settings with request code 1220, and that it keeps one location listener, which it
 * removes on stop. The three fields come from the Robolectric application. The @Before grant runs
 * before each test, so every activity built inside a test starts with fine-location permission.
 * Fixes reach the activity only through fix(), which also runs the main looper.
 */
package ibase.android.visionassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.Await;

/** BaseE12 tracks the location and stores each reverse-geocoded fix. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Reads the same preference store that BaseE12 writes into, through PickStringValue and
     * PickDoubleValue.
     */
    private final SharedPreferanceManagement stored = new SharedPreferanceManagement(app);

    @Before
    public void grantLocation() {
        // The activities are built inside the tests, after this runs, so the permission is already
        // in place when each one sets up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Builds a GPS fix with accuracy 8 and the current time and hands it to the shadow
     * LocationManager.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        // The fix carries the current wall-clock time; the test later checks the format of the
        // stored latMinuteDateTime.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Without this idle, the listener callbacks queued on the main looper would not run before
        // the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachFixIsGeocodedAndStored() throws Exception {
        Robolectric.buildActivity(BaseE12.class).setup();
        fix(12.97, 77.59);

        // Waits for the address key and only then reads the other latMinute values, so all of them
        // belong to the fix that produced the address.
        Await.until(() -> stored.PickStringValue("latMinuteAddress") != null);
        assertEquals(12.97, stored.PickDoubleValue("latMinuteLatitude"), 1e-9);
        assertEquals(77.59, stored.PickDoubleValue("latMinuteLongitude"), 1e-9);
        // The accuracy of 8 set in fix() is read back as a double.
        assertEquals(8, stored.PickDoubleValue("latMinuteAccuracy"), 1e-9);
        // The pattern is two digits, dash, two digits, dash, four digits, then an hour of one or
        // two digits with two-digit minutes and seconds.
        assertTrue(stored.PickStringValue("latMinuteDateTime").matches("\\d\\d-\\d\\d-\\d{4} \\d?\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void gpsOffAsksForLocationSettingsAndTracksOnceGranted() throws Exception {
        // GPS is switched off before setup, so the activity already finds it disabled when it
        // starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        // The activity must start the settings screen with request code 1220; receiveResult below
        // answers that same request.
        assertEquals(1220, request.requestCode);

        fix(12.97, 77.59);
        // Checked at once, without waiting: while GPS is off, the fix stores no address.
        assertNull(stored.PickStringValue("latMinuteAddress"));

        // GPS is switched back on before RESULT_OK is delivered, so it is already enabled when the
        // activity handles the result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
        // The second fix uses different coordinates, so a stored latitude of 12.98 shows that the
        // second fix was stored and not the first.
        fix(12.98, 77.6);
        Await.until(() -> stored.PickStringValue("latMinuteAddress") != null);
        assertEquals(12.98, stored.PickDoubleValue("latMinuteLatitude"), 1e-9);
    }

    @Test
    public void trackingRegistersOnceAndEndsOnStop() {
        ActivityController<BaseE12> controller = Robolectric.buildActivity(BaseE12.class).setup();
        // After setup, exactly one listener is registered.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        controller.pause().stop();
        // Pausing and stopping leaves no listener registered.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }
}
