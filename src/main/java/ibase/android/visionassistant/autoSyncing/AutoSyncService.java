package ibase.android.visionassistant.autoSyncing;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import ibase.android.visionassistant.AppWidget.WidgetRefreshBroadcast;
import ibase.android.visionassistant.BaseE12;

/**
 * Runs the widget sync by sending the broadcast the widget's refresh button sends, then reports
 * the recomputed widget list on "autoSyncModelViaNotificationFilter" (extra "widgetlist") once
 * the sync writes it, and stops. With no stored list there is nothing to recompute, so the empty
 * list is reported at once.
 */
public class AutoSyncService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String RESULT_ACTION = "autoSyncModelViaNotificationFilter";

    // Kept in a field: SharedPreferences holds its listeners weakly.
    private SharedPreferences widgetPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (widgetPreferences == null) {
            widgetPreferences = getSharedPreferences(BaseE12.Widget_PREFS, MODE_PRIVATE);
            widgetPreferences.registerOnSharedPreferenceChangeListener(this);
        }
        sendBroadcast(new Intent(this, WidgetRefreshBroadcast.class));
        if (widgetPreferences.getString(BaseE12.Widget_KEY, "").isEmpty()) {
            reportResult("");
        }
        return START_NOT_STICKY;
    }

    /**
     * The sync removes the list and then writes the recomputed one; the write is the result.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (BaseE12.Widget_KEY.equals(key) && sharedPreferences.contains(key)) {
            reportResult(sharedPreferences.getString(key, ""));
        }
    }

    private void reportResult(String widgetList) {
        Intent result = new Intent(RESULT_ACTION);
        result.putExtra(BaseE12.Widget_KEY, widgetList);
        sendBroadcast(result);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (widgetPreferences != null) {
            widgetPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
