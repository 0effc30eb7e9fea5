/*
 * Cordova plugin that looks up the session log stored for a content id and returns it to
 * JavaScript. execute handles getLog by storing the callback, building a
 * ConstantClassCrossPlatForm from the activity and calling getLog. getLog queries that object,
 * reads column 2 of the rows and answers through the stored callback. Those fields are set on each
 * execute call, so getLog depends on execute having run first.
 */
package com.renvovia.plugins.manageAttachementsLog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valvotix.CrossHtmlVideo.ConstantClassCrossPlatForm;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ManageAttachementsLog extends CordovaPlugin {

    Cursor cursor;
    ConstantClassCrossPlatForm constantClass;
    Context mContext;
    CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("getLog")) {
            mCallbackContext = callbackContext;
            mContext = cordova.getActivity();
            constantClass = new ConstantClassCrossPlatForm(mContext);

            // getString throws JSONException when args is empty, and that exception propagates out
            // of execute.
            String contentId = args.getString(0);
            getLog(contentId);
            Log.e("ManageAttachementsLog", "Plugin " + contentId);
            return true;
        }
        return false;
    }

    public void getLog(String contentId) {
        String logDetails = "";

        // An empty id is rejected before any query is made and reported as "content_id null".
        if (!contentId.equalsIgnoreCase("")) {
            cursor = constantClass.getSessionLogsDetails(contentId);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Each row overwrites logDetails, so with several rows only the last row's
                    // third column is returned; for example, rows holding A then B return B.
                    do {
                        logDetails = cursor.getString(2);

                        Log.e("Logs", ":" + logDetails);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (!logDetails.equalsIgnoreCase("")) {
                    mCallbackContext.success(logDetails);
                } else {
                    mCallbackContext.error("no data");
                    Log.d("ManageAttachementsLog", "Plugin no data");
                }
            } else {
                // No row for this content id is reported as "no data" too.
                cursor.close();
                mCallbackContext.error("no data");
            }
        } else {
            mCallbackContext.error("content_id null");
            Log.d("ManageAttachementsLog", "content_id null");
        }
    }

}
