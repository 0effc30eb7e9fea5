/*
 * Robolectric tests of RemoteMainActivity: one clicks its video and html buttons in turn and
 * checks, through the shadow activity's record of started intents, that each click starts the
 * matching player activity; the other runs the activity through setup and then pause, stop and
 * destroy, and checks that the GoogleApiClient kept in its mApiClient field is connected after
 * setup and disconnected after destroy.
 */
package ibase.android.visionassistant.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;

import ibase.android.visionassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteMainActivityTest {

    @Test
    public void buttonsOpenTheVideoAndHtmlRemotes() {
        RemoteMainActivity remote = Robolectric.setupActivity(RemoteMainActivity.class);

        remote.findViewById(R.id.video).performClick();
        // getNextStartedActivity hands back the oldest started intent not yet read, so each
        // assertion sees the intent from the click just before it.
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        remote.findViewById(R.id.html).performClick();
        assertEquals(HtmlPlayerActivity.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheMenuDisconnectsItsClient() {
        ActivityController<RemoteMainActivity> remote = Robolectric.buildActivity(RemoteMainActivity.class).setup();
        GoogleApiClient client = ReflectionHelpers.getField(remote.get(), "mApiClient");
        assertTrue(client.isConnected());
        remote.pause().stop().destroy();
        assertFalse(client.isConnected());
    }
}
