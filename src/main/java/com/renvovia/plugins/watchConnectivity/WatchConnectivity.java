/*
 * A Cordova plugin that links the hybrid app, a paired wearable and a workflow server. The action
 * "cordovaGetFileContents" connects a GoogleApiClient with the Wearable API and replies OK if the
 * connection is up after a fixed wait. The action "cordovaGetFileContentsWithattachemnts" stores
 * the host URL and user id in the "server_url" preferences and keeps the password in memory.
 * Events started from the watch arrive as local "syncwatch" broadcasts from
 * FromWearMessageListenerService. A sync request triggers a login; the token it returns is saved
 * and used to fetch the inbox, and the inbox values, a status word or an error word are sent to
 * every connected node on "/start_activity". Both actions must run before a sync can get through.
 */
package com.renvovia.plugins.watchConnectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchConnectivity extends CordovaPlugin
        implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener, MessageApi.MessageListener {

    /**
     * Set by the connection callbacks and read by execute after its wait and by the broadcast
     * receiver; while it is false, every "syncwatch" broadcast is ignored.
     */
    private boolean GApiconnected;
    private GoogleApiClient mApiClient;


    /**
     * Both endpoint paths are appended to the stored host URL, so hostUrl is expected to carry the
     * scheme and host with no trailing path.
     */
    private static final String LoginUrl = "/ibase/rest/E12ExtService/login";
    private static final String GetWorkflowUrl = "/ibase/rest/E12ExtService/getInbox";

    /**
     * Recreated on each execute call. The login task and the inbox task it starts both use it, and
     * they share its static cookie store, so a session cookie from the login is sent with the
     * inbox request.
     */
    HTTPURLConnection httpurlConnection;
    String hostUrl,username,password;
    private String token_id;
    private WatchAutenticate mWatchAutenticate;
    private WatchWorkflow mWatchWorkfolowData;
    CallbackContext callback;

    SharedPreferences preferences;
    /**
     * Created only by the credentials action; the login task later uses it to save TOKEN_ID, so
     * that action must have run before a sync arrives.
     */
    SharedPreferences.Editor editor;

    String PREF = "server_url";

    IntentFilter syncfilter = new IntentFilter("syncwatch");

    // Logs long messages in chunks of 2000 characters
    public static void d( String tag, String message )
    {
        // For a 4500-character message, the loop runs for i = 0, 1 and 2 and logs 0–2000,
        // 2000–4000 and 4000–4500. When the length is an exact multiple, such as 4000, the last
        // pass logs an empty piece.
        int maxLogSize = 2000;
        for(int i = 0; i <= message.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > message.length() ? message.length() : end;
            Log.d(tag, message.substring(start, end));
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        Log.e("Plugin Called","Plugin Called");

        httpurlConnection = new HTTPURLConnection();

        // Unregistering before registering leaves exactly one registration however often execute
        // is called; LocalBroadcastManager ignores the unregister when the receiver is not
        // registered.
        LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(SyncWtachReceiver);
        LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(SyncWtachReceiver, syncfilter);
        this.callback = callbackContext;
        if (action.equals("cordovaGetFileContents")){

                initGoogleApiClient();
                try {
                    // The 3-second sleep gives the asynchronous connect time to reach onConnected;
                    // if it has not arrived by then, no result is sent for this call.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (GApiconnected){
                    this.callback.sendPluginResult(connect());
                }
        }
        else if(action.equals("cordovaGetFileContentsWithattachemnts")){
            Log.e("JSon array","data :"+args.length());
            if(isInterneton()) {

                try {
                    // The arguments are read in order as host URL, user code and password; a
                    // missing entry throws before the preferences are written, so nothing is
                    // saved.
                    hostUrl = args.getString(0);
                    username = args.getString(1);
                    password = args.getString(2);

                    preferences = cordova.getActivity().getSharedPreferences(PREF, Context.MODE_PRIVATE);
                    editor = preferences.edit();
                    editor.putString("hostUrl",hostUrl);
                    editor.putString("userid",username);
                    // commit writes synchronously to the same preferences file that
                    // FromWearMessageListenerService reads hostUrl and userid from.
                    editor.commit();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Neither branch of this action sends a plugin result back to the caller.
                Toast.makeText(cordova.getActivity(), "Opps! Phone is not connected to internet", Toast.LENGTH_SHORT).show();
            }
        }else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        // Returns true for every action; an unknown action is reported through the callback as
        // INVALID_ACTION instead.
        return true;
    }
    /**
     * Handles "syncwatch" broadcasts on Cordova's thread pool. Extras are checked in the order
     * sync, status, no_internet, and only the first one present is acted on.
     */
    private BroadcastReceiver SyncWtachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,final Intent intent) {

            cordova.getThreadPool().execute(new Runnable() {

               @Override
               public void run(){

                   if(GApiconnected){

                        if (intent.hasExtra("sync")) {
                            if (isInterneton()) {
                                mWatchAutenticate = new WatchAutenticate(username, password, hostUrl, callback);
                                // The login task's onPostExecute starts the inbox fetch, so a
                                // single sync request makes two server calls in sequence.
                                mWatchAutenticate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                            } else {
                                sendMessage("no internet");
                            }
                        } else if (intent.hasExtra("status")) {
                            sendMessage(intent.getStringExtra("status"));
                        } else if (intent.hasExtra("no_internet")) {
                            sendMessage("no internet");
                        }
                   }
               }
            });


        }
    };

    private PluginResult connect(){

        return new PluginResult(PluginResult.Status.OK);
    }
    private void initGoogleApiClient() {
        // Uses the application context; the connection outcome arrives through onConnected or
        // onConnectionFailed, which set GApiconnected.
        mApiClient = new GoogleApiClient.Builder(this.cordova.getActivity().getApplicationContext())
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("onWatchConnected", "Connected");
         GApiconnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        GApiconnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
      GApiconnected = false;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }
    /**
     * Logs in with the stored credentials and, on success, saves the returned token and starts
     * WatchWorkflow. The expected body is a JSON object whose "Response" holds a JSON string with
     * "status" and "results"; "results" is itself a JSON string containing TOKEN_ID, and each
     * level is parsed separately.
     */
    private class WatchAutenticate extends AsyncTask<Void, Void, String> {

        String response = null,path = null;
        HashMap<String, String> postcredentials;
        private String musrname,mpassword,mhostUrl;
        CallbackContext sendPluginResult;

        private WatchAutenticate(String usrname,String password, String hostUrl,CallbackContext callbackContext){
            musrname = usrname;
            mpassword = password;
            mhostUrl = hostUrl;
            sendPluginResult = callbackContext;

        }

        @Override
        protected String doInBackground(Void... aVoid) {

            postcredentials = new HashMap<String, String>();
            postcredentials.put("USER_CODE", musrname);
            postcredentials.put("PASSWORD",mpassword);
            postcredentials.put("IS_PWD_ENCRYPT", "true");
            postcredentials.put("DATA_FORMAT","JSON");

            path = mhostUrl +LoginUrl;
            Log.e("watch_path_login",path);
            response = httpurlConnection.ServerData(path, postcredentials);
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

                // This substring check gates the parsing, and a body that fails it sends "error"
                // to the watch. If the body passes but the parsed status is not success or
                // TOKEN_ID is missing, nothing is sent.
                if (result.contains("success")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("Response")) {
                            String responce = object.getString("Response");
                            JSONObject responseObj = new JSONObject(responce);
                            if (responseObj.has("status")) {
                                String status = responseObj.getString("status");
                                String results = responseObj.getString("results");

                                if (status.equalsIgnoreCase("success")) {

                                    JSONObject resultobj = new JSONObject(results);
                                    if (resultobj.has("TOKEN_ID")) {
                                        token_id = resultobj.getString("TOKEN_ID");
                                        // The saved token is the TOKEN_ID that
                                        // FromWearMessageListenerService reads for its status
                                        // updates.
                                        editor.putString("TOKEN_ID",token_id);
                                        editor.commit();

                                        if(isInterneton()){
                                            mWatchWorkfolowData = new WatchWorkflow(token_id, mhostUrl,sendPluginResult);
                                            mWatchWorkfolowData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                                        } else {
                                            sendMessage("no internet");
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                           sendMessage("error");
                }

        }
    }
    /**
     * Fetches the inbox with the login token and forwards the text of root.VALUES to the watch
     * unchanged.
     */
    private class WatchWorkflow extends AsyncTask<Void, Void, String> {
        String response = null;
        HashMap<String, String> postToken_id;
        String path = null;
        private String mTokenID,mhostUrl;
        CallbackContext callbackContext;

        public WatchWorkflow(String token, String hostUrl, CallbackContext callback){
            mTokenID = token;
            mhostUrl = hostUrl;
            callbackContext = callback;
        }
        @Override
        protected String doInBackground(Void... aVoid) {
            postToken_id = new HashMap<String, String>();
            postToken_id.put("TOKEN_ID",mTokenID);
            postToken_id.put("DATA_FORMAT","JSON");

            path = mhostUrl+GetWorkflowUrl;
            Log.e("WorkflowUrl",path);
            response = httpurlConnection.ServerData(path, postToken_id);
            return response;
        }
        @Override
        protected void onPostExecute(String xmlString) {
            super.onPostExecute(xmlString);
            Log.e("Respns","#% "+xmlString);
            // The nesting is Response, then status and results, then root, then VALUES, and each
            // level is a JSON string parsed again. "error" is sent only when the body lacks
            // "success" or results lacks root; any other missing level sends nothing.
            if (xmlString.contains("success")) {
                try {

                    JSONObject object = new JSONObject(xmlString);
                    if (object.has("Response")) {

                        {
                            String responce = object.getString("Response");
                            JSONObject responseObj = new JSONObject(responce);
                            if (responseObj.has("status")) {
                                String status = responseObj.getString("status");
                                String values = responseObj.getString("results");

                                if (status.equalsIgnoreCase("success")) {

                                    JSONObject resultobj = new JSONObject(values);
                                    if (resultobj.has("root")) {
                                        String rootobj= resultobj.getString("root");
                                        JSONObject root = new JSONObject(rootobj);
                                        if (root.has("VALUES")) {
                                            String newvalues = root.getString("VALUES");

                                            // Logged through d so that a long payload appears in
                                            // 2000-character pieces.
                                            d("GetValues", responce);
                                            if(GApiconnected){
                                                sendMessage(newvalues);
                                            }
                                        }
                                    } else {
                                        sendMessage("error");
                                    }
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                sendMessage("error");
            }
        }
    }
    /**
     * Sends the same bytes to every connected node, and sends nothing when no node is connected.
     * The work runs on a new thread because await blocks, and Play services rejects await calls
     * made on the main thread.
     */
    private void sendMessage(final String values) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                Log.e("Nodes",":"+nodes.getNodes().size());
                for (Node node : nodes.getNodes()) {
                    // values.getBytes uses the default charset, so the watch must decode the
                    // payload with the same charset.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mApiClient, node.getId(), "/start_activity", values.getBytes()).await();
                    Log.e("Result of Message",":"+result.getStatus());
                }
            }
        }).start();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
       // mApiClient stays null when the connect action never ran, which is why it is checked
       // before disconnecting.
       LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(SyncWtachReceiver);
       if (mApiClient != null) {
           mApiClient.disconnect();
       }
    }
    /**
     * Returns true only when an active network reports itself as connected; this matches the check
     * in FromWearMessageListenerService but uses the activity's context.
     */
    public boolean isInterneton() {
        ConnectivityManager cm =
                (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
