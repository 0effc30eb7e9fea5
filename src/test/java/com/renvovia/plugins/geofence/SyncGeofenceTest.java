/*
 * Checks how the SyncGeofence plugin keeps the "widgetlist" preference. A one-item sync merges by
 * geofence id, a sync of several items replaces the list, delete removes by id, and an unknown
 * action fails. item encodes each fence as JSON text inside "XMLData", and rows reads the stored
 * list back as "id:message" pairs. start makes the plugin's AsyncTasks run on the calling thread,
 * so each exec returns after the store is written. The last test swaps in a real background thread
 * to check two overlapping calls.
 */
package com.renvovia.plugins.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.BaseE12;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.apache.cordova.CallbackContext;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SyncGeofenceTest {

    private BaseE12 activity;

    @Before
    public void start() {
        // Runs every AsyncTask inline, so results and stored rows are ready as soon as exec
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(BaseE12.class).setup().get();
    }

    /** One geofence as the web app sends it: the fence as JSON text in XMLData, the message beside it. */
    private static JSONObject item(String id, String message) throws Exception {
        // All values are strings, as the web app sends them; the action is an XML fragment whose
        // BUTTON_NAME becomes a key of the stored row's data.
        JSONObject fence = new JSONObject().put("latitude", "12.97").put("longitude", "77.59").put("radius", "100")
                .put("GEOFENCE_REQUEST_ID", id).put("message", message).put("imgURL", "")
                .put("start_time", "09:30:00").put("end_time", "")
                .put("actions", new JSONArray().put("<A><BUTTON_NAME>Open</BUTTON_NAME></A>"));
        return new JSONObject().put("XMLData", fence.toString()).put("message", message);
    }

    private String exec(String action, JSONArray args) throws Exception {
        // getStrMessage returns the reply text, such as "success".
        return Cordova.exec(activity, "SyncGeofence", action, args).getStrMessage();
    }

    /** The stored widget rows as "id:message", in order. */
    private String rows() throws Exception {
        // The empty default makes new JSONArray throw if nothing has been stored yet, so rows is
        // only called after a sync.
        JSONArray list = new JSONArray(activity.getSharedPreferences("widgetdata", Context.MODE_PRIVATE).getString("widgetlist", ""));
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            rows.append(list.getJSONObject(i).getString("geofence_id")).append(':')
                    .append(list.getJSONObject(i).getString("message")).append(' ');
        }
        // Trimming drops the trailing space, and an empty list gives "".
        return rows.toString().trim();
    }

    @Test
    public void syncMergesOneByIdReplacesOnSeveralAndDeletes() throws Exception {
        assertEquals("success", exec("syncgeofence", new JSONArray().put(item("1", "First")).put(item("2", "Second"))));
        assertEquals("1:First 2:Second", rows());

        // A single item with a known id replaces that row in place, and one with a new id is
        // appended at the end.
        exec("syncgeofence", new JSONArray().put(item("2", "Moved")));
        exec("syncgeofence", new JSONArray().put(item("3", "Third")));
        assertEquals("1:First 2:Moved 3:Third", rows());

        // A single item that cannot be parsed keeps the stored rows.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), Cordova.exec(activity, "SyncGeofence", "syncgeofence",
                new JSONArray().put(new JSONObject().put("XMLData", "{}"))).getStatus());
        assertEquals("1:First 2:Moved 3:Third", rows());

        // A merged item's actions replace the stored ones.
        JSONObject fence = new JSONObject(item("3", "Third").getString("XMLData"))
                .put("actions", new JSONArray().put("<A><BUTTON_NAME>Close</BUTTON_NAME></A>"));
        exec("syncgeofence", new JSONArray().put(new JSONObject().put("XMLData", fence.toString()).put("message", "Third")));
        // Index 2 holds id 3; its data keys show only the new button, with "Open" gone.
        assertEquals("[\"Close\"]", new JSONArray(activity.getSharedPreferences("widgetdata", Context.MODE_PRIVATE)
                .getString("widgetlist", "")).getJSONObject(2).getJSONObject("data").names().toString());

        // In a batch, the unparseable "x" item is skipped and the other two replace all stored
        // rows.
        exec("syncgeofence", new JSONArray().put(item("4", "Fourth")).put(new JSONObject().put("XMLData", "x")).put(item("5", "Fifth")));
        assertEquals("4:Fourth 5:Fifth", rows());

        // Deleting an id that is not stored, here 9, does not stop the call from answering
        // success.
        assertEquals("success", exec("deletegeofence", new JSONArray().put("4").put("9")));
        assertEquals("5:Fifth", rows());
    }

    @Test
    public void firstSingleSyncIsStoredAndUnknownActionFails() throws Exception {
        SharedPreferanceManagement manager = new SharedPreferanceManagement(activity);
        // These stored coordinates are 0.01 degrees of latitude from the fence at 12.97, which
        // gives the distance 1.1 checked below.
        manager.SessionStore("latMinuteLatitude", 12.98);
        manager.SessionStore("latMinuteLongitude", 77.59);
        // Under a comma-decimal locale the distance must still read back from the stored JSON as
        // the number 1.1.
        Locale.setDefault(Locale.GERMANY); // a comma as decimal separator
        exec("syncgeofence", new JSONArray().put(item("1", "First")));
        assertEquals("1:First", rows());
        assertEquals(1.1, new JSONArray(activity.getSharedPreferences("widgetdata", Context.MODE_PRIVATE)
                .getString("widgetlist", "")).getJSONObject(0).getDouble("distance"), 0);

        PluginResult unknown = Cordova.exec(activity, "SyncGeofence", "syncAll", new JSONArray());
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        assertEquals("Invalid action", unknown.getStrMessage());
    }

    @Test
    public void overlappingSyncsEachGetTheirReplyAndKeepBothItems() throws Exception {
        exec("syncgeofence", new JSONArray().put(item("1", "First")));
        // From here on, tasks run one after another on a background thread, and their replies
        // reach the callbacks only when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        List<String> replies = new ArrayList<>();
        SyncGeofence plugin = (SyncGeofence) Cordova.webView(activity).getPluginManager().getPlugin("SyncGeofence");
        for (String id : new String[]{"2", "3"}) {
            // Each callback records its id together with the message, so the check below shows
            // which call got which reply.
            plugin.execute("syncgeofence", new JSONArray().put(item(id, "Item" + id)), new CallbackContext(id, Cordova.webView(activity)) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    replies.add(getCallbackId() + result.getStrMessage());
                }
            });
        }
        // Idles the main looper so finished tasks can deliver their replies, and gives up after
        // 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && replies.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[2success, 3success]", replies.toString());
        // Both items are kept, which shows the second merge worked on the list the first one had
        // written.
        assertEquals("1:First 2:Item2 3:Item3", rows());
    }
}
