/*
 * Builds the home-screen widget and keeps its list in step with stored data. For each widget id,
 * onUpdate wires a tap on widgitDistanceLimiter to start SettingOverLayService, the refresh button
 * to a broadcast, and the list to MyWidgetRemoteViewsService, whose factory supplies the rows. It
 * also sets a row-click template that opens BaseE12. sendRefreshBroadcast sends an update action
 * straight to this provider. onReceive then tells the host that the list data changed, which makes
 * the factory reload its rows.
 */
package ibase.android.visionassistant.AppWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.R;

public class CollectionAppWidgetProvider extends AppWidgetProvider
{
    public static final String EXTRA_LABEL = "widget_list_clicks";
    public static final String BUTTON_LABEL = "Widget_button_click";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetid : appWidgetIds) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.collection_widget);
            PendingIntent pendingIntent = PendingIntent.getService(context,0,new Intent(context, SettingOverLayService.class),
                    1);
            remoteView.setOnClickPendingIntent(R.id.widgitDistanceLimiter,pendingIntent);
            Intent WidgetService = new Intent();
            WidgetService.setAction("android.custom.refresh.widget");

            PendingIntent widgetActionPI = null;
            // From Android O on, manifest receivers no longer get implicit broadcasts, so newer
            // versions name WidgetRefreshBroadcast directly. Older ones send the custom action
            // string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                widgetActionPI = PendingIntent.getBroadcast(context, 1001, new Intent(context, WidgetRefreshBroadcast.class), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                widgetActionPI = PendingIntent.getBroadcast(context, 1001, WidgetService, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            remoteView.setOnClickPendingIntent(R.id.refresh, widgetActionPI);
            Intent intent = new Intent(context, MyWidgetRemoteViewsService.class);
            remoteView.setRemoteAdapter(R.id.widgetListView, intent);

            // Set the Activity to start BaseE12
            Intent widgetClickIntent = new Intent(context, BaseE12.class);
            widgetClickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent widgetClickPIntent = PendingIntent.getActivity(context, 0,
                    widgetClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);



            // The views go to the host once before the row template is set and again after it, so
            // the last update the host receives carries the template.
            appWidgetManager.updateAppWidget(widgetid,remoteView);
            // Set the PendingIntent template for the collection
            remoteView.setPendingIntentTemplate(R.id.widgetListView, widgetClickPIntent);
            appWidgetManager.updateAppWidget(widgetid,remoteView);
        }
    }

    /**
     * The intent has no widget-id extras, so AppWidgetProvider's own handling calls onUpdate only
     * when ids are present and skips it here. This path only refreshes the list data.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, CollectionAppWidgetProvider.class));
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Action", ":" + intent.getAction());
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(new ComponentName(context, CollectionAppWidgetProvider.class)), R.id.widgetListView);
        }
        // This runs after the notify call, so broadcasts that the system sends with widget ids
        // still reach onUpdate.
        super.onReceive(context, intent);
    }
}
