/*
 * Checks that GpsService passes location updates to BaseE12, which recomputes the distance of the
 * stored widget rows. It also checks that updates arriving after the service is destroyed change
 * nothing.
 */
package com.renvovia.plugins.gpstracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import ibase.android.visionassistant.AppWidget.WidgetListDataModel;
import ibase.android.visionassistant.AppWidget.Widgets;
import ibase.android.visionassistant.BaseE12;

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
        WidgetListDataModel row = Widgets.row("North", "00:00", "00:00");
        // The row sits 0.01 degrees of latitude north of the first update, which the row records
        // as distance 1.1.
        row.setLocation(12.98, 77.59);
        Widgets.store(context, row);
        // The activity is set up before tracking starts, so it is in place to update the rows.
        Robolectric.buildActivity(BaseE12.class).setup();

        ServiceController<GpsService> tracking = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
        Widgets.fix(context, 12.97, 77.59);
        assertEquals(1.1, Widgets.stored(context).get(0).getDistance(), 0);

        tracking.destroy();
        // This location is far from the first one, so an unchanged 1.1 shows no update was made
        // after destroy.
        Widgets.fix(context, 13.07, 77.59);
        assertEquals(1.1, Widgets.stored(context).get(0).getDistance(), 0);
    }
}
