package ibase.android.visionassistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ibase.android.visionassistant.remote.RemoteMainActivity;
import ibase.android.visionassistant.workflow.WorkFlowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuButtonsOpenWorkflowAndRemote() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.findViewById(R.id.workflow).performClick();
        Intent workflow = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkFlowActivity.class.getName(), workflow.getComponent().getClassName());
        assertEquals("sync", workflow.getStringExtra("sync"));

        activity.findViewById(R.id.ble_remote).performClick();
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteMainActivity.class.getName(), remote.getComponent().getClassName());
    }
}
