/*
 * Checks the path from the AutoSyncWakeUp plugin to a finished widget sync. The "startService"
 * action must answer OK and start AutoSyncService. The service then reacts to a location update by
 * broadcasting the recomputed widget rows, and stops itself afterwards. The stored row, the
 * location permission and the running-GPS mark are all set before the plugin is called, because
 * the service works from that shared application state.
 */
package com.renvovia.plugins.autoSyncWakeUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.valvotix.baseutils.AppStaticVariables;

import ibase.android.visionassistant.AppWidget.WidgetListDataModel;
import ibase.android.visionassistant.AppWidget.Widgets;
import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.autoSyncing.AutoSyncService;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoSyncWakeUpTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void startServiceRunsWidgetSyncAndReportsTheRows() throws Exception {
        AppStaticVariables.blockSyncing = true;
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WidgetListDataModel row = Widgets.row("North", "00:00", "00:00");
        // The row sits 0.01 degrees of latitude north of the location sent below, a gap the report
        // must show as distance 1.1.
        row.setLocation(12.98, 77.59);
        Widgets.store(context, row);
        Widgets.gpsServiceRunning(context);
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        PluginResult result = Cordova.exec(activity, "AutoSyncWakeUp", "startService", new JSONArray());
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(AutoSyncService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) hands the captured intent to the service as start id 1, as the system
        // would after startService.
        AutoSyncService service = Robolectric.buildService(AutoSyncService.class, start).create().startCommand(0, 1).get();
        Widgets.fix(context, 12.97, 77.59);

        Intent report = null;
        // The loop keeps the last broadcast with the report action, so a later report overrides an
        // earlier one. If none is sent, report stays null and the assertion below fails with a
        // NullPointerException.
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if ("autoSyncModelViaNotificationFilter".equals(sent.getAction())) report = sent;
        }
        assertTrue(report.getStringExtra("widgetlist").contains("\"distance\":1.1"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
