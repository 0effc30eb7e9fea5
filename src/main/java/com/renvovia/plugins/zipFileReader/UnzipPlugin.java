/*
 * Offers one Cordova action, readContents, which takes a zip file path from the JavaScript
 * arguments and extracts it beside itself into a folder named after the file minus its extension.
 * execute dispatches on the action name, readContents builds the destination path, and the
 * UnzipUtil constructor runs the whole extraction on the calling thread. The plugin result is
 * therefore sent only after extraction finishes or fails.
 */
package com.renvovia.plugins.zipFileReader;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class UnzipPlugin extends CordovaPlugin {
    
    /**
     * Cuts at the last dot anywhere in the string, so "/sdcard/book.zip" gives "/sdcard/book"; a
     * string with no dot comes back unchanged.
     */
    public static String removeExtension(String s) {
        int separator = s.lastIndexOf(".");       
        if (separator == -1) return s;         
        return  s.substring(0, separator);
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) {

        if (action.equals("readContents")) {
            try {
                Log.v("Plugin State", "Ready to unzip");
                // args[0] is the zip path; a missing or non-string first argument throws
                // JSONException, caught below.
                readContents(args.getString(0));
                // OK is sent even when the path holds no ".zip" and nothing was extracted.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // The error result carries the exception's toString text for the JavaScript error
                // callback.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
            }
        } else {
            // Unsupported action
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            return false;
        }

        return false;
    }

    /**
     * Extracts the given zip file into a folder named after it, without the extension.
     * @param uri path of the zip file
     * @throws java.io.IOException when the zip file cannot be read or extracted
     */
    private void readContents(String uri) throws IOException {
        Log.d("UnzipPlugin", "Extracting zip files");
        String destinationPath = "";

        String sdcardFilePath = uri;
        Log.d("UnzipPlugin", sdcardFilePath);
        // A substring match, so ".zip" anywhere in the path passes; any other path is ignored
        // without an error.
        if (sdcardFilePath.contains(".zip")) {
            // The trailing slash is needed because UnzipUtil._dirChecker appends names with no
            // separator, e.g. "/sdcard/book.zip" becomes "/sdcard/book/".
            destinationPath = removeExtension(sdcardFilePath) + "/";
            Log.d("Phonegap unzipping", "sdcardFilePath: " + sdcardFilePath + " & destDir: " + destinationPath);
            new UnzipUtil(sdcardFilePath, destinationPath);
        }
    }

    private void showToast(final String message, final String duration) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = duration.equals("long") ? Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_LONG) :
                                                        Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

}
