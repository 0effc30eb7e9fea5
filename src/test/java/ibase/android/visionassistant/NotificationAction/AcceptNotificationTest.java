/*
 * Sends AcceptNotification broadcasts that approve workflow rows on the AppServer on port 8585,
 * then checks the server inbox and the posted notifications. Before each test the server starts,
 * AsyncTasks are set to run inline, and a DEMO login returns the TOKEN_ID. accept() passes that
 * token as UUID, and inbox() uses it to fetch the pending rows. accept() idles the main looper
 * after each broadcast, so the receiver's result has been handled when the test asserts. On
 * success the row leaves the inbox and notification 7 is cancelled. Offline and server-error
 * answers post notifications titled "Transaction Failed:" followed by the reason.
 */
package ibase.android.visionassistant.NotificationAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renvovia.plugins.watchConnectivity.HTTPURLConnection;

import ibase.android.visionassistant.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.AppServer;

/** Approving a workflow row from a notification, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AcceptNotificationTest {
    /**
     * Base URL for the service; login and getInbox are appended to it.
     */
    private static final String SERVER = "http://localhost:8585/ibase/rest/E12ExtService/";

    private AppServer server;
    private Application context;
    private NotificationManager notifications;
    private String token;

    @Before
    public void startServer() throws Exception {
        // A new server starts for each test on the fixed port and is stopped in @After, so the
        // next test can bind the port again.
        server = AppServer.start(8585);
        // The receiver's AsyncTask runs its request at once; its result still comes on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        HashMap<String, String> login = new HashMap<>();
        login.put("USER_CODE", "DEMO");
        login.put("PASSWORD", "demo-pass");
        String answer = new HTTPURLConnection().ServerData(SERVER + "login", login);
        // The token is read from Response.results.TOKEN_ID in the login answer.
        token = new JSONObject(answer).getJSONObject("Response").getJSONObject("results").getString("TOKEN_ID");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void approvingSignsRowAndCancelsNotification() throws Exception {
        // Posted with the app name as tag and id 7, the same id that accept() sends as notID.
        notifications.notify(context.getString(R.string.app_name), 7,
                new Notification.Builder(context, "approvals").setSmallIcon(R.drawable.icon).build());

        accept("Approve PO 4711", "PO", "4711");
        // A size of 0 means the receiver cancelled notification 7.
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(inbox().contains("\"REFID\":\"4711\""));
        // Row 815 is still pending, so only the approved row 4711 left the inbox.
        assertTrue(inbox().contains("\"REFID\":\"815\""));
    }

    @Test
    public void offlineOrErrorAnswerPostsTransactionFailed() throws Exception {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline; the original value is kept so it
        // can be restored.
        shadowOf(network).setActiveNetworkInfo(null);
        accept("Approve LR 815", "LR", "815");
        // At this point exactly one notification has been posted, so get(0) is the offline
        // failure.
        assertEquals("Transaction Failed:No internet connection", notificationTitles().get(0));
        // The failed approval leaves row 815 in the inbox.
        assertTrue(inbox().contains("\"REFID\":\"815\""));

        shadowOf(network).setActiveNetworkInfo(online);
        accept("Approve PO 999", "PO", "999");
        // After sorting, the "<Response" title comes before "No internet", because '<' sorts below
        // 'N', so get(0) is the server-error title.
        assertTrue(notificationTitles().get(0).startsWith("Transaction Failed:<Response><status>error</status>"));
        // The same transaction is sent once only
        accept("Approve PO 999", "PO", "999");
        // Two titles remain, the offline failure and the first PO 999 error, so the repeated
        // accept posted no third notification.
        assertEquals(2, notificationTitles().size());
    }

    /** The notification's approve action, with its XML payload, as the notification's intent sends it. */
    private void accept(String message, String refSer, String refId) {
        // Only REF_SER and REF_ID change between calls; SERVER_URL points back at the same server.
        String xml = "<Root><OBJ_NAME>PURCHASE_ORDER</OBJ_NAME><REF_SER>" + refSer + "</REF_SER><REF_ID>" + refId
                + "</REF_ID><LINE_NO>1</LINE_NO><USER_ID>DEMO</USER_ID><SERVER_URL>http://localhost:8585</SERVER_URL>"
                + "<SITE_CODE>S1</SITE_CODE></Root>";
        // Explicit broadcast to AcceptNotification carrying msg, notID 7, the login token as UUID
        // and the XML payload.
        context.sendBroadcast(new Intent(context, AcceptNotification.class).putExtra("msg", message)
                .putExtra("notID", 7).putExtra("UUID", token).putExtra("XMLData", xml));
        // Runs the work the receiver posted to the main looper, so its notifications exist before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the raw JSON answer; the tests search it for substrings such as "REFID":"4711".
     */
    private String inbox() {
        HashMap<String, String> request = new HashMap<>();
        request.put("TOKEN_ID", token);
        return new HTTPURLConnection().ServerData(SERVER + "getInbox", request);
    }

    /** The titles of the posted notifications, sorted. */
    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        // Sorting makes the result independent of the order in which the manager returns
        // notifications.
        Collections.sort(titles);
        return titles;
    }
}
