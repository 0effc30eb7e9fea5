/*
 * Sends form-encoded parameters to a URL and returns the response body as a string, or a short
 * error string. Cookies from successful responses are kept in a static CookieManager that every
 * instance shares; it is installed as the process-wide default handler and its cookies are sent on
 * later requests, so a login session carries over to later calls. Failures do not throw: a bad URL
 * returns "Invalid URL: " followed by the path, and a non-200 status or an I/O error returns
 * "error". The URL, the connection and the response are instance fields, so one instance serves
 * one call at a time.
 */
package com.renvovia.plugins.watchConnectivity;

import android.text.TextUtils;
import android.util.Log;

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
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HTTPURLConnection {
    URL url;
    HttpURLConnection httpCon;
    String boundary = "===" + System.currentTimeMillis() + "===";
    public static String session_id;
    String response = "";


    static CookieManager msCookieManager = new CookieManager();
    static final String COOKIES_HEADER = "Set-Cookie";
    int c =0;

    public String ServerData(String urlPath, HashMap<String, String> mRequestParams) {
        try {
            url = null;
            try {
                url = new URL(urlPath);
            } catch (MalformedURLException e) {
                Log.e("AppUtil", "URL Connection Error: "
                        + urlPath, e);
                response = "Invalid URL: " + urlPath;
                return response;
            }

            // Values are URL-encoded as UTF-8 and joined as key=value pairs separated by "&"; keys
            // are not encoded, and the order follows HashMap iteration. For example,
            // {DATA_FORMAT=JSON, TOKEN_ID=a b} gives DATA_FORMAT=JSON&TOKEN_ID=a+b, in either
            // order.
            StringBuilder postData = new StringBuilder();
            Iterator<Map.Entry<String, String>> params = mRequestParams.entrySet().iterator();
            while (params.hasNext()) {
                Map.Entry<String, String> param = params.next();
                postData.append(param.getKey());
                postData.append('=');
                // String.valueOf turns a null value into the text "null" rather than throwing.
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                if (params.hasNext()) {
                    postData.append('&');
                }
            }
            // After URL-encoding the values are ASCII, so the default charset produces the same
            // bytes as UTF-8 unless a key itself holds non-ASCII text.
            byte[] postDataBytes = postData.toString().getBytes();

            httpCon = (HttpURLConnection) url
                    .openConnection();

            // share cookies between requests
            CookieHandler.setDefault(msCookieManager);
            // only when the cookie store is not empty
            if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                String session = msCookieManager.getCookieStore().getCookies().toString().split("=")[1];
                String[] session_code = session.split(Pattern.quote("."));
                String sessionCode = session_code[0];
                //sending the cookie
                httpCon.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
            }
            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setReadTimeout(10000);
            httpCon.setConnectTimeout(60000);
            // With fixed-length streaming, the bytes written must match this length exactly, or
            // the write fails with an IOException, which is reported as "error".
            httpCon.setFixedLengthStreamingMode(postDataBytes.length);
            httpCon.setRequestMethod("GET");
            httpCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpCon.connect();

            OutputStream os = httpCon.getOutputStream();
            os.write(postDataBytes);
            os.close();

            // Cookies are captured only from 200 responses, so a session cookie set on an error
            // response is not kept.
            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> headerFields = httpCon.getHeaderFields();
                List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // HttpCookie.parse returns a list, and only its first cookie is stored for
                        // each Set-Cookie header; the null URI stores the cookie without tying it
                        // to a host.
                        msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }
                ++c;

                BufferedReader reader = new BufferedReader(new InputStreamReader(httpCon.getInputStream()));
                StringBuilder body = new StringBuilder();
                // Lines are rejoined with "\n" only between them, so the body loses its trailing
                // newline and any CR characters.
                String line, separator = "";
                while ((line = reader.readLine()) != null) {
                    body.append(separator).append(line);
                    separator = "\n";
                }
                reader.close();
                response = body.toString();
            } else {

                response = "error";
            }
        } catch (IOException e) {
            Log.e("AppUtil", ""+e);
            response = "error";
        } finally {
            // This runs on every exit, including the early invalid-URL return and the error paths.
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }
        return response;

    }


}
