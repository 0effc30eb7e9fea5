package com.renvovia.plugins.watchConnectivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.MainActivity;
import ibase.android.visionassistant.R;
import ibase.android.visionassistant.workflow.WorkFlowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.Cordova;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;
import server.Await;

/** W2 over the wearable stand-in: the watch's workflow screen, the phone's plug-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectivityTest {
    private static final String PURCHASE = "PO 4711\nPurchase order\nAcme Supplies\n4711";
    private static final String LEAVE = "LR 815\nLeave request\nJane Miller\n815";

    private AppServer server;
    private ActivityController<BaseE12> phone;
    private ConnectivityManager network;
    private NetworkInfo online;

    @Before
    public void startServerAndPhone() throws Exception {
        server = AppServer.start(8585);
        phone = Robolectric.buildActivity(BaseE12.class).setup();
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = network.getActiveNetworkInfo();
        PluginResult connected = Await.result(phone.get(), "WatchConnectivity", "cordovaGetFileContents", new JSONArray());
        assertEquals(PluginResult.Status.OK.ordinal(), connected.getStatus());
    }

    @After
    public void stopPhoneAndServer() {
        phone.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void watchSyncListsInboxAndApproveSignsRow() throws Exception {
        signIn("demo-pass");
        WorkFlowActivity watch = sync();
        assertEquals(Arrays.asList(PURCHASE, LEAVE), rows(watch));

        approveFirstRow(watch);
        awaitDialog("Transaction Successful");
        assertEquals(Arrays.asList(LEAVE), rows(sync()));
    }

    @Test
    public void noNetworkOrWrongPasswordEndInWatchMessages() throws Exception {
        String noInternet = "Transaction Failed. Please connect your phone to internet and try again";
        signIn("demo-pass");
        WorkFlowActivity watch = sync();
        rows(watch);
        setOnline(false);
        approveFirstRow(watch);
        awaitDialog(noInternet);

        setOnline(true);
        signIn("wrong");
        sync();
        awaitDialog("Transaction Failed. Please try again");

        setOnline(false);
        sync();
        awaitDialog(noInternet);
    }

    private void setOnline(boolean on) {
        shadowOf(network).setActiveNetworkInfo(on ? online : null);
    }

    private void signIn(String password) throws Exception {
        Cordova.exec(phone.get(), "WatchConnectivity", "cordovaGetFileContentsWithattachemnts",
                new JSONArray(Arrays.asList("http://localhost:8585", "DEMO", password)));
    }

    /** Opens the workflow screen from the watch's menu; it syncs at once. */
    private static WorkFlowActivity sync() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.workflow).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(WorkFlowActivity.class, started).setup().get();
    }

    private static List<String> rows(WorkFlowActivity watch) throws Exception {
        RecyclerView list = (RecyclerView) watch.findViewById(R.id.listView1);
        Await.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.details)).getText().toString());
        }
        return rows;
    }

    private static void approveFirstRow(WorkFlowActivity watch) {
        ((RecyclerView) watch.findViewById(R.id.listView1)).getChildAt(0).findViewById(R.id.approve).performClick();
    }

    private static void awaitDialog(String message) throws Exception {
        Await.until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && message.equals(shadowOf(dialog).getMessage().toString());
        });
    }
}
