/*
 * Cordova plugin that hands an image URI from JavaScript to whichever app on the device handles
 * viewing images. execute routes the single known action, showImage, and answers any other action
 * with an error callback.
 */
package com.renvovia.plugins.imageViewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ImageViewer extends CordovaPlugin {


    private Context mcontext;
    public ImageViewer() {}
    public ImageViewer(Context context)
    {
        this.mcontext=context;
    }
    CallbackContext callbackContext;
    /**
     * Always returns true, even for unknown actions, so Cordova does not report the action as
     * unhandled and the error callback carries the failure instead.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext=callbackContext;

        switch (action) {
            case "showImage":
                showImage(args, callbackContext);
                break;
            default:
                callbackContext.error("Invalid action");
                break;
        }

        return true;
    }

    /** Opens the image named by args[0] (a URI) in the device's image viewer. */
    private void showImage(JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        // isNull is true both for a JSON null and for an index past the end, so an empty args
        // array ends here instead of throwing from getString.
        if (args.isNull(0)) {
            callbackContext.error("No image given");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(args.getString(0)), "image/*");
        cordova.getActivity().startActivity(intent);
        // success is sent once the viewer activity has been started, not when the image is
        // actually shown.
        callbackContext.success();
    }


}
