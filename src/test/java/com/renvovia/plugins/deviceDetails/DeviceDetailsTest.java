/*
 * Checks the DeviceDetails "getDeviceIMEI" action with and without the phone-state permission.
 * With it, the answer is the device id as JSON at once. Without it, the plugin requests the
 * permission and sends nothing until the request is answered. It then reports a denial as a
 * failure or, once granted, the id. answerPermissions plays the system's permission screen by
 * replying to the pending request through the activity's result path.
 */
package com.renvovia.plugins.deviceDetails;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import ibase.android.visionassistant.BaseE12;

import java.util.Arrays;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest {

    @Test
    public void withPermissionAnswersImei() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow telephony manager returns this id, so the JSON answer can be compared
        // exactly.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");

        PluginResult result = Cordova.exec(activity, "DeviceDetails", "getDeviceIMEI", new JSONArray());

        assertEquals("{\"imei\":\"356938035643809\"}", result.getMessage());
    }

    /** Answers the activity's latest permission request as the system's permission screen does; returns what it asked. */
    private static String[] answerPermissions(Activity activity, int grant) {
        // Takes the pending request off the queue; if none was started, reading intent throws a
        // NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer, so one call grants or denies the whole
        // request.
        Arrays.fill(results, grant);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return names;
    }

    @Test
    public void withoutPermissionRequestsItAndAnswersDenialOrGrant() throws Exception {
        BaseE12 activity = Robolectric.buildActivity(BaseE12.class).setup().get();
        // The activity asks for location when it starts, so that request is answered first and the
        // next pending request is the plugin's own.
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED); // the location request made at start
        Cordova.openBridge(activity);

        // Calling through the plugin manager with a callback id makes the answer arrive as
        // JavaScript, which sentJavascript reads back.
        Cordova.webView(activity).getPluginManager().exec("DeviceDetails", "getDeviceIMEI", "imei", "[]");
        assertEquals("", Cordova.sentJavascript(activity)); // no answer until the user has chosen

        String[] asked = answerPermissions(activity, PackageManager.PERMISSION_DENIED);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, asked);
        // The reply names the callback id "imei", which ties it to this call.
        assertTrue(Cordova.sentJavascript(activity).endsWith("F09 imei sPermission denied By user."));

        Cordova.webView(activity).getPluginManager().exec("DeviceDetails", "getDeviceIMEI", "again", "[]");
        // Granting in the shadow and setting the id before the request is answered means both are
        // in place when the plugin acts on the grant.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(Cordova.sentJavascript(activity).endsWith("S01 again {\"imei\":\"356938035643809\"}"));
    }
}
