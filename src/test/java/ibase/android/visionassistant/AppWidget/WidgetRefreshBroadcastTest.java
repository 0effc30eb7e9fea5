package ibase.android.visionassistant.AppWidget;

import static ibase.android.visionassistant.AppWidget.WidgetRows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.baseutils.AppStaticVariables;

import ibase.android.visionassistant.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetRefreshBroadcastTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(context);

    @Before
    public void freshProcess() {
        AppStaticVariables.blockSyncing = true;
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void refreshButtonRecomputesRowsFromOneFixWhileGpsServiceRuns() throws Exception {
        WidgetListDataModel here = row("Here", "23:59", "00:00");
        here.setLocation(12.97, 77.59);
        WidgetListDataModel north = row("North", "00:00", "00:00");
        north.setLocation(12.98, 77.59);
        WidgetListDataModel further = row("Further", "00:00", "00:00");
        further.setLocation(13.07, 77.59);
        WidgetRows.store(context, here, north, further);
        ActivityManager.RunningServiceInfo gps = new ActivityManager.RunningServiceInfo();
        gps.service = new ComponentName(context, GpsService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(gps));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        View widget = widgets.getViewFor(widgets.createWidget(CollectionAppWidgetProvider.class, R.layout.collection_widget));
        long minutesToStart = minutesUntil("23:59");

        widget.findViewById(R.id.refresh).performClick();
        fix(12.97, 77.59);
        List<WidgetListDataModel> rows = WidgetRows.stored(context);
        assertEquals(0.0, rows.get(0).getDistance(), 0);
        assertEquals(1.1, rows.get(1).getDistance(), 0);
        assertEquals(11.1, rows.get(2).getDistance(), 0);
        long diff = rows.get(0).getTimediff();
        assertTrue(diff <= minutesToStart * 60000 && diff >= (minutesToStart - 1) * 60000);
        assertTrue(rows.get(1).getTimediff() >= 0 && rows.get(1).getTimediff() < 30000000);
        assertEquals("Syncing finished", ShadowToast.getTextOfLatestToast());
        Intent update = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(CollectionAppWidgetProvider.class.getName(), update.getComponent().getClassName());

        // A second refresh within 5 s is dropped; after them the next one syncs again.
        widget.findViewById(R.id.refresh).performClick();
        fix(12.98, 77.59);
        assertEquals(0.0, WidgetRows.stored(context).get(0).getDistance(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        widget.findViewById(R.id.refresh).performClick();
        fix(12.98, 77.59);
        assertEquals(1.1, WidgetRows.stored(context).get(0).getDistance(), 0);
    }

    @Test
    public void withoutGpsServiceSavedIdsStartOrStopItAndGpsOffOpensSettings() {
        SharedPreferanceManagement saved = new SharedPreferanceManagement(context);
        saved.SessionStore("userIdGps", "u1");
        saved.SessionStore("connectionIdGps", "c1");
        saved.SessionStore("isOnGPServiceGps", "true");
        refresh();
        assertEquals(GpsService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertEquals("u1", context.getSharedPreferences("GpsService", 0).getString("userId", null));

        saved.SessionStore("isOnGPServiceGps", "false");
        refresh();
        assertEquals(GpsService.class.getName(), app.getNextStoppedService().getComponent().getClassName());

        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        refresh();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());
    }

    private void refresh() {
        context.sendBroadcast(new Intent(context, WidgetRefreshBroadcast.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Answers the pending location request with a GPS fix at the given place. */
    private void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long minutesUntil(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return (format.parse(time).getTime() - format.parse(format.format(new Date())).getTime()) / 60000;
    }
}
