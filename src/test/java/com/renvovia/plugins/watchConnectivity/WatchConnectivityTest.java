/*
 * Runs the WatchConnectivity plug-in end to end with an AppServer on port 8585, a BaseE12 phone
 * activity and the watch's MainActivity and WorkFlowActivity screens. Before each test the server
 * and phone start, and the plug-in must answer OK to cordovaGetFileContents. signIn passes URL,
 * user and password through cordovaGetFileContentsWithattachemnts. sync opens a fresh workflow
 * screen, rows reads it and approveFirstRow acts on it. Going offline swaps the
 * ConnectivityManager's active NetworkInfo, and results are read from the newest dialog owned by a
 * WorkFlowActivity. The last test checks HTTPURLConnection.ServerData alone, against a JDK
 * HttpServer.
 */
package com.renvovia.plugins.watchConnectivity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import ibase.android.visionassistant.BaseE12;
import ibase.android.visionassistant.MainActivity;
import ibase.android.visionassistant.R;
import ibase.android.visionassistant.workflow.WorkFlowActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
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
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.Await;

/** W2 over the wearable stand-in: the watch's workflow screen, the phone's plug-in and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchConnectivityTest {
    /**
     * Expected details text of the two inbox rows in server order: four lines each, ending in the
     * document's number.
     */
    private static final String PURCHASE = "PO 4711\nPurchase order\nAcme Supplies\n4711";
    private static final String LEAVE = "LR 815\nLeave request\nJane Miller\n815";

    private AppServer server;
    private ActivityController<BaseE12> phone;
    private ConnectivityManager network;
    /**
     * The NetworkInfo that was active at setup, kept so setOnline(true) can restore it after
     * setOnline(false) cleared it.
     */
    private NetworkInfo online;

    @Before
    public void startServerAndPhone() throws Exception {
        server = AppServer.start(8585);
        phone = Robolectric.buildActivity(BaseE12.class).setup();
        network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = network.getActiveNetworkInfo();
        // Await.result blocks until the plug-in delivers its result on the bridge.
        PluginResult connected = Await.result(phone.get(), "WatchConnectivity", "cordovaGetFileContents", new JSONArray());
        assertEquals(PluginResult.Status.OK.ordinal(), connected.getStatus());
    }

    @After
    public void stopPhoneAndServer() {
        phone.pause().stop().destroy();
        // The server is stopped after every test because each test's AppServer.start binds the
        // same fixed port 8585.
        server.stop();
    }

    @Test
    public void watchSyncListsInboxAndApproveSignsRow() throws Exception {
        signIn("demo-pass");
        WorkFlowActivity watch = sync();
        // The first sync lists both rows. After the PURCHASE row is approved, a fresh sync lists
        // only LEAVE.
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
        // rows is called only for its wait, so the list has laid out its children before child 0
        // is clicked.
        rows(watch);
        setOnline(false);
        approveFirstRow(watch);
        awaitDialog(noInternet);

        setOnline(true);
        // Back online, a wrong password makes the sync fail with the generic message instead of
        // the network one.
        signIn("wrong");
        sync();
        awaitDialog("Transaction Failed. Please try again");

        setOnline(false);
        sync();
        awaitDialog(noInternet);
    }

    /** A server answering on two lines, "form:" and the body it got; values reach it whole. */
    @Test
    public void serverDataPostsValuesFormEncodedAndAnswersAllLines() throws Exception {
        // Port 0 on loopback picks a free port. The handler answers "form:" on its own line
        // followed by the raw body it received.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = ("form:\n" + new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        HashMap<String, String> form = new HashMap<>();
        // The value holds &, =, %, + and spaces, which all have a meaning in form encoding. The
        // decode only gives back the value whole if ServerData encoded each of them, and a bare "%
        // " would make URLDecoder throw.
        form.put("XML_STRING", "<Remarks>R&D=50% + 5</Remarks>");
        String answer = new HTTPURLConnection().ServerData("http://localhost:" + echo.getAddress().getPort() + "/", form);
        echo.stop(0);
        // The expected text spans both reply lines, so ServerData has to join every response line
        // with "\n".
        assertEquals("form:\nXML_STRING=<Remarks>R&D=50% + 5</Remarks>", URLDecoder.decode(answer, "UTF-8"));
    }

    private void setOnline(boolean on) {
        // Setting a null active NetworkInfo makes the device look offline.
        shadowOf(network).setActiveNetworkInfo(on ? online : null);
    }

    /** The plug-in answers true, so the bridge reports no invalid action. */
    private void signIn(String password) throws Exception {
        // execute returns true only when the plug-in handled the action.
        assertTrue(Cordova.webView(phone.get()).getPluginManager().getPlugin("WatchConnectivity").execute("cordovaGetFileContentsWithattachemnts",
                new JSONArray(Arrays.asList("http://localhost:8585", "DEMO", password)), new CallbackContext("test", Cordova.webView(phone.get()))));
    }

    /** Opens the workflow screen from the watch's menu; it syncs at once. */
    private static WorkFlowActivity sync() {
        // Each call builds a new menu, and the workflow screen is started from the intent its
        // button fired, so any extras the menu adds reach it.
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.findViewById(R.id.workflow).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(WorkFlowActivity.class, started).setup().get();
    }

    private static List<String> rows(WorkFlowActivity watch) throws Exception {
        RecyclerView list = watch.findViewById(R.id.listView1);
        // Waits until the adapter is set and every item has a child view, so getChildAt covers all
        // rows. An adapter with zero items passes at once with zero children.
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

    /** The latest dialog of a watch screen; the phone's own (such as its page-load error) are not the watch's. */
    private static void awaitDialog(String message) throws Exception {
        // Walks the shown dialogs newest first and checks only the first one whose context wraps a
        // WorkFlowActivity. An older matching dialog doesn't count, so the wait goes on until the
        // newest watch dialog carries the message.
        Await.until(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (((ContextWrapper) shown.get(i).getContext()).getBaseContext() instanceof WorkFlowActivity) {
                    return message.equals(shadowOf((AlertDialog) shown.get(i)).getMessage().toString());
                }
            }
            return false;
        });
    }
}
