/*
 * Test helpers that store and read widget rows the way the app keeps them, as one Gson JSON list
 * under widgetlist in the widgetdata preferences. They also make ActivityManager report GpsService
 * as running, and feed the app a GPS location after advancing the main looper's clock.
 */
package ibase.android.visionassistant.AppWidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvovia.plugins.gpstracking.GpsService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Widget rows stored and read back as the app keeps them (Gson under widgetdata/widgetlist), and GPS fixes. */
public class Widgets {

    /** A row with its times, and one action per label (its value "<label>-xml"). */
    public static WidgetListDataModel row(String message, String start, String end, String... actions) {
        WidgetListDataModel row = new WidgetListDataModel();
        row.setMessage(message);
        row.setTime(start, end);
        for (String action : actions) row.setActionData(action, action + "-xml");
        // The action count is set apart from the loop, so a row built with no actions gets size 0.
        row.setActionSize(actions.length);
        return row;
    }

    public static void store(Context context, WidgetListDataModel... rows) {
        // commit writes synchronously, so a read straight after sees the new list.
        context.getSharedPreferences("widgetdata", Context.MODE_PRIVATE).edit()
                .putString("widgetlist", new Gson().toJson(Arrays.asList(rows))).commit();
    }

    public static List<WidgetListDataModel> stored(Context context) {
        String json = context.getSharedPreferences("widgetdata", Context.MODE_PRIVATE).getString("widgetlist", "");
        return new Gson().fromJson(json, new TypeToken<List<WidgetListDataModel>>() {}.getType());
    }

    public static void gpsServiceRunning(Context context) {
        ActivityManager.RunningServiceInfo gps = new ActivityManager.RunningServiceInfo();
        gps.service = new ComponentName(context, GpsService.class);
        // Code that looks up running services will find GpsService, the only one listed.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(gps));
    }

    /** 10 s on (what is pending runs), a GPS fix at the given place, and what it causes. */
    public static void fix(Context context, double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with elapsed realtime as it stands after the 10 s idle, so the location is fresh
        // when delivered.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs what the location listeners posted to the main thread, so the results are stored by
        // the time the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
