/*
 * Keeps a list of geofence widget entries as Gson JSON under "widgetlist" in the "widgetdata"
 * preferences, and serves Cordova actions that sync, delete and query them. A sync parses the
 * incoming items off the main thread in BckgrndTask. It either rebuilds the whole list or merges a
 * single item into the stored one. Then, on the main thread, it saves the list, adds distance and
 * time-to-start figures from the last stored location, and refreshes the app widget. Parsing runs
 * addGeofence then parseXmldata; these share the lat/lon fields and append to
 * widgetListDataModelArrayList, the working list that both the save and the distance update read.
 * Deletion removes entries by geofence id from a freshly read copy and writes that copy back.
 */
package com.renvovia.plugins.geofence;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.AppWidget.CollectionAppWidgetProvider;
import ibase.android.visionassistant.AppWidget.WidgetListDataModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SyncGeofence extends CordovaPlugin {

    /**
     * Coordinates of the item being parsed. addGeofence sets them and parseXmldata reads them
     * right after, so the two must run in that order.
     */
    double lat, lon;
    /**
     * Working list of a sync: doInBackground clears and fills it, then onPostExecute saves it and
     * adds distances to it. The merge path replaces it with the stored list object.
     */
    List<WidgetListDataModel> widgetListDataModelArrayList = new ArrayList<>();

    private Context mcontext;

    // Held from a sync's doInBackground to the end of its onPostExecute, so syncs run one at a time.
    private final Semaphore syncing = new Semaphore(1);

    /**
     * Copy read from preferences by deleteGeoFence, edited by removeDataFromWidgets and then
     * written back whole.
     */
    ArrayList<WidgetListDataModel> widgitDataListToDelete;

    public SyncGeofence() {
    }

    CallbackContext callbackContext;

    public SyncGeofence(Context context) {
        mcontext = context;
    }

    /**
     * Every action returns true, so an unknown one also counts as handled and is answered through
     * error().
     */
    @Override
    public boolean execute(final String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Kept in a field; each BckgrndTask takes it when created, so it replies to its own call.
        this.callbackContext = callbackContext;
        switch (action) {
            case "syncgeofence":
                syncGeoFence( action,args, callbackContext);
                break;
            case "deletegeofence":
                deleteGeoFence(action,args, callbackContext);
                break;
            case "getStartTime":
                getStartTime( callbackContext);
                break;
            case "deleteStartTime":
                deleteStartTime(callbackContext);
                break;
            default:
                callbackContext.error("Invalid action");
                break;
        }
        return true;
    }

    /**
     * Clears the stored start time by writing null under its key.
     */
    private void deleteStartTime(CallbackContext callbackContext) {
        new SharedPreferanceManagement(cordova.getActivity()).SessionStore("startDateTimeGeoFence", null);
        callbackContext.success("success");
    }

    /**
     * Replies with whatever string is stored under "startDateTimeGeoFence".
     */
    private void getStartTime(CallbackContext callbackContext) {
        SharedPreferanceManagement manager = new SharedPreferanceManagement(cordova.getActivity());
        String startDateTime=manager.PickStringValue("startDateTimeGeoFence");
        callbackContext.success(startDateTime);
    }

    /**
     * Removes the ids in args one by one from a fresh copy of the stored list, then saves the
     * copy. If nothing is stored, the copy is null, the removal or save throws, and the caller
     * gets JSON_EXCEPTION instead of success.
     */
    private void deleteGeoFence(String action, JSONArray args, CallbackContext callbackContext) {
        Log.e("geo_fence", args.toString());
        widgitDataListToDelete = getWidgitDataFromSharedPreference();
        try {
            JSONArray data = new JSONArray(args.toString());
            for (int i = 0; i < data.length(); i++) {
                removeDataFromWidgets(data.getString(i));
            }
            saveListToSharedPreference(widgitDataListToDelete);
        } catch (Exception e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            return;
        }
        callbackContext.success("success");
    }

    /**
     * Matches ids ignoring case and removes only the first matching entry. An id with no match
     * changes nothing.
     */
    private void removeDataFromWidgets(String s) {
        for (int i = 0; i < widgitDataListToDelete.size(); i++) {
            if (s.equalsIgnoreCase(widgitDataListToDelete.get(i).getGeofence_id())) {
                widgitDataListToDelete.remove(i);
                break;
            }
        }
    }

    /**
     * Returns at once; the task's onPostExecute sends the reply later. Only copying args into a
     * new JSONArray can fail here.
     */
    private void syncGeoFence(String action, JSONArray args, CallbackContext callbackContext) {
        Log.e("geo_fence", args.toString());
        try {
            JSONArray data = new JSONArray(args.toString());
            BckgrndTask geoTaskRequest = new BckgrndTask(data);
            geoTaskRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /**
     * Runs on the main thread right after a save. It needs a stored location: if either stored
     * coordinate is exactly 0, nothing is changed or saved again, and the list saved just before
     * keeps its old distances.
     */
    private void updateWidgetDataWithLocation() {
        try {
            SharedPreferences pref = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
            Log.e("Wiget", ":Gets Updated");
            String widgetlist = pref.getString("widgetlist", "");
            SharedPreferanceManagement manager = new SharedPreferanceManagement(cordova.getActivity());
            double lat = manager.PickDoubleValue("latMinuteLatitude");
            double lon = manager.PickDoubleValue("latMinuteLongitude");
            if (lat != 0 && lon != 0) {
                LatLng latlng = new LatLng(lat, lon);
                for (int i = 0; i < widgetListDataModelArrayList.size(); i++) {
                    try {
                        double dis = SphericalUtil.computeDistanceBetween(latlng, new LatLng(widgetListDataModelArrayList.get(i).getLatitude(), widgetListDataModelArrayList.get(i).getLongitude()));
                        // Great-circle distance in metres is turned into kilometres and rounded to
                        // one decimal, e.g. 12345 m gives 12.345, then "12.3", then 12.3. English
                        // symbols keep '.' as the decimal sign so parseDouble can read the text
                        // back.
                        dis = dis / 1000;
                        DecimalFormat df = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.ENGLISH));
                        double distance = Double.parseDouble(df.format(dis));
                        Log.e("Distance", widgetListDataModelArrayList.get(i).getMessage() + ": " + distance);
                        Calendar cal = Calendar.getInstance();
                        Date currentLocalTime = cal.getTime();
                        DateFormat date = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        String localTime = date.format(currentLocalTime);
                        // The current time is formatted to HH:mm and parsed back so both times
                        // fall on the same base day. The diff is start minus now in ms, e.g. a
                        // start of "14:30" at 13:00 gives 5,400,000.
                        Date currentTime = date.parse(localTime);
                        Date widget_start_time = date.parse(widgetListDataModelArrayList.get(i).getStartTime());
                        long millse = widget_start_time.getTime() - currentTime.getTime();
                        int Hours = (int) millse / (60 * 60 * 1000);
                        if (millse < 0) {
                            Random rand = new Random();
                            millse = rand.nextInt(30000000);
                        }
                        Log.e("timeDiff", "long :" + millse + " hrs:" + Hours);
                        widgetListDataModelArrayList.get(i).setTimediff(millse);
                        widgetListDataModelArrayList.get(i).setDistance(distance);
                    } catch (Exception ec) {
                        Log.e("DateException", ":" + ec.getMessage());
                    }
                }

                try {
                    SharedPreferences pref1 = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref1.edit();
                    Gson gson = new Gson();
                    String json = gson.toJson(widgetListDataModelArrayList);
                    // The remove is committed on its own before the new value is put and
                    // committed; both commits write synchronously.
                    editor.remove("widgetlist").commit();
                    editor.putString("widgetlist", json);
                    editor.commit();

                    // Tells the widget provider to reload so it shows the values just written.
                    CollectionAppWidgetProvider.sendRefreshBroadcast(cordova.getActivity());
                } catch (Exception e) {
                    Log.e("Exception", ":" + e.toString());
                }
            }

        } catch (Exception e) {
            Log.e("Exception While", ":" + e.toString());
        }
    }


    /**
     * Expects "XMLData" to hold a JSON string. Items without a "latitude" key are skipped, and an
     * item that has one must also have "longitude". A number that fails to parse is not caught
     * here and goes up to the caller.
     */
    public void addGeofence(Bundle bundle) {
        String xmlData = bundle.getString("XMLData");
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(xmlData);
            if (jObj.has("latitude")) {
                lat = Double.parseDouble(jObj.getString("latitude"));
                lon = Double.parseDouble(jObj.getString("longitude"));
                parseXmldata(xmlData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one widget entry from the item's JSON and takes its location from the lat/lon fields.
     * The entry is appended to the working list only if every required key reads; any exception
     * drops the whole item.
     */
    private void parseXmldata(String xmlData) {
        try {
            WidgetListDataModel widgetListDataModel = new WidgetListDataModel();
            JSONObject jObj = new JSONObject(xmlData);
            String message = jObj.getString("message");
            String geoFenceRequestId = jObj.getString("GEOFENCE_REQUEST_ID");
            String imgUrl = jObj.getString("imgURL");
            String startTime = jObj.getString("start_time");
            // Times lose their last ":" part, e.g. "09:30:00" becomes "09:30", and an empty time
            // becomes "00:00".
            if (!startTime.equalsIgnoreCase(""))
                startTime = jObj.getString("start_time").substring(0, jObj.getString("start_time").lastIndexOf(":"));
            else
                startTime = "00:00";

            String endTime = jObj.getString("end_time");
            if (!endTime.equalsIgnoreCase(""))
                endTime = jObj.getString("end_time").substring(0, jObj.getString("end_time").lastIndexOf(":"));
            else
                endTime = "00:00";

            Log.d("MyTag", "parseXmldata: " + imgUrl);
            widgetListDataModel.setImgUrl(imgUrl);

            widgetListDataModel.setMessage(message);
            widgetListDataModel.setGeofence_id(geoFenceRequestId);
            widgetListDataModel.setTime(startTime, endTime);
            widgetListDataModel.setLocation(lat, lon);

            String actionsData = jObj.getString("actions");
            JSONArray actionsArray = new JSONArray(actionsData);

            // The size counts every action, including any whose XML fails to parse and so adds no
            // action data.
            widgetListDataModel.setActionSize(actionsArray.length());

            // Each element of "actions" is an XML string; its BUTTON_NAME label is stored together
            // with the raw XML.
            for (int i = 0; i < actionsArray.length(); i++) {
                String actionXml = actionsArray.getString(i);
                if (actionXml != null) {
                    InputStream stringInputStream = new ByteArrayInputStream(actionXml.getBytes(Charset.forName("UTF-8")));
                    //get xml pull parser here
                    try {
                        XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                        xpp.setInput(stringInputStream, null);
                        String buttonName = parseXMLAndStoreIt(xpp);
                        widgetListDataModel.setActionData(buttonName, actionXml);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }
                }
            }

            widgetListDataModelArrayList.add(widgetListDataModel);
        } catch (Exception e) {
            Log.e("Exception Xmldata", ":" + e.getMessage());
        }
    }

    /**
     * Walks the parser to the end and returns the text seen before the last BUTTON_NAME close tag.
     * It returns null if there is no such tag, or whatever was found before a parse error. Only
     * the latest text node is kept, so "<BUTTON_NAME>Open</BUTTON_NAME>" gives "Open", and an
     * empty BUTTON_NAME element takes whatever text came before it.
     */
    public String parseXMLAndStoreIt(XmlPullParser myParser) {
        String buttonName = null;
        // text of the most recent text node; taken as the label when a BUTTON_NAME tag closes
        String text = null;
        int event;
        try {
            event = myParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but the code only switches on it at END_TAG,
                // where it holds the tag name.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        switch (name) {
                            case "BUTTON_NAME":
                                Log.e("BUTTON_NAME", "button_label= " + text);
                                buttonName = text;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buttonName;
    }

    /**
     * Runs the parse and merge on the thread pool. The shared semaphore keeps a second sync away
     * from the working list until this one has replied.
     */
    private class BckgrndTask extends AsyncTask<Void, Void, Void> {

        public JSONArray geoSyncdata;
        final CallbackContext callbackContext = SyncGeofence.this.callbackContext;
        /**
         * Set when parsing throws; onPostExecute then sends JSON_EXCEPTION and skips saving.
         */
        boolean failed;

        public BckgrndTask(JSONArray data) {
            geoSyncdata = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            syncing.acquireUninterruptibly();
            widgetListDataModelArrayList.clear();
            ArrayList<WidgetListDataModel> widgitDataListStored = getWidgitDataFromSharedPreference();
            Log.e("Json Length", ":" + geoSyncdata.length());
            try {
                // An empty store, or a batch with other than exactly one item, rebuilds the list
                // from the batch alone, so stored entries missing from the batch are dropped when
                // saved. An empty batch saves an empty list.
                if (widgitDataListStored == null || widgitDataListStored.size() == 0) {
                    retriveDataFromJson(geoSyncdata);
                    return null;
                } else {
                    // Exactly one item with a non-empty store is merged: an entry with the same id
                    // (ignoring case) is updated in place, otherwise a new entry is appended.
                    if (geoSyncdata.length() == 1) {
                        JSONObject jObj = new JSONObject(geoSyncdata.getString(0));
                        String xmlData = jObj.getString("XMLData");
                        JSONObject jObj1 = new JSONObject(xmlData);
                        String geoFenceRequestId = jObj1.getString("GEOFENCE_REQUEST_ID");
                        Double latitude = Double.parseDouble(jObj1.getString("latitude"));
                        Double longitude = Double.parseDouble(jObj1.getString("longitude"));
                        Float radius = Float.parseFloat(jObj1.getString("radius"));
                        // The message here is read from the outer item, whereas parseXmldata reads
                        // it from the XMLData object.
                        String message = jObj.getString("message");
                        String startTime = jObj1.getString("start_time");
                        if (!startTime.equalsIgnoreCase(""))
                            startTime = jObj1.getString("start_time").substring(0, jObj1.getString("start_time").lastIndexOf(":"));
                        else
                            startTime = "00:00";

                        String endTime = jObj1.getString("end_time");
                        if (!endTime.equalsIgnoreCase(""))
                            endTime = jObj1.getString("end_time").substring(0, jObj1.getString("end_time").lastIndexOf(":"));
                        else
                            endTime = "00:00";

                        // Names and raw XML are kept in parallel lists so index k pairs a label
                        // with its XML. actionSize still counts actions whose XML failed to parse.
                        List<String> buttonsNames = new ArrayList<>();
                        List<String> buttonJsonData = new ArrayList<>();
                        String actionsData = jObj1.getString("actions");
                        JSONArray actionsArray = new JSONArray(actionsData);
                        int actionSize = actionsArray.length();
                        for (int i = 0; i < actionsArray.length(); i++) {
                            String actionXml = actionsArray.getString(i);
                            if (actionXml != null) {
                                InputStream stringInputStream = new ByteArrayInputStream(actionXml.getBytes(Charset.forName("UTF-8")));
                                //get xml pull parser here
                                try {
                                    XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                                    xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                                    xpp.setInput(stringInputStream, null);
                                    String buttonName = parseXMLAndStoreIt(xpp);
                                    buttonsNames.add(buttonName);
                                    buttonJsonData.add(actionXml);
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        Boolean isMatchFound = false;
                        for (int i = 0; i < widgitDataListStored.size(); i++) {
                            Log.e("Coming:", "" + geoFenceRequestId);
                            Log.e("Stored:", "" + widgitDataListStored.get(i).getGeofence_id());
                            if (widgitDataListStored.get(i).getGeofence_id().equalsIgnoreCase(geoFenceRequestId)) {
                                widgitDataListStored.get(i).setLocation(latitude, longitude);
                                widgitDataListStored.get(i).setMessage(message);
                                widgitDataListStored.get(i).setActionSize(actionSize);
                                // Old actions are cleared before the new ones are added, so the
                                // entry ends up with exactly this item's actions. The stored image
                                // URL is left unchanged.
                                widgitDataListStored.get(i).getActionData().clear();
                                for (int k = 0; k < buttonsNames.size(); k++) {
                                    widgitDataListStored.get(i).setActionData(buttonsNames.get(k),buttonJsonData.get(k));
                                }
                                widgitDataListStored.get(i).setTime(startTime, endTime);
                                isMatchFound = true;
                                Log.e("Matched:", "" + geoFenceRequestId);
                                Log.e("Matched:", "" + widgitDataListStored.get(i).getGeofence_id());
                                break;
                            }
                        }
                        if (isMatchFound == false) {
                            WidgetListDataModel wiget = new WidgetListDataModel();
                            wiget.setGeofence_id(geoFenceRequestId);
                            wiget.setLocation(latitude, longitude);
                            wiget.setMessage(message);
                            wiget.setActionSize(actionSize);
                            wiget.setTime(startTime, endTime);
                            // Only a new entry gets an image URL; optString gives null when the
                            // key is missing.
                            wiget.setImgUrl(jObj1.optString("imgURL", null));
                            for (int k = 0; k < buttonsNames.size(); k++) {
                                wiget.setActionData(buttonsNames.get(k),buttonJsonData.get(k));
                            }
                            widgitDataListStored.add(wiget);
                        }
                        // The working list becomes the merged stored list, which onPostExecute
                        // saves.
                        widgetListDataModelArrayList = widgitDataListStored;
                    } else {
                        retriveDataFromJson(geoSyncdata);
                        return null;
                    }
                }
            } catch (Exception ec) {
                Log.e("Exception in Parsing", ":" + ec.getMessage());
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A single item that fails to parse leaves the stored entries as they are.
            if (failed) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            } else {
                // Saving comes first so that updateWidgetDataWithLocation rewrites the same list
                // with distances and time diffs added.
                saveListToSharedPreference(widgetListDataModelArrayList);
                updateWidgetDataWithLocation();
                callbackContext.success("success");
            }
            // Released only here, after the reply, so the next queued sync starts from the saved
            // list.
            syncing.release();
        }
    }

    /**
     * Reads the saved list back. When nothing is stored, Gson returns null for the empty string,
     * and callers must handle that.
     */
    private ArrayList<WidgetListDataModel> getWidgitDataFromSharedPreference() {
        SharedPreferences pref = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        String widgetlist = pref.getString("widgetlist", "");
        Gson gson = new Gson();
        Type type = new TypeToken<List<WidgetListDataModel>>() {
        }.getType();
        return gson.fromJson(widgetlist, type);
    }

    /**
     * Writes the whole list as JSON and replaces the previous value; commit makes each write
     * synchronous.
     */
    private void saveListToSharedPreference(List<WidgetListDataModel> widgetListDataModelArrayList) {
        Log.e("ListSaving", ":" + widgetListDataModelArrayList.size());
        SharedPreferences pref = cordova.getActivity().getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(widgetListDataModelArrayList);
        editor.remove("widgetlist").commit();
        editor.putString("widgetlist", json);
        editor.commit();
    }

    /**
     * Turns each batch item into a widget entry through addGeofence. An item whose JSON can't be
     * read is skipped, and the rest are still added.
     */
    private void retriveDataFromJson(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(data.getString(i));
                Bundle bundle = new Bundle();
                bundle.putString("XMLData", jObj.getString("XMLData"));
                addGeofence(bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
