/*
 * Cordova plugin that reads the bundled asset privateInfo.json and returns its content to
 * JavaScript. getPrivateInfo reads the asset line by line into one buffer, parses it as a
 * JSONObject and sends the re-serialised object as a success string. Read and parse failures
 * become error results.
 */
package com.renvovia.plugins.privateInfo;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * this class use to get details from the privateInfo.json asset file
 */
public class PrivateInfo extends CordovaPlugin {

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

	}

	@SuppressLint("NewApi")
	@Override
	public boolean execute(String action, JSONArray data,
			final CallbackContext callbackContext) {
		if (action.equals("getPrivateInfo")) {

			BufferedReader reader = null;
			StringBuffer buffer = new StringBuffer();

			try {
				try {
					
					reader = new BufferedReader(new InputStreamReader(cordova
							.getActivity().getAssets().open("privateInfo.json")));
					String str;
					// readLine drops line breaks and none are added back, so lines are joined
					// directly; for example, "{\"a\":" and "1}" become "{\"a\":1}".
					while ((str = reader.readLine()) != null) {
						buffer.append(str);
					}

				} catch (IOException e) {
					// Execution still continues to the parse step below with whatever was
					// buffered.
					callbackContext.error("Exception while reading data");
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							callbackContext
									.error("Exception while closing bufferreader");
						}
					}
				}
			} catch (Exception e) {
				// any other failure while reading is reported as a JSON error
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
				return true;
			}
			try {
				Log.e("ReturnData",":"+buffer);
				
				// An empty or partial buffer throws JSONException here and is reported as
				// JSON_EXCEPTION.
				JSONObject jObj = new JSONObject(String.valueOf(buffer));
				// The object is sent as a string, so JavaScript receives JSON text rather than an
				// object.
				callbackContext.success(jObj.toString());
			} 
			catch (JSONException e) 
			{
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			}
			catch (Exception e) 
			{
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			}

			return true;
		}
		// Any other action returns false so Cordova reports it as unknown.
		return false;
	}

}
