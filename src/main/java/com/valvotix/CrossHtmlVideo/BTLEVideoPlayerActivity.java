/*
 * Plays a video in a VideoView and applies remote commands through onCommand. Both remote paths in
 * RemotePlayerActivity call onCommand on the UI thread. Playback events and commands go into the
 * session log.
 */
package com.valvotix.CrossHtmlVideo;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valvotix.baseutils.ConstantData;

import ibase.android.visionassistant.R;

/**
 * Plays the video of "uripath" and keeps its session log under "content_id". The watch's remote
 * (on /message) and the BLE side (ConstantData.videoActcionFilter broadcasts) send the ConstantData
 * play, pause, forward and backward commands. Leaving sends "doneclick" with "functionname".
 */
public class BTLEVideoPlayerActivity extends RemotePlayerActivity {

    /**
     * Each forward or backward command moves 10 seconds.
     */
    private static final int SEEK_STEP_MS = 10000;

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btle_video_player);
        // startRemote must run before any log call, since it opens the session log that log writes
        // to.
        startRemote();

        mVideoView = findViewById(R.id.videoView);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                log("Completed");
            }
        });
        mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uripath")));
        log("Opened " + getIntent().getStringExtra("fileName"));
        // Called before the video is prepared; VideoView starts playing once it is ready.
        mVideoView.start();
    }

    @Override
    protected void onCommand(String command) {
        // Read before acting, so the log shows where the command arrived: at 75400 ms, FORWARD
        // logs "Forward from 75 s" and seeks to 85400.
        int position = mVideoView.getCurrentPosition();
        // Unknown or null commands match no branch and are ignored.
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
            // Clamped at the start: at 4000 ms, BACKWARD seeks to max(0, -6000) = 0.
            mVideoView.seekTo(Math.max(0, position - SEEK_STEP_MS));
            log("Backward from " + position / 1000 + " s");
        }
    }
}
