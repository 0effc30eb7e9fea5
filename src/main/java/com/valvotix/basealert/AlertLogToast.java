/*
 * Provides one shared helper for user feedback: a plain alert with an Ok button, two dialogs that
 * report the pressed button through onCallBackAlert, a short toast, and a set of logging methods.
 * Every dialog is built on the Activity passed in, using the AppCompat light dialog theme, so each
 * call must run on that Activity's UI thread while the Activity is alive. HTTPURLConnection
 * reaches alertMessage from a worker thread by posting to the main looper.
 */
package com.valvotix.basealert;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.valvotix.location.R;

/**
 * It store the dialog box and toast related methods.
 */

public class AlertLogToast {


    private AlertLogToast() {


    }


    /**
     * Created eagerly when the class loads, so getInstance never returns null and all callers
     * share this one object, which holds no state of its own.
     */
    private static AlertLogToast alertMessageAndToast = new AlertLogToast();


    public static AlertLogToast getInstance() {

        return alertMessageAndToast;
    }


    public void alertMessage(Activity mactivity, String title, String message, boolean iconvalue, boolean cancelable) {


        AlertDialog.Builder dialog = new AlertDialog.Builder(mactivity, R.style.Theme_AppCompat_Light_Dialog);

        dialog.setTitle(title);
        // Back presses and outside touches can't close this dialog, so the Ok button, whose
        // listener dismisses it, is the only way out.
        dialog.setCancelable(false);
        dialog.setMessage(message);
        // true picks the success icon and false the error icon; the network code always passes
        // false.
        if (iconvalue) {

            dialog.setIcon(R.mipmap.success);
        } else {

            dialog.setIcon(R.mipmap.error);
        }

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Show dialog with two button and some message.
     * return the dialog to disable else it will auto disappear.
     * <p>
     * we get result on callback.
     */
    public AlertDialog callbackAlertMessage(final onCallBackAlert callbackAlert, Activity mactivity, String title,
                                            String message, boolean cancelable, String posButtontext, String negButtontext) {


        AlertDialog.Builder builder = new AlertDialog.Builder(mactivity, R.style.Theme_AppCompat_Light_Dialog);

        builder.setTitle(title);
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton(posButtontext,
                (dialog, which) -> {


                    // Buttons set through the builder also close the dialog after the listener
                    // returns, so the callback gets a dialog that is already being dismissed.
                    callbackAlert.onAlertResult(true, dialog);


                });

        builder.setNegativeButton(negButtontext,
                (dialog, which) -> {

                    callbackAlert.onAlertResult(false, dialog);


                });


        // show() creates, displays and returns the dialog, so the caller can dismiss it from code,
        // for example when the screen goes away.
        return builder.show();
    }


    /**
     * Show alert dialog with some message and one button.
     * return the dialog to disable else it will auto disappear.
     * <p>
     * we get result on callback.
     */
    public AlertDialog callbackAlertMessageForPositive(final onCallBackAlert callbackAlert, Activity mactivity, String title,
                                                       String message, boolean cancelable, String posButtontext) {


        AlertDialog.Builder builder = new AlertDialog.Builder(mactivity, R.style.Theme_AppCompat_Light_Dialog);

        builder.setTitle(title);
        builder.setCancelable(cancelable);
        builder.setMessage(message);
        builder.setIcon(R.drawable.icon);

        builder.setPositiveButton(posButtontext,
                (dialog, which) -> {


                    callbackAlert.onAlertResult(true, dialog);


                });


        // Only a positive button exists, so when cancelable is false, a callback with true is the
        // only way this dialog closes.
        return builder.show();
    }


    public void customToastMessage(Activity mactivity, String message) {


        // The toast lasts Toast.LENGTH_SHORT and closes by itself.
        Toast.makeText(mactivity, message, Toast.LENGTH_SHORT).show();

    }

    // Logging is disabled; these methods do nothing.
    public void customInfoLog(String TAG, String errorMessage) {
    }


    public void customVerboseLog(String TAG, String errorMessage) {
    }

    public void customWarnLog(String TAG, String errorMessage) {
    }

    public void customErrorLog(String TAG, String errorMessage) {
    }

    public void customWtfLog(String TAG, String errorMessage) {
    }


}
