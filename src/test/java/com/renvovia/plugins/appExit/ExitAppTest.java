/*
 * Robolectric tests of the ExitApp plugin's openView action in BaseE12. The first argument chooses
 * the mode. With true, the next two arguments give the dialog's title and message, and confirming
 * finishes the activity and kills the process. With false, a fixed confirmation dialog appears,
 * and confirming only finishes the activity. Dialogs are read and clicked through ShownDialog.
 */
package com.renvovia.plugins.appExit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Process;
import android.support.v7.app.AlertDialog;

import com.valvotix.basealert.ShownDialog;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitAppTest {

    @Test
    public void exitDialogConfirmationClosesTheApp() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        PluginResult result = Cordova.exec(activity, "ExitApp", "openView", new JSONArray("[true, \"Leave\", \"Close everything?\"]"));
        AlertDialog dialog = ShownDialog.latest();

        // openView answers OK at once, before any button is chosen.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // ShownDialog.text joins the title and message as "title: message".
        assertEquals("Leave: Close everything?", ShownDialog.text(dialog));
        ShownDialog.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Robolectric records the kill of this process id instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void confirmationYesFinishesNoKeeps() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();

        Cordova.exec(activity, "ExitApp", "openView", new JSONArray("[false]"));
        AlertDialog dialog = ShownDialog.latest();
        assertEquals("Confirm: Are you sure, you want to exit from the App?", ShownDialog.text(dialog));
        // The negative button closes the dialog without finishing the activity.
        ShownDialog.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // A second openView shows a new dialog, and latest() returns that one.
        Cordova.exec(activity, "ExitApp", "openView", new JSONArray("[false]"));
        ShownDialog.click(ShownDialog.latest(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // In the false mode, confirming finishes the activity without killing the process.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
