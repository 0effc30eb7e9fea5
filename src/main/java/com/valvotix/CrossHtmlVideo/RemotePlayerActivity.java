/*
 * Base for players that take remote commands. A subclass's onCreate calls startRemote, which opens
 * a new session-log row, registers the broadcast receiver and connects the Wearable client.
 * onConnected then adds the message listener. Commands from both sources reach the subclass's
 * onCommand on the UI thread. onDestroy undoes that registration. When the activity is finishing,
 * it also logs "Closed" and broadcasts "doneclick". It expects startRemote to have run.
 */
package com.valvotix.CrossHtmlVideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.valvotix.baseutils.ConstantData;

/**
 * A player that takes remote commands: from the watch on /message and from the BLE side as
 * ConstantData.videoActcionFilter broadcasts. It keeps the session log under "content_id" and
 * sends "doneclick" with "functionname" on leaving.
 */
public abstract class RemotePlayerActivity extends Activity implements MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Subclasses also use this path when they send messages to the watch.
     */
    protected static final String WEAR_MESSAGE_PATH = "/message";
    /**
     * Extra of the ConstantData.videoActcionFilter broadcast that holds the command.
     */
    public static final String COMMAND_EXTRA = "command";

    /**
     * Built in startRemote; null before that.
     */
    protected GoogleApiClient mApiClient;
    private ConstantClassCrossPlatForm sqliteObj;
    private String contentId, functionname;

    /**
     * Starts the session log and listens for commands; called from onCreate.
     */
    protected void startRemote() {
        contentId = getIntent().getStringExtra("content_id");
        functionname = getIntent().getStringExtra("functionname");
        sqliteObj = new ConstantClassCrossPlatForm(this);
        // Each start inserts a new row, and addSessionLog appends to the newest row of the content
        // id, so this session's lines stay together.
        sqliteObj.startSessionLog(contentId);

        registerReceiver(mCommandReceiver, ConstantData.videoActcionFilter);
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();
        // Connecting is asynchronous; onConnected is called once it succeeds.
        mApiClient.connect();
    }

    /**
     * Called on the UI thread; the command is null when a broadcast lacks the extra.
     */
    protected abstract void onCommand(String command);

    private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onReceive of a receiver registered this way runs on the main thread.
            onCommand(intent.getStringExtra(COMMAND_EXTRA));
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
        // Messages sent before the client connects are not received, because the listener is added
        // only here.
        Wearable.MessageApi.addListener(mApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
            // Posted so that watch commands, like broadcast ones, reach onCommand on the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bytes are decoded with the platform default charset.
                    onCommand(new String(messageEvent.getData()));
                }
            });
        }
    }

    /**
     * addSessionLog adds the time stamp and the newline.
     */
    protected void log(String text) {
        sqliteObj.addSessionLog(contentId, text);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCommandReceiver);
        Wearable.MessageApi.removeListener(mApiClient, this);
        mApiClient.disconnect();
        // True only when the activity is really leaving, not when it is being recreated, such as
        // after a rotation.
        if (isFinishing()) {
            log("Closed");
            Intent done = new Intent("doneclick");
            // A missing function name is sent as "".
            done.putExtra("functionname", functionname == null ? "" : functionname);
            sendBroadcast(done);
        }
        // Closed after the "Closed" line, because log still needs the database.
        sqliteObj.close();
        super.onDestroy();
    }
}
