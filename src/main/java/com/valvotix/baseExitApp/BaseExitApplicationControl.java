package com.valvotix.baseExitApp;

import android.app.Activity;
import android.os.Process;
import android.support.v7.app.AlertDialog;

import com.valvotix.location.R;

/**
 * Shows the dialog that closes the whole app.
 */
public class BaseExitApplicationControl {

    private static BaseExitApplicationControl exitApplicationControl = new BaseExitApplicationControl();

    private BaseExitApplicationControl() {
    }

    public static BaseExitApplicationControl getInstance() {
        return exitApplicationControl;
    }

    /**
     * "Yes" finishes every activity of the task and ends this process, which closes the app of
     * packageName (the caller passes its own); "No" only dismisses. Posted to the UI thread, as
     * plug-ins call from the bridge thread.
     */
    public void showDialog(final Activity mactivity, final String packageName, final String title, final String message) {
        mactivity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mactivity, R.style.Theme_AppCompat_Light_Dialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setIcon(R.drawable.icon);
            builder.setPositiveButton("Yes", (dialog, which) -> {
                dialog.dismiss();
                mactivity.finishAffinity();
                Process.killProcess(Process.myPid());
            });
            builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
            builder.show();
        });
    }
}
