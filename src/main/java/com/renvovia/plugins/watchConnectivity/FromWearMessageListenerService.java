/*
 * Receives messages from a paired wearable on the "/send_data" path and turns each one into either
 * a sync request or a status update that is posted to a server. A message whose text contains
 * "sync" is passed on as a local "syncwatch" broadcast with a "sync" extra. Any other message is
 * parsed as JSON and wrapped, together with the stored user id, into an XML detail record. That
 * record is posted through HTTPURLConnection on a background task, using the host URL and token
 * read from the "server_url" preferences that the plugin's login flow writes. Each outcome
 * (success, error or no network) goes back as a "syncwatch" broadcast, and the plugin that listens
 * for that action decides what to tell the watch.
 */
package com.renvovia.plugins.watchConnectivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FromWearMessageListenerService extends WearableListenerService {
    /**
     * Only messages whose path matches this, ignoring case, are handled here; every other path is
     * passed to the base class.
     */
    private static final String SEND_DATA = "/send_data";

    private HTTPURLConnection service;

    /**
     * Per-message state: the constructor fills these with their own upper-case names, and each
     * non-sync message overwrites the ones it sends before building the request.
     */
    String server_url,objname,ref_ser,ref_id,line_no,user_id,site_code,tokenid;

    SharedPreferences preferences;
    String PREF = "server_url";
    /**
     * Holds the upload that is running and is set back to null when that upload reports its
     * result.
     */
    private SendAcceptedTrans mAcceptedTask = null;

    public FromWearMessageListenerService(){
        objname ="OBJ_NAME";
        ref_ser = "REF_SER";
        ref_id = "REF_ID";
        line_no ="LINE_NO";
        user_id ="USER_ID";
        server_url ="SERVER_URL";
        site_code ="SITE_CODE";
        tokenid = "TOKEN_ID";
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        Log.e("WearListener","data: "+new String(messageEvent.getData()));


        if (messageEvent.getPath().equalsIgnoreCase(SEND_DATA)){

            // This is a substring test, so any payload containing "sync" anywhere, even inside a
            // JSON value, is treated as a sync request and is not posted as an update.
            if (new String(messageEvent.getData()).contains("sync")){
                Intent returndata = new Intent("syncwatch");
                returndata.putExtra("sync","sync");
                LocalBroadcastManager.getInstance(this).sendBroadcast(returndata);
            }
            else {
                service = new HTTPURLConnection();
                // The preferences are read again for every message, so the latest host, user id
                // and token saved by the plugin are used; a missing key yields "".
                preferences = getSharedPreferences(PREF, Context.MODE_PRIVATE);
                server_url = preferences.getString("hostUrl","");
                user_id =preferences.getString("userid","");
                tokenid =preferences.getString("TOKEN_ID","");

                try {
                    // The payload must be a JSON object with string keys oBJNAME, rEFSER, rEFID
                    // and lINENO; if any key is missing, JSONException is caught below, so nothing
                    // is posted and no broadcast is sent.
                    JSONObject obj = new JSONObject(new String(messageEvent.getData()));
                    objname = obj.getString("oBJNAME");
                    ref_ser = obj.getString("rEFSER");
                    ref_id = obj.getString("rEFID");
                    line_no = obj.getString("lINENO");
                    objname = obj.getString("oBJNAME");

                    // Each value is escaped with TextUtils.htmlEncode so markup characters cannot
                    // break the XML; for example, ref_id "A&B" becomes "A&amp;B". The remark and
                    // the status S are fixed text.
                    String XMLSTRING = "<Root><Detail><obj_name>"+TextUtils.htmlEncode(objname)+"</obj_name><ref_ser>"+TextUtils.htmlEncode(ref_ser)+"</ref_ser>" +
                                "<ref_id>"+TextUtils.htmlEncode(ref_id)+"</ref_id><line_no>"+TextUtils.htmlEncode(line_no)+"</line_no>" +
                                "<user_id>"+TextUtils.htmlEncode(user_id)+"</user_id>" +
                                "<Remarks><![CDATA[update status - approve]]></Remarks>" +
                                "<status>S</status><site_code></site_code></Detail></Root>";

                    // Connectivity is checked before the task is queued; when offline, the phone
                    // side receives a "no_internet" extra instead.
                    if (isInterneton()){
                        mAcceptedTask = new SendAcceptedTrans(XMLSTRING,tokenid);
                        // The shared thread pool lets several uploads run in parallel instead of
                        // one after another.
                        mAcceptedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,null,null,null);
                    }
                    else {
                        Intent returndata = new Intent("syncwatch");
                        returndata.putExtra("no_internet","off");
                        LocalBroadcastManager.getInstance(FromWearMessageListenerService.this).sendBroadcast(returndata);
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Posts the XML record to the updateSignStatus endpoint in the background and reports the
     * outcome as a "syncwatch" broadcast with a "status" extra. As an inner class, it reads
     * server_url and service from the enclosing service when it runs.
     */
    public class SendAcceptedTrans extends AsyncTask<Void, Void, String> {

        String response = null;
        HashMap<String, String> postcredentials;
        private final String mXMLSTRING;
        private final String mUUID;

        public SendAcceptedTrans(String XMLSTRING, String UUID){
            mXMLSTRING = XMLSTRING;
            mUUID = UUID;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... aVoid) {
            postcredentials = new HashMap<String, String>();
            postcredentials.put("ACTION_CODE", "1");
            postcredentials.put("XML_STRING", mXMLSTRING);
            postcredentials.put("TOKEN_ID", mUUID);
            postcredentials.put("DATA_FORMAT","XML");

            // If the hostUrl preference is empty, this becomes a path with no protocol; URL
            // rejects it, ServerData returns "Invalid URL: ...", and the broadcast status is
            // "error".
            String path = server_url+"/ibase/rest/E12ExtService/updateSignStatus";

            response = service.ServerData(path, postcredentials);
            return response;
        }

        @Override
        protected void onPostExecute(String result_S) {
            super.onPostExecute(result_S);

            mAcceptedTask = null;
            Log.e("XML_STRING",""+result_S);
            Intent returndata = new Intent("syncwatch");
            // The raw body is matched as a substring: any text containing "success" counts as
            // success. Everything else, including ServerData's "error" and "Invalid URL" strings,
            // is reported as an error.
            if (result_S.contains("success")){
                returndata.putExtra("status","success");
                LocalBroadcastManager.getInstance(FromWearMessageListenerService.this).sendBroadcast(returndata);
            }
            else {

                returndata.putExtra("status","error");
                LocalBroadcastManager.getInstance(FromWearMessageListenerService.this).sendBroadcast(returndata);
            }

        }
    }

    /**
     * Returns true only when there is an active network that reports itself as connected; this
     * says nothing about whether the server can be reached.
     */
    public boolean isInterneton() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
