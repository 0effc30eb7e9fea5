/*
 * Sends one form-encoded POST to serverUrl on a background thread and hands the last line of the
 * reply body to onBaseServerResponse. onPreExecute may show a progress dialog. doInBackground
 * builds the body, attaches stored cookies, sends the request and sorts the status code.
 * onPostExecute then closes the dialog and calls the listener on the UI thread. Cookies live in
 * one static CookieManager, so a cookie saved by one successful request is sent with every later
 * request from any instance. As with any AsyncTask, each instance can be executed only once.
 */
package com.valvotix.basenetwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valvotix.basealert.AlertLogToast;
import com.valvotix.baseutils.ConstantData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * It makes http network call.
 */

public class HTTPURLConnection extends AsyncTask<Void, Void, String> {

    public HTTPURLConnection(Activity mactivity, boolean needLoader, String loaderMessage, boolean isloadercancelable, String serverUrl, HashMap<String, String> params, onBaseServerResponse reponseListner) {

        this.reponseListner = reponseListner;
        this.needLoader = needLoader;
        this.mActivity = mactivity;
        this.loaderMessage = loaderMessage;
        this.isloadercancelable = isloadercancelable;
        this.serverUrl = serverUrl;
        this.parameters = params;


    }

    /**
     * Must not be null; each entry becomes key=value in the body, in the map's iteration order.
     */
    HashMap<String, String> parameters;

    String loaderMessage;

    Activity mActivity;

    boolean isloadercancelable;

    String serverUrl;

    boolean needLoader;

    URL url;

    HttpURLConnection httpCon;

    /**
     * Static, so the cookie store outlives each task and is shared by all of them for the life of
     * the process.
     */
    static CookieManager msCookieManager = new CookieManager();

    onBaseServerResponse reponseListner;

    ProgressDialog progressDialog;

    /**
     * Counts successful responses on this instance and serves only as the log tag; it is
     * incremented after logging, so with one execution per instance the tag is "0".
     */
    int c = 0;

    /**
     * Starts empty and is replaced by each line read, so a 200 reply with an empty body returns
     * "".
     */
    String serverResponse = "";
    int status;

    @Override
    protected void onPreExecute() {

        // Created here on the UI thread; onPostExecute relies on it being non-null whenever
        // needLoader is true.
        if (needLoader) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(loaderMessage);
            progressDialog.setCancelable(isloadercancelable);
            progressDialog.show();
        }

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {

            url = null;
            try {
                url = new URL(serverUrl);

            } catch (MalformedURLException e) {
                throw e;
            }

            StringBuilder postData = new StringBuilder();
            // Keys and values are appended as given, without encoding: entries a=1 and b=x y give
            // "a=1&b=x y", in whatever order the HashMap yields them.
            for (Map.Entry<String, String> param : parameters.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(param.getKey());
                postData.append('=');
                postData.append(param.getValue());
            }
            // getBytes uses the platform default charset, and the length of this byte array, not
            // of the string, sets the fixed streaming length below.
            byte[] postDataBytes = postData.toString().getBytes();


            try {
                httpCon = (HttpURLConnection) url.openConnection();


                // Installing the shared manager as the process-wide default also lets other
                // HttpURLConnection calls in the app store and send these cookies.
                CookieHandler.setDefault(msCookieManager);

                if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                    // Stored cookies are sent back joined with ';'
                    String result = msCookieManager.getCookieStore().getCookies().toString().split("=")[1].split(Pattern.quote("."))[0];

                    // Each HttpCookie's toString gives name=value, so two stored cookies produce a
                    // header such as "a=1;b=2".
                    httpCon.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
                }
                httpCon.setDoOutput(true);
                httpCon.setDoInput(true);
                // Reading may wait up to 10 s for data, while connecting may take up to 60 s;
                // either timeout throws an IOException, which the outer catch handles.
                httpCon.setReadTimeout(10000);
                httpCon.setConnectTimeout(60000);
                // The body written below must be exactly this many bytes, or the write fails.
                httpCon.setFixedLengthStreamingMode(postDataBytes.length);
                httpCon.setRequestMethod(ConstantData.METHOD_POST);
                httpCon.setRequestProperty(ConstantData.CONTENTTYPE, ConstantData.URLENCODED);
                httpCon.connect();
                OutputStream os = httpCon.getOutputStream();
                os.write(postDataBytes);
                os.close();

                status = httpCon.getResponseCode();
                if (status == HttpURLConnection.HTTP_OK) {


                    // Cookies are stored only from 200 responses; Set-Cookie headers on other
                    // statuses are ignored.
                    List<String> cookiesHeader = httpCon.getHeaderFields().get(ConstantData.COOKIES_HEADER);

                    if (cookiesHeader != null) {
                        for (String cookie : cookiesHeader) {
                            Log.e(String.valueOf(c), "Set-Cookie received");
                            // Only the first cookie each header parses to is kept, and the null
                            // URI stores it without tying it to this host.
                            msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));

                        }
                    }
                    c++;

                    // Only the last line of the response body is kept
                    BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                    String output;

                    while ((output = br.readLine()) != null) {
                        serverResponse = output;
                    }
                    return serverResponse;
                } else if (status == 0) {

                    // doInBackground runs off the UI thread, so the alert is posted to the main
                    // looper; the task still returns null and the listener is still called.
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(() -> AlertLogToast.getInstance().alertMessage(mActivity, ConstantData.ERROR, ConstantData.CHECKINTERNET, false, false));

                    return null;
                } else if (status == HttpURLConnection.HTTP_NOT_FOUND) {

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(() -> AlertLogToast.getInstance().alertMessage(mActivity, ConstantData.ERROR, ConstantData.NORESOURCE, false, false));

                    return null;

                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(() -> AlertLogToast.getInstance().alertMessage(mActivity, ConstantData.ERROR, ConstantData.SOMETHINGWENTWROUNG, false, false));

                    return null;

                } else {
                    // Any other status, such as 401 or 503, returns null with no alert, so the
                    // listener must handle null itself.
                    return null;
                }

            } finally {
                // Runs after every return and every exception above, so the connection is released
                // in all cases.
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
        } catch (IOException e) {

            // MalformedURLException is an IOException, so a bad URL ends here too, as do timeouts
            // and write failures.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(() -> AlertLogToast.getInstance().alertMessage(mActivity, ConstantData.ERROR, ConstantData.TECHNICALISSUE, false, false));

            return null;
        }

    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);

        if (needLoader) {

            // The reference is cleared only when the dialog is still showing; if the user
            // cancelled it, the old dialog stays referenced but is not shown again.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

        }

        // Called even when response is null; it runs on the UI thread, so the listener can update
        // views directly.
        reponseListner.onResponse(response);
    }


}
