/*
 * Finds, reads and clicks the newest support AlertDialog Robolectric recorded, idling the main
 * looper so that posted work has run before the read and after the click.
 */
package com.valvotix.basealert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Test access to the latest support AlertDialog that the app has shown. */
public class ShownDialog {

    public static AlertDialog latest() {
        // Idles first, so a dialog shown from a posted task is already on the list. Returns null
        // when no support AlertDialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** "title: message" of the dialog. */
    public static String text(AlertDialog dialog) {
        // The title is found by the appcompat alertTitle id and the message by
        // android.R.id.message; for example "Error" and "Technical Issue,try later" become "Error:
        // Technical Issue,try later".
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + ": " + message.getText();
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles after the click, so work the button's handler posted has run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
