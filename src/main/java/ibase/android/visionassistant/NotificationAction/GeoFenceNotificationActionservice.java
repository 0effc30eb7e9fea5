/*
 * Handles a geofence notification action by turning the intent extras into URL-encoded JSON,
 * saving that under the notification id in the "url" preferences, and then opening BaseE12 with
 * the same extras.
 */
package ibase.android.visionassistant.NotificationAction;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import ibase.android.visionassistant.BaseE12;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

 public class GeoFenceNotificationActionservice extends BroadcastReceiver {
	public static final String PREFS = "url";
	SharedPreferences.Editor editor;
    Context mContext;
	int NOTIFICATION_ID;
	SharedPreferences notification;
	 @Override
	 public void onReceive(Context mContext, Intent intent) {
		 Log.e("From Broadcast", "Receiver");
		this.mContext=mContext;
		// A missing notID gives 0, so such actions share and overwrite the key "0".
		NOTIFICATION_ID=intent.getIntExtra("notID", 0);
        Bundle bundle=intent.getExtras();
        getJsondata(bundle);
	  }
	/**
	 * Suppresses the API-level warning for JSONObject.wrap, which needs API 19.
	 */
	@SuppressLint("NewApi")
	public void getJsondata(Bundle bundle){
		String encodedJsonPayload ;
		JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
            	json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException e) {
            	Log.e("Receiver","Error while creating json object");
            }
        }
        String jsonPayload = json.toString();
        // Always true, since toString returns at least "{}".
        if(jsonPayload != null && jsonPayload.length() > 0) {
        	encodedJsonPayload = URLEncoder.encode(jsonPayload);
 			try {
 				Log.e("in", "getJsondata");
 				notification =mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				editor = notification.edit();
				editor.putString(String.valueOf(NOTIFICATION_ID),encodedJsonPayload);
				editor.commit();
				Intent intent=new Intent(mContext,BaseE12.class);
				intent.putExtras(bundle);
				// NEW_TASK is required when a receiver starts an activity from a non-activity
				// context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Assigned before startActivity, so the intent is stored on BaseE12 before the
				// activity starts.
				BaseE12.intentResume=intent;
				mContext.startActivity(intent);
 			} catch (Exception e) {
 				 Log.e("visionassistant", "Exception : onResume ::"+e.getMessage());
 			}
        }
	}
 }
