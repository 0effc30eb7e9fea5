/*
 * Robolectric tests of the network option set through the AppNetworkBandwidth plugin's
 * setNetworkOptionVal. start() builds BaseE12 with both SIM slots absent and mobile data off. Each
 * test then changes the SIM and data state and cycles pause and resume, since the check runs on
 * resume. A Data Connection dialog appears only with the option "1", a ready SIM and data off, and
 * its positive button opens system Settings. An invalid option answers ERROR.
 */
package com.renvovia.plugins.appNetworkBandwith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.valvotix.basealert.ShownDialog;

import ibase.android.visionassistant.BaseE12;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkOptionTest {

    /**
     * The controller is kept so tests can pause and resume the same activity.
     */
    private ActivityController<BaseE12> controller;
    private ShadowTelephonyManager phone;

    /** Starts BaseE12; mobile data (read by ConnectivityManager from the default data subscription) is off. */
    private BaseE12 start() {
        controller = Robolectric.buildActivity(BaseE12.class).setup();
        TelephonyManager manager = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        phone = shadowOf(manager);
        // Both slots start absent, so each test makes ready only the slot it needs.
        phone.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        phone.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        // The default data subscription is routed to this manager, so setDataEnabled on the shadow
        // is the state the data check reads.
        phone.setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), manager);
        return controller.get();
    }

    private PluginResult setOption(String value) throws Exception {
        // The option is passed as a string: "1" turns it on and "0" turns it off.
        return Cordova.exec(controller.get(), "AppNetworkBandwidth", "setNetworkOptionVal", new JSONArray().put(value));
    }

    @Test
    public void optionOnShowsDataConnectionDialogWhileMobileDataOff() throws Exception {
        BaseE12 activity = start();
        phone.setSimState(0, TelephonyManager.SIM_STATE_READY);

        assertEquals(PluginResult.Status.OK.ordinal(), setOption("1").getStatus());
        // Setting the option shows nothing by itself; the dialog comes with the next resume.
        controller.pause().resume();

        AlertDialog dialog = ShownDialog.latest();
        assertEquals("Data Connection settings: Its seems that your Data Connection is Off.", ShownDialog.text(dialog));
        ShownDialog.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the general Settings screen for a result.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void noDialogWithoutSimWithDataOnOrOptionOff() throws Exception {
        start();
        // "on" is rejected with ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), setOption("on").getStatus());

        // With the option on but no SIM ready, no dialog appears.
        setOption("1");
        controller.pause().resume();
        assertNull(ShownDialog.latest());

        // With the SIM in slot 1 ready and data on, no dialog appears.
        phone.setSimState(1, TelephonyManager.SIM_STATE_READY);
        phone.setDataEnabled(true);
        controller.pause().resume();
        assertNull(ShownDialog.latest());

        phone.setDataEnabled(false);
        // With the option off, no dialog appears even though data is off and a SIM is ready.
        setOption("0");
        controller.pause().resume();
        assertNull(ShownDialog.latest());
    }
}
