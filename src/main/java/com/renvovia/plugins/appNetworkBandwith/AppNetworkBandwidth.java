/*
 * Cordova plugin that estimates download bandwidth by fetching a test image while
 * DeviceBandwidthSampler samples traffic, replying with a [quality, kbps] array; it also stores an
 * integer "checkDataConnection" preference. initialize may replace the image server with a url
 * read from the privateInfo.json asset. checkBandwidth starts sampling, a one-shot 5-second Timer
 * and a DownloadImage task. The three boolean flags, shared by the timer thread and the task,
 * decide which of them answers and whether the task downloads again.
 */
package com.renvovia.plugins.appNetworkBandwith;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppNetworkBandwidth extends CordovaPlugin {
	private ConnectionClassManager mConnectionClassManager;
	private DeviceBandwidthSampler mDeviceBandwidthSampler;
	private ConnectionChangedListener mListener;
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;
	/**
	 * Default server, used unless the asset supplies a non-empty url.
	 */
	private String serverUrl = "http://server.example:9090";
	private String imagePath = "/ibase/speedtest/testimage.png";
	private String completeServerImage = serverUrl + imagePath;
    @Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		// An unreadable asset yields an empty buffer rather than null, so the check below covers
		// that case.
		StringBuffer jsonData = getDataFromPrivateInfoFile();
		// If the asset is missing or empty, or parsing fails, the default server's image is used.
		if (!(jsonData == null || jsonData.length() == 0)) {

			JSONObject retJsonObj = null;
			JSONArray detailsArray = null;
			try {
				retJsonObj = new JSONObject(jsonData.toString());
				detailsArray = new JSONArray(retJsonObj.getString("DETAILS"));
				retJsonObj = new JSONObject(detailsArray.getString(0));

				if (retJsonObj.getString("url").length() != 0) {

					serverUrl = retJsonObj.getString("url");
					completeServerImage = "http:" + "//" + serverUrl + imagePath;
				} else {
					completeServerImage = serverUrl + imagePath;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	@SuppressLint("NewApi")
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		Log.e("checkBandwidth", "@ " + action);
		// Resets the shared flags on every call so the previous measurement's timeout or failure
		// does not affect the new one.
		networkStatus = true;
		downloadFailed = true;
		checkTimeUp = true;
		if (action.equals("setNetworkOptionVal")) {
			try {

				SharedPreferanceManagement session = new SharedPreferanceManagement(cordova.getActivity());
				// A non-numeric argument throws NumberFormatException, which is answered with
				// ERROR; control then reaches the checkBandwidth test below and returns false.
				session.SessionStoreInt("checkDataConnection", Integer.parseInt(data.getString(0)));

				// send success callback with successful message
				callbackContext.success();

				return true;
			} catch (Exception e) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));

			}

		}
		if (action.equals("checkBandwidth")) {
			try {

				Log.e("checkBandwidth", "@ inside checkBandwidth");
				mConnectionClassManager = ConnectionClassManager.getInstance();
				mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
				mListener = new ConnectionChangedListener();
				mConnectionClassManager.register(mListener);
				mDeviceBandwidthSampler.startSampling();
				// Started before the download so the 5-second limit counts from the start of the
				// request.
				timerStart(callbackContext);
				new DownloadImage(callbackContext).execute(completeServerImage);

			} catch (Exception exp) {
				Log.e("IOException", exp.toString());
				callbackContext.error(exp.getMessage());
			}

			return true;

		} else {
			return false;
		}

	}

	
	
	/**
	 * networkStatus records whether the last download succeeded, downloadFailed stays true while a
	 * download is pending, and checkTimeUp stays true until the timer fires; the timer thread and
	 * the task both read and write them.
	 */
	boolean networkStatus = true;
	boolean downloadFailed = true;
	boolean checkTimeUp = true;

	private class ConnectionChangedListener implements
			ConnectionClassManager.ConnectionClassStateChangeListener {

		@Override
		public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
			mConnectionClass = bandwidthState;
		}
	}

	private class DownloadImage extends AsyncTask<String, Void, Void> {

		CallbackContext callbackContext;

		public DownloadImage(CallbackContext callbackContext) {
			this.callbackContext = callbackContext;
		}

		@Override
		protected void onPreExecute() {
			mDeviceBandwidthSampler.startSampling();
		}

		@Override
		protected Void doInBackground(String... url) {

			downloadFailed = true;
			URL imageUrl;
			String str = url[0];
			try {
				Log.e("ImageUrl", str);
				imageUrl = new URL(str);
				URLConnection ucon = imageUrl.openConnection();
				ucon.setUseCaches(false);
				// Only the connect step is limited to 5000 ms; no read timeout is set.
				ucon.setConnectTimeout(5000);
				ucon.connect();
				InputStream is = ucon.getInputStream();
				try {
					byte[] buffer = new byte[1024];
					// Read the whole image so the sampler can measure throughput
					while (is.read(buffer) != -1) {
						
					}
				} finally {
					is.close();
				}
				networkStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("IoExp", "@ " + e.getMessage());
				// Any exception, including a malformed URL or a connect timeout, marks failure so
				// onPostExecute replies with an error.
				networkStatus = false;

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Clears the pending flag first so a timer firing now does not also send the POOR
			// result.
			downloadFailed = false;
			mDeviceBandwidthSampler.stopSampling();

			if (!networkStatus) {
				mDeviceBandwidthSampler.stopSampling();
				mConnectionClassManager.remove(mListener);
				callbackContext.error("Failed to get Bandwidth");
				return;
			}
			Log.e("Bandwidth","Average Bandwith per second."+ mConnectionClassManager.getDownloadKBitsPerSecond() / 1024);

			Log.e("checkTimeUp", ":" + checkTimeUp);
			// A negative rate while time remains starts another download of the same image to give
			// the sampler more data, and downloadFailed is set back to true so the timer can still
			// answer.
			if (mConnectionClassManager.getDownloadKBitsPerSecond() < 0
					&& checkTimeUp) {
				downloadFailed = true;
				DownloadImage downloadImage = new DownloadImage(callbackContext);
				downloadImage.execute(completeServerImage);

			} else {
				mDeviceBandwidthSampler.stopSampling();
				mConnectionClassManager.remove(mListener);
				Log.e("Final","Average Bandwith per second."+ mConnectionClassManager.getDownloadKBitsPerSecond());
				// A positive rate is sent as the quality name plus the rate string, for example
				// ["GOOD","1500.0"].
				if (mConnectionClassManager.getDownloadKBitsPerSecond() > 0) {
					List<String> arrayList = new ArrayList<String>();
					arrayList.add(mConnectionClassManager.getCurrentBandwidthQuality().toString());
					arrayList.add(String.valueOf(mConnectionClassManager.getDownloadKBitsPerSecond()));
					JSONArray j = new JSONArray(arrayList);
					
					Log.e("Result", ":" + j);
					callbackContext.success(j);
				} else if (!checkTimeUp) {
					List<String> arrayList = new ArrayList<String>();
					arrayList.add(ConnectionQuality.POOR.toString());
					arrayList.add(String.valueOf(0.0));
					JSONArray j = new JSONArray(arrayList);
					Log.e("ResultTimeUp", ":" + j);
					callbackContext.success(j);

				}
			}

		}
	}

	/**
	 * Although scheduled at a fixed rate, the task cancels its own Timer on its first run, so it
	 * fires once, 5 s after the start. It replies POOR/0.0 only while a download is still pending.
	 */
	public void timerStart(final CallbackContext callbackContext) {

		final Timer timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				checkTimeUp = false;
				if (downloadFailed) {
					List<String> arrayList = new ArrayList<String>();
					arrayList.add(ConnectionQuality.POOR.toString());
					arrayList.add(String.valueOf(0.0));
					JSONArray j = new JSONArray(arrayList);
					Log.e("TimerResult", ":Timer " + j);
					callbackContext.success(j);

				}
				timer.cancel();
			}
		}, 5000, 5000);
	}
	

	/**
	 * Joins every line of the privateInfo.json asset without newlines; an IOException leaves
	 * whatever was read so far, possibly nothing.
	 */
	private StringBuffer getDataFromPrivateInfoFile() {
		StringBuffer sb = new StringBuffer();
		AssetManager assetManager = cordova.getActivity().getAssets();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(assetManager.open("privateInfo.json")));
			String mLine;
			while ((mLine = reader.readLine()) != null) {
				sb.append(mLine);
			}

		} catch (IOException e) {
			Log.e("Exception", ":" + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e("Exception","" + ":Exception while closing bufferreader"+ e.getMessage());
				}
			}
		}

		return sb;

	}


}
