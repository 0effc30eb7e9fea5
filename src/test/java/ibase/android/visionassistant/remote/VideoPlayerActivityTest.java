/*
 * Robolectric test that the watch-side VideoPlayerActivity controls the video shown by the
 * phone-side BTLEVideoPlayerActivity. Both activities run in the same test, and the phone side
 * gets its clip path and content id as intent extras. Each click on a watch button is followed by
 * Await.until, which keeps idling the main looper until the phone's VideoView, read through its
 * ShadowVideoView, reaches the expected state or position.
 */
package ibase.android.visionassistant.remote;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;

import ibase.android.visionassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import server.Await;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void watchButtonsPlayPauseAndMoveThePhonesVideo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BTLEVideoPlayerActivity.class)
                .putExtra("uripath", "file:///sdcard/clip.mp4").putExtra("content_id", "c5");
        ActivityController<BTLEVideoPlayerActivity> phone = Robolectric.buildActivity(BTLEVideoPlayerActivity.class, intent).setup();
        ActivityController<VideoPlayerActivity> watch = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
        // Runs the work both activities posted while being set up, before the first click.
        shadowOf(getMainLooper()).idle();
        VideoView video = phone.get().findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);

        watch.get().findViewById(R.id.pauseButton).performClick();
        Await.until(() -> shadow.getCurrentVideoState() == ShadowVideoView.PAUSE);
        watch.get().findViewById(R.id.forwardButton).performClick();
        // These are exact positions in milliseconds: two forward clicks and then one backward
        // click go from 0 to 10000, then 20000, then back to 10000, so any step other than 10000
        // makes Await.until fail after 30 s.
        Await.until(() -> video.getCurrentPosition() == 10000);
        watch.get().findViewById(R.id.forwardButton).performClick();
        Await.until(() -> video.getCurrentPosition() == 20000);
        watch.get().findViewById(R.id.backwardButton).performClick();
        Await.until(() -> video.getCurrentPosition() == 10000);
        watch.get().findViewById(R.id.playButton).performClick();
        Await.until(() -> shadow.getCurrentVideoState() == ShadowVideoView.START);
        // The previous state being PAUSE shows that play resumed the paused video rather than
        // restarting one that was already playing.
        assertEquals(ShadowVideoView.PAUSE, shadow.getPrevVideoState());

        watch.pause().stop().destroy();
        phone.pause().stop().destroy();
    }
}
