/*
 * A wear remote for video playback that sends one fixed command string per button on the
 * "/message" path through a Wearable GoogleApiClient. The client is built and connected on create,
 * disconnected on stop and reconnected on resume. Every button goes through
 * HtmlPlayerActivity.sendMessage with the same client and path, so only the command constant
 * differs between them. The screen is kept on while this window shows, so the remote stays ready
 * between presses.
 */
package ibase.android.visionassistant.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;

/**
 * Remote for the phone's video player: each button sends its ConstantData command on /message,
 * which BTLEVideoPlayerActivity plays out.
 */
public class VideoPlayerActivity extends Activity {

    private static final String WEAR_MESSAGE_PATH = "/message";
    private GoogleApiClient mApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // FLAG_KEEP_SCREEN_ON applies only while this window is visible, so the device can sleep
        // again once the remote is left.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        // connect() returns at once and finishes in the background. That is why onResume checks
        // both isConnected and isConnecting before it starts another attempt.
        mApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop disconnects, so each resume reconnects.
        if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // The client is disconnected only when it is connected, and onResume restores the
        // connection when the screen returns.
        if (mApiClient.isConnected()) {
            mApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * Each handler takes a View in the form android:onClick handlers use, ignores it, and sends
     * one command.
     */
    public void playButton(View view) {
        HtmlPlayerActivity.sendMessage(mApiClient, WEAR_MESSAGE_PATH, ConstantData.PLAY);
    }

    public void pauseButton(View view) {
        HtmlPlayerActivity.sendMessage(mApiClient, WEAR_MESSAGE_PATH, ConstantData.PAUSE);
    }

    public void forwardButton(View view) {
        HtmlPlayerActivity.sendMessage(mApiClient, WEAR_MESSAGE_PATH, ConstantData.FORWARD);
    }

    public void backwardButton(View view) {
        HtmlPlayerActivity.sendMessage(mApiClient, WEAR_MESSAGE_PATH, ConstantData.BACKWARD);
    }
}
