package ibase.android.visionassistant.remote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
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
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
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
        if (mApiClient.isConnected()) {
            mApiClient.disconnect();
        }
        super.onStop();
    }

    /**
     * await blocks, so each send gets its own thread. The text goes to every connected node.
     */
    private void sendMessage(final String path, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                for (Node node : nodes.getNodes()) {
                    Wearable.MessageApi.sendMessage(mApiClient, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    public void playButton(View view) {
        sendMessage(WEAR_MESSAGE_PATH, ConstantData.PLAY);
    }

    public void pauseButton(View view) {
        sendMessage(WEAR_MESSAGE_PATH, ConstantData.PAUSE);
    }

    public void forwardButton(View view) {
        sendMessage(WEAR_MESSAGE_PATH, ConstantData.FORWARD);
    }

    public void backwardButton(View view) {
        sendMessage(WEAR_MESSAGE_PATH, ConstantData.BACKWARD);
    }
}
