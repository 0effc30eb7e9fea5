/*
 * Handles the accept action from a push notification by reading the XMLData extra, taking values
 * from closing tags, building an approval request and posting it on a background thread to the
 * server URL carried in that payload. parseXMLAndStoreIt fills the instance fields, builds the
 * request, checks connectivity and starts SendAcceptedTrans, whose callbacks use the same context,
 * fields and connection helper. If the device is offline or the reply lacks "success",
 * CreateNotification posts a failure notice that reopens BaseE12 with the original extras. Those
 * extras are also saved as URL-encoded JSON in the "url" preferences.
 */
package ibase.android.visionassistant.NotificationAction;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import ibase.android.visionassistant.BaseE12;
import com.renvovia.plugins.watchConnectivity.HTTPURLConnection;
import ibase.android.visionassistant.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AcceptNotification extends BroadcastReceiver {
	/**
	 * Same preferences file name that GeoFenceNotificationActionservice writes to, with keys being
	 * notification ids.
	 */
	public static final String PREFS = "url";
	SharedPreferences.Editor editor;
	SharedPreferences notification;
	String failure_msg;
    String UUID;
    String noti_msg;
    int notiID;
    public volatile boolean parsingComplete = true;
    private HTTPURLConnection service;
    /**
     * Reset to null in onPostExecute once the request has finished.
     */
    private AcceptNotification.SendAcceptedTrans mAcceptedTask = null;
    Context mContext;
    /**
     * These defaults are the tag names themselves, so any tag missing from the payload sends its
     * placeholder text in the request.
     */
    private String objname="OBJ_NAME";private String ref_ser="REF_SER";
    private String ref_id="REF_ID";private String line_no="LINE_NO";
    private String user_id="USER_ID";private String server_url="SERVER_URL";
    private String site_code="SITE_CODE";private String status="status";
    String appName;
    Bundle extras;
    String payload,encodedJsonPayload;
    /**
     * Static, so it is shared by every instance in the process, unlike the per-broadcast fields.
     */
    private static String mLastnoti_msg;
    private XmlPullParserFactory xmlFactoryObject;
    /**
     * The app label is used as the notification tag when the original notification is cancelled.
     */
    private static String getAppName(Context mContext) {
        return (String) mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo());
    }
    @Override
    public void onReceive(Context mContext, Intent intent) {
        service = new HTTPURLConnection();
        this.mContext=mContext;
        noti_msg = intent.getStringExtra("msg");
        Log.e("AcceptNotification", "Msg = "+noti_msg);
        Log.e("Accept","mLastnoti_msg = "+mLastnoti_msg);
        // Defaults to 0 when the extra is absent.
        notiID = intent.getIntExtra("notID", 0);
        appName = getAppName(mContext);
        try{
            extras = intent.getExtras();
            payload = intent.getStringExtra("XMLData");
            UUID = intent.getStringExtra("UUID");
            Log.e("Accept", "UUID= "+UUID);
            Log.e("Accept", "data= "+ payload);
            Log.e("AcceptNotification", "transaction = "+ payload);
            Log.e("AcceptNotification", "Msg = "+noti_msg);
            // Without XMLData nothing is sent and no failure notice is shown.
            if (payload!= null) {
                InputStream in_s = new ByteArrayInputStream(payload.getBytes(Charset.forName("UTF-8")));
                xmlFactoryObject = XmlPullParserFactory.newInstance();
                XmlPullParser myparser = xmlFactoryObject.newPullParser();
                // With namespaces off, getName returns the raw tag, including any prefix, so the
                // switch below must match it exactly.
                myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the document itself.
                myparser.setInput(in_s, null);
                parseXMLAndStoreIt(myparser);
            }
        }catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }
    public void parseXMLAndStoreIt(XmlPullParser myParser) {
        try{
            int event = myParser.getEventType();
            // Holds the most recent TEXT event and is never cleared, so an empty element takes
            // earlier text: in "<REF_ID>7</REF_ID>\n<LINE_NO></LINE_NO>" LINE_NO gets "\n", the
            // whitespace between the tags.
            String text = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = myParser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Matching is case-sensitive, unknown tags are ignored and a repeated tag
                        // keeps its last value.
                        switch (name) {
                            case "OBJ_NAME":
                                objname = text;
                                Log.e("OBJ_NAME", "data= "+objname);
                                break;
                            case "REF_SER":
                                ref_ser = text;
                                Log.e("REF_SER", "data= "+ref_ser);
                                break;
                            case "REF_ID":
                                ref_id = text;
                                Log.e("REF_ID", "data= "+ref_id);
                                break;
                            case "LINE_NO":
                                line_no = text;
                                Log.e("LINE_NO", "data= "+line_no);
                                break;
                            case "USER_ID":
                                user_id = text;
                                Log.e("USER_ID", "data= "+user_id);
                                break;
                            case "SERVER_URL":
                                server_url = text;
                                Log.e("SERVER_URL", "data= "+server_url);
                                break;
                            case "SITE_CODE":
                                site_code = text;
                                Log.e("SITE_CODE", "data= "+site_code);
                                break;
                            case "status":
                                status = text;
                                Log.e("status", "data= "+status);
                                break;
                        }
                        break;
                }
                event = myParser.next();
            }
            parsingComplete = false;
            // The request always carries fixed remarks and status S; only the parsed fields vary.
            String xml = "<Root>" +
                    "<Detail>" +
                    "<obj_name>"+objname+"</obj_name>" +
                    "<ref_ser>"+ref_ser+"</ref_ser>" +
                    "<ref_id>"+ref_id+"</ref_id>" +
                    "<line_no>"+line_no+"</line_no>" +
                    "<user_id>"+user_id+"</user_id>" +
                    "<Remarks><![CDATA[update status - approve]]></Remarks>" +
                    "<status>S</status>" +
                    "<site_code>"+site_code+"</site_code>" +
                    "</Detail>" +
                    "</Root>";
            // When offline, the failure notice is shown and no send is attempted or queued.
            if (isInterneton())
            {
                // Send only once per distinct transaction
                if (!xml.equals(mLastnoti_msg)) {
                    // The whole request string is compared, and only the latest one is remembered,
                    // so payloads A, A, B, A send A, B, A.
                    mLastnoti_msg = xml;
                    Log.e("Accept_condition", "mLastnoti_msg = " + mLastnoti_msg);
                    mAcceptedTask = new AcceptNotification.SendAcceptedTrans(xml, UUID);
                    // The thread pool lets several sends run at once; doInBackground ignores the
                    // three null parameters.
                    mAcceptedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null, null});
                }
            }
            else{
                failure_msg = "No internet connection";
                CreateNotification(failure_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Non-static inner class, so it reads the outer instance's context, connection helper and
     * parsed fields when it runs.
     */
    public class SendAcceptedTrans extends AsyncTask<Void, Void, String> {
        private final String mXMLSTRING;
        private final String mUUID;
        String response = null;
        HashMap<String, String> postcredentials;
        public SendAcceptedTrans(String xmlSTRING, String UUID)
        {
            mXMLSTRING = xmlSTRING;
            mUUID=UUID;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            NotificationManager notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on the main thread before the request and removes the notification that carried
            // the action, matched by app label tag and notID.
            notifManager.cancel(appName, notiID);
        }
        @Override
        protected String doInBackground(Void... params) {
            postcredentials = new HashMap<>();
            postcredentials.put("ACTION_CODE", "1");
            postcredentials.put("XML_STRING", mXMLSTRING);
            postcredentials.put("UUID", mUUID);
            postcredentials.put("DATA_FORMAT", "XML");
            // server_url comes from the payload, so without a SERVER_URL tag the request goes to
            // "SERVER_URL/ibase/rest/...".
            String url = server_url + "/ibase/rest/E12ExtService/updateSignStatus";
            response = service.ServerData(url, postcredentials);
            return response;
        }
        @Override
        protected void onPostExecute(final String success) {
            super.onPostExecute(success);
            mAcceptedTask = null;
            Log.e("XML_STRING",""+success);
            // Any reply containing "success" counts; it is then parsed like a payload, so its
            // matching tags overwrite fields, and the rebuilt request is sent only if it differs
            // from mLastnoti_msg.
            if (success.contains("success")) {
                try {
                    InputStream in_s = new ByteArrayInputStream(success.getBytes(Charset.forName("UTF-8")));
                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();
                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    myparser.setInput(in_s, null);
                    parseXMLAndStoreIt(myparser);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } else {
                // The whole reply text becomes part of the failure notice title.
                failure_msg=success;
                CreateNotification(failure_msg);
            }
        }
    }
    private void CreateNotification(String success) {
        NotificationManager notifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.cancel(appName, notiID);
        Random random = new Random();
        // A random id in 0 to 199999 serves as the preferences key, PendingIntent request code and
        // notification id, so separate failures usually get separate notices and intents.
        int m = random.nextInt(200000);
        notification = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        editor = notification.edit();
        // Stores the extras under the same id passed as notificationId, so BaseE12 can look them
        // up.
        editor.putString(String.valueOf(m), getencodedJsonPayload(extras));
        editor.commit();
        Intent intent=new Intent(mContext,BaseE12.class);
        intent.putExtra("notificationId",m);
        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("pushBundle", getencodedJsonPayload(extras));
        // FLAG_ONE_SHOT lets the PendingIntent fire once only.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, m, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification.Builder builder = new Notification.Builder(mContext)
                .setSmallIcon(R.drawable.icon)
                .setAutoCancel(true)
                .setContentTitle("Transaction Failed:"+success)
                .setContentText(noti_msg)
                .setContentIntent(pIntent);
        builder.setContentIntent(pIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentText(noti_msg);
        // This later call wins over setAutoCancel(true), so tapping does not dismiss the notice.
        builder.setAutoCancel(false);
        // From Android O a notification needs an existing channel, so the channel is registered
        // before notify and its id set on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "10011";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Information Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notifManager.createNotificationChannel(notificationChannel);
        }
        notifManager.notify(m, builder.build());
    }
    public boolean isInterneton() {
        ConnectivityManager connect;
        connect = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
        // True only if an active network exists and reports connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    public String getencodedJsonPayload(Bundle bundle) {
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // JSONObject.wrap needs API 19, so on older devices no keys are added and the
                // result encodes "{}".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                }
            } catch(JSONException e) {
                Log.e(AcceptNotification.class.getSimpleName(), "Error while creating json object");
            }
        }
        String jsonPayload = json.toString();
        // toString yields at least "{}", so this branch always runs; for example {"msg":"Hi
        // there"} becomes %7B%22msg%22%3A%22Hi+there%22%7D.
        if (jsonPayload != null && jsonPayload.length() > 0) {
            encodedJsonPayload = URLEncoder.encode(jsonPayload);
            Log.e(AcceptNotification.class.getSimpleName(), "encodedJsonPayload: " + encodedJsonPayload);
        }
        return encodedJsonPayload;
    }
}
