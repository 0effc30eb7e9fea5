package com.renvovia.plugins.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import ibase.android.visionassistant.AppWidget.WidgetListDataModel;
import ibase.android.visionassistant.AppWidget.WidgetRows;
import ibase.android.visionassistant.BaseE12;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GpsServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void trackingFixesReachBaseE12WhichUpdatesWidgetRowsUntilStopped() {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WidgetListDataModel row = WidgetRows.row("North", "00:00", "00:00");
        row.setLocation(12.98, 77.59);
        WidgetRows.store(context, row);
        Robolectric.buildActivity(BaseE12.class).setup();

        ServiceController<GpsService> tracking = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        fix(12.97, 77.59);
        assertEquals(1.1, WidgetRows.stored(context).get(0).getDistance(), 0);

        tracking.destroy();
        fix(13.07, 77.59);
        assertEquals(1.1, WidgetRows.stored(context).get(0).getDistance(), 0);
    }

    /** A GPS fix at the given place, the service's 10 s after the one before. */
    private void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
