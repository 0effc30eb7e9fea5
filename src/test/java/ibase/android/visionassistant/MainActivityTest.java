/*
 * Robolectric tests for the watch-side MainActivity and WorkFlowActivity. The first test clicks
 * two menu buttons in turn and reads the intents each click started. The second closes the
 * workflow screen first and then sends it a message over the Wearable API from a separate client.
 * It passes only if the closed screen's progress bar is left as it was.
 */
package ibase.android.visionassistant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import ibase.android.visionassistant.remote.RemoteMainActivity;
import ibase.android.visionassistant.workflow.WorkFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuButtonsOpenWorkflowAndRemote() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.workflow).performClick();
        // getNextStartedActivity takes the intent out of the queue, so the next call returns the
        // intent from the remote button.
        Intent workflow = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkFlowActivity.class.getName(), workflow.getComponent().getClassName());
        // The workflow intent carries an extra named "sync" whose value is also "sync".
        assertEquals("sync", workflow.getStringExtra("sync"));

        activity.findViewById(R.id.ble_remote).performClick();
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteMainActivity.class.getName(), remote.getComponent().getClassName());
    }

    @Test
    public void closedWorkflowScreenTakesNoMorePhoneReplies() {
        ActivityController<WorkFlowActivity> workflow = Robolectric.buildActivity(WorkFlowActivity.class).setup();
        // The screen is fully destroyed before any message is sent.
        workflow.pause().stop().destroy();
        // A second client, built on the application context, acts as the phone.
        GoogleApiClient phone = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        phone.connect();
        // Idling lets the connect finish before the nodes are queried.
        shadowOf(getMainLooper()).idle();
        // Sends to the first connected node's id.
        String node = Wearable.NodeApi.getConnectedNodes(phone).await().getNodes().get(0).getId();
        Wearable.MessageApi.sendMessage(phone, node, "/start_activity", "[]".getBytes());
        shadowOf(getMainLooper()).idle();
        // The progress bar is still visible, so the destroyed screen did not act on the
        // "/start_activity" message.
        assertEquals(View.VISIBLE, workflow.get().findViewById(R.id.progressbar).getVisibility());
        phone.disconnect();
    }
}
