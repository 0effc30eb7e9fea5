/*
 * Watch menu with two buttons that open either the video player or the HTML player screen. It
 * keeps its own Wearable API client, requesting a connection in onCreate and again in onResume.
 * onResume also posts a "/notification" data item when the client is connected or connecting. Once
 * connected, it registers for messages and capability changes. Incoming messages are ignored and
 * capability changes are only logged. The listeners are removed and the client disconnected in
 * onDestroy.
 */
package ibase.android.visionassistant.remote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.visionassistant.R;

public class RemoteMainActivity extends Activity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener, MessageApi.MessageListener {

    private GoogleApiClient mApiClient;
    private TextView mTextView;
    private Button video, html;
    WatchViewStub stub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotemain);

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // The buttons exist only after the stub inflates its layout, so the click listeners are
        // attached here.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTextView = stub.findViewById(R.id.text);
                video = stub.findViewById(R.id.video);
                html = stub.findViewById(R.id.html);

                video.setOnClickListener(RemoteMainActivity.this);
                html.setOnClickListener(RemoteMainActivity.this);

            }
        });
        initGoogleApiClient();
    }

    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder( this )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .build();

        // Asks for a connection only when the client is neither connected nor connecting.
        if( mApiClient != null && !( mApiClient.isConnected() || mApiClient.isConnecting() ) )
            mApiClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a connection again when the client is neither connected nor connecting, then
        // tries to post the notification.
        if( mApiClient != null && !( mApiClient.isConnected() || mApiClient.isConnecting() ) )
            mApiClient.connect();
        // Posts the same title and content under the same "/notification" path as
        // HtmlPlayerActivity's notification.
        sendNotification();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("onConnected", "Connected !!!");
        // Registered only after the connection is up. Messages that arrive before onConnected are
        // not delivered to this menu.
        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(mApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);
    }

    @Override
    protected void onDestroy() {
        // Cleanup happens in onDestroy, not in onStop as in HtmlPlayerActivity. The listeners and
        // connection therefore stay in place while the menu sits behind a player screen.
        Wearable.MessageApi.removeListener(mApiClient, this);
        Wearable.CapabilityApi.removeListener(mApiClient, this);
        mApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d("MobileActivity", "capabilityInfo :" + capabilityInfo);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Connection failures are received but cause no retry and no message.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    private void sendNotification() {

        if ( !mApiClient.isConnected() && !mApiClient.isConnecting() ) {
            Log.e( RemoteMainActivity.class.getSimpleName(), "No connection to wearable available!" );
        }else {
            PutDataMapRequest dataMap = PutDataMapRequest.create("/notification");
            dataMap.getDataMap().putDouble("timestamp", System.currentTimeMillis());
            dataMap.getDataMap().putString("title", "WatchHandlerApplication");
            dataMap.getDataMap().putString("content", "Tap here to wakeup the application");
            PutDataRequest putDataRequest = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(mApiClient, putDataRequest);
        }
    }

    @Override
    public void onClick(View v) {

        // Only the video and html button ids match a case. Other views start nothing.
        switch (v.getId()) {
            case R.id.video:
                startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class));
                break;
            case R.id.html:
                startActivity(new Intent(getApplicationContext(), HtmlPlayerActivity.class));
                break;
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

    }
}
