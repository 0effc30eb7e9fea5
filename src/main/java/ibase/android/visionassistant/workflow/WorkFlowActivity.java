/*
 * Shows a list of pending workflow entries on the watch, filled from messages sent by a connected
 * node over the Wearable message API, and sends back each entry the user approves. onCreate builds
 * the empty list, the click callback and the adapter, then starts a GoogleApiClient. onConnected
 * registers the listeners and sends "sync". onMessageReceived then either shows a status dialog
 * for "success", "error" or "no internet", or parses any other payload as a JSON array into models
 * and attaches the adapter. The models list is shared by reference with WorkFlowAdapter, so each
 * change to it is followed by notifyDataSetChanged.
 */
package ibase.android.visionassistant.workflow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableRecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.visionassistant.MainActivity;
import ibase.android.visionassistant.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFlowActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener, MessageApi.MessageListener
{
    String TAG = WorkFlowActivity.class.getSimpleName();
    WorkFlowAdapter workFlowAdapter;
    /**
     * Backing list shared with workFlowAdapter by reference; rows are appended in
     * onMessageReceived and removed in getclickPos.
     */
    ArrayList<WorkFlowModel> models;
    LinearLayout progressBar;
    String approved;
    WearableRecyclerView mRecyclerView;
    /**
     * Callback handed to the adapter; each row's approve button calls it with that row's position.
     */
    Getclick getdata;
    /**
     * Holds the last entry sent; it is rebuilt on each click and cleared by sendMessage's worker
     * thread once a send succeeds.
     */
    HashMap<String, String> sendarraystring;

    /**
     * Set true in onConnected and false on suspension or failure; initWtach reads it to choose
     * between sending "sync" and showing the reconnect dialog.
     */
    boolean GApiconnected;
    private GoogleApiClient mApiClient;
    /**
     * Written by resolveNode; sendMessage looks up connected nodes itself instead of reading this
     * field.
     */
    Node mNode;

    public static void printLog(String text)
    {
        Log.e("WORKFLOW_DATA", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);
        progressBar = findViewById(R.id.progressbar);
        getdata = new Getclick()
        {
            @Override
            public void getclickPos(int position)
            {
                // Keys are the model's field names (e.g. "sIGNFOR"), not the upper-case keys the
                // incoming JSON uses.
                sendarraystring = new HashMap();
                sendarraystring.put("sIGNFOR", models.get(position).sIGNFOR);
                sendarraystring.put("cONTEXT1", models.get(position).cONTEXT1);
                sendarraystring.put("cONTEXT2", models.get(position).cONTEXT2);
                sendarraystring.put("cONTEXT3", models.get(position).cONTEXT3);
                sendarraystring.put("cREATEDATE", models.get(position).cREATEDATE);
                sendarraystring.put("rOLECODESIGN", models.get(position).rOLECODESIGN);
                sendarraystring.put("rEFSER", models.get(position).rEFSER);
                sendarraystring.put("rEFID", models.get(position).rEFID);
                sendarraystring.put("lINENO", models.get(position).lINENO);
                sendarraystring.put("sIGNSTATUS", models.get(position).sIGNSTATUS);
                sendarraystring.put("oBJNAME", models.get(position).oBJNAME);
                sendarraystring.put("uSERINPUT", models.get(position).uSERINPUT);
                sendarraystring.put("wRKFLWOPT", models.get(position).wRKFLWOPT);
                sendarraystring.put("uPDATE_FLAG",models.get(position).uPDATE_FLAG);

                // JSONObject(Map) turns each map entry into a string property, so the message is
                // one flat JSON object.
                JSONObject json = new JSONObject(sendarraystring);
                sendMessage(json.toString());
                // The row is dropped right after the send thread starts, without waiting for the
                // result; notifyDataSetChanged then rebinds every row so each button's captured
                // position matches the shorter list.
                models.remove(position);
                workFlowAdapter.notifyDataSetChanged();
            }
        };
        mRecyclerView = findViewById(R.id.listView1);
        // Rows shift left by their own height times their relative vertical position; see
        // CircularOffsettingHelper.
        CircularOffsettingHelper helper=new CircularOffsettingHelper();
        mRecyclerView.setOffsettingHelper(helper);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        initGoogleApiClient();
        // The callback reads this field at click time, and the adapter below receives this same
        // instance.
        models = new ArrayList();
        workFlowAdapter = new WorkFlowAdapter(models, getdata);
        // The list was just created, so it is empty here: the progress bar shows, and the adapter
        // is attached only when a list arrives in onMessageReceived.
        if (models.size() != 0 && models.size() > 0)
        {
            mRecyclerView.setAdapter(workFlowAdapter);
            workFlowAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        } else
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    private void initGoogleApiClient()
    {
        mApiClient = new GoogleApiClient.Builder( this )
                .addApi( Wearable.API )
                .addConnectionCallbacks( this )
                .addOnConnectionFailedListener( this )
                .build();

        // Guards against a second connect while a connection is already live or pending.
        if( !mApiClient.isConnected() && !mApiClient.isConnecting() )
            mApiClient.connect();
    }
    protected void onResume()
    {
        super.onResume();
        // Reconnects after the activity returns to the foreground; the null check covers the case
        // where onCreate has not built the client.
        if( mApiClient != null && !( mApiClient.isConnected() || mApiClient.isConnecting() ) )
            mApiClient.connect();

        // Posts the /notification data item on every resume; sendNotification also accepts a
        // client that is still connecting.
        sendNotification();

    }
    @Override
    public void onConnected( @Nullable Bundle bundle )
    {
        Log.e("onConnected","Connected !!!");
        GApiconnected=true;
        // Incoming messages from now on are delivered to onMessageReceived.
        Wearable.MessageApi.addListener( mApiClient, this );
        Wearable.CapabilityApi.addListener(
                mApiClient, this, Uri.parse( "proteus_wear://" ), CapabilityApi.FILTER_REACHABLE );
        resolveNode();
        // GApiconnected was set just above, so when called from here this sends "sync".
        initWtach();
    }
    private void initWtach()
    {
            if (GApiconnected)
            {
                // Sends the literal text "sync" to every connected node through sendMessage.
                sendMessage("sync");
            } else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage("Please connect watch & phone and try again.")
                        .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent =new Intent(WorkFlowActivity.this, MainActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                                finish();
                            }
                        });

                    // Building and showing the dialog is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            builder.create().show();
                        }
                    });
            }


    }
    @Override
    protected void onDestroy()
    {
        // Listeners are removed while the client still exists, before disconnect releases it.
        Wearable.MessageApi.removeListener( mApiClient, this );
        Wearable.CapabilityApi.removeListener( mApiClient, this );
        mApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionSuspended( int i )
    {
        GApiconnected=false;
        Log.e("onConnectionSuspended","onConnectionSuspended!!!:   "+i);
    }

    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult )
    {
        GApiconnected=false;
        Log.e("onConnectionFailed","onConnectionFailed!!!:   "+connectionResult);
    }

    @Override
    public void onCapabilityChanged( CapabilityInfo capabilityInfo )
    {
        Log.d( "MobileActivity", "capabilityInfo :" + capabilityInfo );
    }

    @Override
    public void onMessageReceived( MessageEvent messageEvent )
    {
        // Decoded with the platform default charset, matching getBytes() in sendMessage.
        String result = new String( messageEvent.getData() );
        // Status words are matched exactly and case-sensitively; any other text falls through to
        // the JSON branch.
        if (result.equals("success")) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Transaction Successful")
                    .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        } else if (result.equals("error"))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Transaction Failed. Please try again")
                    .setCancelable(false).setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                           Intent intent =new Intent(WorkFlowActivity.this, MainActivity.class);
                           startActivity(intent);
                        }
                    });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        } else if (result.equals("no internet")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Transaction Failed. Please connect your phone to internet and try again")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // MainActivity opens only when the list never loaded (bar still
                            // visible); in both cases this activity finishes.
                            if (progressBar.getVisibility() == View.VISIBLE) {
                                progressBar.setVisibility(View.GONE);
                                Intent intent = new Intent(WorkFlowActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                            finish();
                        }
                    });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        } else {
            // Any other payload is the workflow list as a JSON array
            try {
                // Skips an empty payload; a payload that is not a JSON array throws JSONException
                // and is only printed.
                if((result.equals("")==false)&(result.length()>0)) {
                    Log.e("workFlow", result);
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A missing key makes getString throw, ending the whole parse in the catch
                        // below; rows added before that stay in models, but the bar is not hidden
                        // and the adapter is not attached by this call.
                        String SIGNFOR = jsonObject.getString("SIGNFOR");
                        String CONTEXT1 = jsonObject.getString("CONTEXT1");
                        String CONTEXT2 = jsonObject.getString("CONTEXT2");
                        String CONTEXT3 = jsonObject.getString("CONTEXT3");
                        String CREATEDATE = jsonObject.getString("CREATEDATE");
                        String ROLECODESIGN = jsonObject.getString("ROLECODESIGN");
                        String REFSER = jsonObject.getString("REFSER");
                        String REFID = jsonObject.getString("REFID");
                        String LINENO = jsonObject.getString("LINENO");
                        String SIGNSTATUS = jsonObject.getString("SIGNSTATUS");
                        String OBJNAME = jsonObject.getString("OBJNAME");
                        String USERINPUT = jsonObject.getString("USERINPUT");
                        String WRKFLWOPT = jsonObject.getString("WRKFLWOPT");
                        String UPDATE_FLAG  = jsonObject.getString("UPDATE_FLAG");
                        WorkFlowModel workFlowModel = new WorkFlowModel(SIGNFOR,
                                CONTEXT1,
                                CONTEXT2,
                                CONTEXT3,
                                CREATEDATE,
                                ROLECODESIGN,
                                REFSER,
                                REFID,
                                LINENO,
                                SIGNSTATUS,
                                OBJNAME,
                                USERINPUT,
                                WRKFLWOPT,
                                UPDATE_FLAG);
                        // Rows are appended, so a second list message adds to the existing entries
                        // instead of replacing them.
                        models.add(workFlowModel);
                    }

                    progressBar.setVisibility(View.GONE);
                    // setAdapter runs on every list message; it reattaches the same adapter
                    // instance.
                    mRecyclerView.setAdapter(workFlowAdapter);
                    workFlowAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void sendNotification()
    {
        // A client that is still connecting is accepted as well as a connected one.
        if( mApiClient.isConnected() || mApiClient.isConnecting() )
        {
            PutDataMapRequest putRequest = PutDataMapRequest.create( "/notification" );
            DataMap map = putRequest.getDataMap();
            // The current time makes each put differ from the last, so the data item changes on
            // every call; it is stored as a double.
            map.putDouble( "timestamp", System.currentTimeMillis() );
            map.putString( "title", "WatchHandlerApplication" );
            map.putString( "content", "Tap here to wakeup the application" );
            PutDataRequest request = putRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem( mApiClient, request );
        }
        else
        {
            Log.e( WorkFlowActivity.class.getSimpleName(), "No connection to wearable available!" );
        }
    }

    private void resolveNode()
    {
        // Asynchronous: after the loop, mNode holds the last node returned, or keeps its old value
        // when none are connected.
        Wearable.NodeApi.getConnectedNodes( mApiClient ).setResultCallback( new ResultCallback<NodeApi.GetConnectedNodesResult>()
        {
            @Override
            public void onResult( NodeApi.GetConnectedNodesResult getConnectedNodesResult )
            {
                for( Node node : getConnectedNodesResult.getNodes() )
                    mNode = node;
            }
        } );
    }
    private void sendMessage(final String msg) {
        // await() blocks, so the node lookup and the sends run on a new thread rather than on the
        // caller's thread, which can be the UI thread.
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes( mApiClient ).await();
                Log.e("Nodes",":"+nodes.getNodes().size());
                for( Node node : nodes.getNodes() )
                {
                    // Each connected node gets the same bytes on path "/send_data", and each send
                    // waits for its result before the next begins.
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage( mApiClient, node.getId(), "/send_data", (msg).getBytes() ).await();
                    Log.e("Result of Message",":"+result.getStatus());
                    if( result.getStatus().isSuccess() )
                    {
                        // The stored entry is cleared when any node accepts a send; this also
                        // happens for a "sync" send.
                        if(sendarraystring!=null) {
                            if (sendarraystring.size() != 0) {
                                sendarraystring.clear();
                            }
                        }
                    }
                }
            }
        } ).start();
    }
    // Shifts each row sideways according to how far down the list it sits
    public class CircularOffsettingHelper extends WearableRecyclerView.OffsettingHelper{
        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            // Example: parent height 320, child top 160 gives progress 0.5, so a child 80 high
            // shifts 40 px left; a child at the top does not shift.
            float progress = (float) child.getTop() / parent.getHeight();
            child.setTranslationX(-child.getHeight() * progress);
        }
    }

}
