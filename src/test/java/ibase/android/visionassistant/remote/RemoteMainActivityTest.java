package ibase.android.visionassistant.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ibase.android.visionassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMainActivityTest {

    @Test
    public void buttonsOpenTheVideoAndHtmlRemotes() {
        RemoteMainActivity remote = Robolectric.setupActivity(RemoteMainActivity.class);

        remote.findViewById(R.id.video).performClick();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
        remote.findViewById(R.id.html).performClick();
        assertEquals(HtmlPlayerActivity.class.getName(),
                shadowOf(remote).getNextStartedActivity().getComponent().getClassName());
    }
}
