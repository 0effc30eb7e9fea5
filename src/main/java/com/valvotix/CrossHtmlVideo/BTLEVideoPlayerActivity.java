package com.valvotix.CrossHtmlVideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;

/**
 * Plays the video of "uripath" and keeps its session log under "content_id". The watch's remote
 * (on /message) and the BLE side (ConstantData.videoActcionFilter broadcasts) send the ConstantData
 * play, pause, forward and backward commands. Leaving sends "doneclick" with "functionname".
 */
public class BTLEVideoPlayerActivity extends Activity implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks {

    private static final String WEAR_MESSAGE_PATH = "/message";
    /**
     * Extra of the ConstantData.videoActcionFilter broadcast that holds the command.
     */
    public static final String COMMAND_EXTRA = "command";
    private static final int SEEK_STEP_MS = 10000;

    private VideoView mVideoView;
    private GoogleApiClient mApiClient;
    private ConstantClassCrossPlatForm sqliteObj;
    private String contentId, functionname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btle_video_player);
        contentId = getIntent().getStringExtra("content_id");
        functionname = getIntent().getStringExtra("functionname");
        sqliteObj = new ConstantClassCrossPlatForm(this);
        sqliteObj.startSessionLog(contentId);

        mVideoView = (VideoView) findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                log("Completed");
            }
        });
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uripath")));
        log("Opened " + getIntent().getStringExtra("fileName"));
        mVideoView.start();

        registerReceiver(mCommandReceiver, ConstantData.videoActcionFilter);
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        mApiClient.connect();
    }

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCommand(intent.getStringExtra(COMMAND_EXTRA));
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.MessageApi.addListener(mApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCommand(new String(messageEvent.getData()));
                }
            });
        }
    }

    private void onCommand(String command) {
        int position = mVideoView.getCurrentPosition();
        if (ConstantData.PLAY.equals(command)) {
            mVideoView.start();
            log("Play at " + position / 1000 + " s");
        } else if (ConstantData.PAUSE.equals(command)) {
            mVideoView.pause();
            log("Pause at " + position / 1000 + " s");
        } else if (ConstantData.FORWARD.equals(command)) {
            mVideoView.seekTo(position + SEEK_STEP_MS);
            log("Forward from " + position / 1000 + " s");
        } else if (ConstantData.BACKWARD.equals(command)) {
            mVideoView.seekTo(Math.max(0, position - SEEK_STEP_MS));
            log("Backward from " + position / 1000 + " s");
        }
    }

    private void log(String text) {
        sqliteObj.addSessionLog(contentId, text);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        Wearable.MessageApi.removeListener(mApiClient, this);
        mApiClient.disconnect();
        if (isFinishing()) {
            log("Closed");
            Intent done = new Intent("doneclick");
            done.putExtra("functionname", functionname == null ? "" : functionname);
            sendBroadcast(done);
        }
        sqliteObj.close();
        super.onDestroy();
    }
}
