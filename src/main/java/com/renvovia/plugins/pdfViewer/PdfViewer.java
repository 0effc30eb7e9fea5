/*
 * Cordova plugin that opens a local PDF in PdfViewerActivity, passing document and login details
 * as intent extras. execute unpacks the argument array into showPdf, which checks that the file
 * exists, builds and starts the intent, and returns an empty string on success or an error text
 * otherwise. execute turns a non-empty text into an ERROR result carrying that text, and an empty
 * one into OK.
 */
package com.renvovia.plugins.pdfViewer;

import android.content.Intent;
import android.util.Log;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class PdfViewer extends CordovaPlugin {
	public void onDestroy() {

	};

	public boolean isSynch(String action) {
		return false;
	};

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) {
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";
		try {
			if (action.equals("showPdf")) {
				String filePath = "";
				// With more than one element the layout is 0 path, 1 content type, 2 content id, 3
				// function name, 4 an array, 5 page index; any missing index throws JSONException,
				// which is sent as JSON_EXCEPTION below.
				if (data.length() > 1) {
					filePath = data.getString(0);
					result = this.showPdf(filePath, data.getString(1), data.getString(2), data.getString(3),
							data.getString(5), data.getJSONArray(4));
					// Only an empty result means success; for example, "file not found" gives
					// ERROR with that text as the message.
					status = result.length() > 0 ? PluginResult.Status.ERROR : status;
				} else {
					// With a single element only the path is given, and the other values are
					// passed as empty; pdfData's last entry is "/ibase" so that the serverIp cut
					// before it is empty too.
					filePath = data.getString(0);
					result = this.showPdf(filePath, "", "", "", "", new JSONArray().put("").put("").put("").put("").put("/ibase"));
					status = result.length() > 0 ? PluginResult.Status.ERROR : status;
				}
			} else {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
				// INVALID_ACTION is already sent here, so the false return only stops the OK
				// result at the end from being sent.
				return false;
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
			return false;
		}

		callbackContext.sendPluginResult(new PluginResult(status, result));
		return true;
	}

	/**
	 * pdfData positions used are 0 docId, 1 username, 2 password and 4 a value whose part before
	 * the last "/ibase" becomes serverIp; index 3 is not read.
	 */
	public String showPdf(String path, String contentType, String contentId, String functionName, String pageIndex,
			JSONArray pdfData) {
		Log.d("PdfViewer", "Showing the PDF from location " + path + "Content Type [" + contentType + "] " + pageIndex);
		File f = new File(path);
		String result = "";
		if (f.exists()) {
			try {
				Log.e("LoginDetails", "showPdf: " + pdfData.getString(0));
				Log.e("LoginDetails", "UserName: " + pdfData.getString(1));

				final Intent pdfIntent = new Intent(cordova.getActivity(), PdfViewerActivity.class);
				pdfIntent.putExtra("pdfpath", path);

				pdfIntent.putExtra("content_id", contentId);
				pdfIntent.putExtra("functionname", functionName);
				// lastIndexOf returns -1 when "/ibase" is absent, so substring throws here, is
				// caught by the generic handler and becomes the returned error; for example,
				// "host/app/ibase" yields "host/app".
				Log.e("Ip", "showPdf: "+pdfData.getString(4).substring(0, pdfData.getString(4).lastIndexOf("/ibase")));
				pdfIntent.putExtra("pageIndex", pageIndex);
				pdfIntent.putExtra("password", pdfData.getString(2));
				pdfIntent.putExtra("username", pdfData.getString(1));
				pdfIntent.putExtra("serverIp", pdfData.getString(4).substring(0, pdfData.getString(4).lastIndexOf("/ibase")));
				pdfIntent.putExtra("docId", pdfData.getString(0));
				cordova.getActivity().startActivity(pdfIntent);
				// The empty result tells execute the activity was started.
				return result;
			} catch (android.content.ActivityNotFoundException e) {
				// The exception text becomes the result, which execute sends as the ERROR message.
				result = e.toString();
				System.out.println("PdfViewer: Error loading url " + path + ":" + e.toString());
			} catch (Exception e) {

				result = e.toString();
				System.out.println("PdfViewer: Error loading url " + path + ":" + e.toString());
			}
		} else {
			result = "file not found";
			Log.d("PdfViewer", "File not found at location" + path);
		}
		return result;
	}
}
