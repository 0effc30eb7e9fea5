package com.valvotix.basealert;

import android.content.DialogInterface;

/**
 * Answer of the AlertLogToast dialogs: true for the positive button, false for the negative one.
 */
public interface onCallBackAlert {

    void onAlertResult(boolean isbutton, DialogInterface dialogInterface);
}
