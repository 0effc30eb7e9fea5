/*
 * Restarts geofence registration after the device finishes booting by starting
 * GeofenceRegistrationService with the force-clean flag set.
 */
package ibase.android.visionassistant.Geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootReceiver","Testing>>>>>>>");
        // Any other action delivered here is logged and ignored.
        if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            GeofenceRegistrationService.startService(context, true);
        }
    }
}
