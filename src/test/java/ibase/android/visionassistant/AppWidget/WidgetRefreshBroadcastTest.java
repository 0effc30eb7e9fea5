/*
 * Checks the widget's refresh under Robolectric. With GpsService reported as running, rows stored
 * as JSON are recomputed after a click on the widget's refresh button and a simulated GPS
 * location. Without that service, WidgetRefreshBroadcast reads saved session values to start or
 * stop GpsService. With GPS disabled it opens location settings once per 5 s window.
 */
package ibase.android.visionassistant.AppWidget;

import static ibase.android.visionassistant.AppWidget.Widgets.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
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
        Widgets.store(context, here, north, further);
        Widgets.gpsServiceRunning(context);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Creates a widget instance with the collection layout and keeps its inflated view, so the
        // refresh button can be clicked as a user would.
        View widget = widgets.getViewFor(widgets.createWidget(CollectionAppWidgetProvider.class, R.layout.collection_widget));
        long minutesToStart = minutesUntil("23:59");

        widget.findViewById(R.id.refresh).performClick();
        Widgets.fix(context, 12.97, 77.59);
        List<WidgetListDataModel> rows = Widgets.stored(context);
        // One hundredth of a degree of latitude is about 1.11 km and a tenth about 11.1 km, so the
        // exact 1.1 and 11.1 show distances kept in kilometres to one decimal, nearest row first.
        assertEquals(0.0, rows.get(0).getDistance(), 0);
        assertEquals(1.1, rows.get(1).getDistance(), 0);
        assertEquals(11.1, rows.get(2).getDistance(), 0);
        long diff = rows.get(0).getTimediff();
        // Here starts at 23:59, so its difference from now in milliseconds falls within the minute
        // before minutesToStart; at 10:30:20, for example, minutesToStart is 809 and the real gap
        // of 808 min 40 s lies between 808 and 809 minutes.
        assertTrue(diff <= minutesToStart * 60000 && diff >= (minutesToStart - 1) * 60000);
        // North's difference is only bounded: not negative and under 30,000,000 ms, which is 500
        // minutes.
        assertTrue(rows.get(1).getTimediff() >= 0 && rows.get(1).getTimediff() < 30000000);
        assertEquals("Syncing finished", ShadowToast.getTextOfLatestToast());
        Intent update = app.getBroadcastIntents().get(app.getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(CollectionAppWidgetProvider.class.getName(), update.getComponent().getClassName());

        // The default locale now formats decimals with a comma, so the second pass checks that
        // stored distances still come out as numbers.
        Locale.setDefault(Locale.GERMANY); // decimal comma
        widget.findViewById(R.id.refresh).performClick(); // 10 s later
        // A location at North's position makes North the nearest row, so it moves to the front and
        // Here, 0.01 degree south, follows at 1.1 km.
        Widgets.fix(context, 12.98, 77.59);
        rows = Widgets.stored(context);
        assertEquals("North", rows.get(0).getMessage());
        assertEquals(1.1, rows.get(1).getDistance(), 0);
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
        // Sent without idling, so the refresh on the next line arrives within the same 5 s window.
        context.sendBroadcast(new Intent(context, WidgetRefreshBroadcast.class));
        refresh(); // within 5 s of the one before: dropped
        // Only the first of the two broadcasts opens location settings; the assertNull shows no
        // second activity was queued.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app.getNextStartedActivity().getAction());
        assertNull(app.getNextStartedActivity());
    }

    private void refresh() {
        context.sendBroadcast(new Intent(context, WidgetRefreshBroadcast.class));
        // Idling 5 s runs what the broadcast posted and moves the clock past the window in which a
        // repeat broadcast is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private static long minutesUntil(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Parsing HH:mm gives a time on the first day of the epoch; formatting now as HH:mm and
        // parsing it back puts the current time on that same day without seconds, so the gap
        // divided by 60000 is whole minutes, e.g. 23:59 against 10:30 gives 809.
        return (format.parse(time).getTime() - format.parse(format.format(new Date())).getTime()) / 60000;
    }
}
