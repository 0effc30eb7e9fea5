/*
 * Watch screen that shows pages sent from a connected node, either as a list of entries or as a
 * single image, and sends navigation commands back. onCreate builds a Wearable API client. Once it
 * connects, the activity registers for messages and capability changes, and onResume sends
 * "connect" and posts a notification data item. Each "/message" payload is split into lines. The
 * first line supplies a path, and the rest become list text, link captions or Base64 image data.
 * List taps and the back, home and forward buttons each send a command on that same path, using
 * the shared lists, getUrlPath and count.
 */
package ibase.android.visionassistant.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.visionassistant.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlPlayerActivity extends Activity implements AdapterView.OnItemClickListener, MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks, CapabilityApi.CapabilityListener {

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private TextView textView;
    private static final String TAG = "WatchActivity";
    private TextView mTextView;
    private ImageView mImageView;
    /**
     * Created once in onCreate through initGoogleApiClient. Every send, listener registration and
     * lifecycle step in this class goes through this one client.
     */
    private GoogleApiClient mApiClient;

    private static final String WEAR_MESSAGE_PATH = "/message";
    private static final String SMART_WEAR_CAPABILITY_NAME = "android_wear";
    private Button goButton;
    private static final String SET_PREVIOUS_LINK = "previousLink";
    private int notificationId = 1;
    protected ArrayList<String> results;

    /**
     * Lines of the latest message. The header line is removed after getUrlPath has been read from
     * it.
     */
    public ArrayList<String> subString;
    /**
     * Entries shown in the list. onItemClick indexes this list by the tapped position, so it must
     * stay in the same order as the adapter built in callListView.
     */
    public ArrayList<String> subHeading;
    public ArrayList<String> anchorTagArray;
    public ArrayList<String> htmlFileList;
    /**
     * Holds the raw anchor markup for each kept link, added in step with its entry in subHeading.
     */
    public ArrayList<String> linkArray;
    /**
     * Third ';'-separated field of the message's first line. It is prefixed to selections sent
     * back and is also used to derive the stored image path.
     */
    public String getUrlPath;
    /**
     * count is the number of pages handled and drives updateButtonVisibility. imageClick counts
     * image pages; once it is above zero, forwardButton reloads getUrlPath from the stored image
     * path.
     */
    public int count = 0,imageClick = 0;
    public ImageButton backButton, homeButton, forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_player);

        final WatchViewStub stub = findViewById(R.id.watch_view_stub);
        // The stub inflates its layout after onCreate returns, so the lists and views are only
        // assigned here. Until this callback runs they are still null.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mTextView = stub.findViewById(R.id.text);
                subString = new ArrayList<String>();
                subHeading = new ArrayList<String>();
                anchorTagArray = new ArrayList<String>();
                htmlFileList = new ArrayList<String>();
                linkArray = new ArrayList<String>();
                backButton = findViewById(R.id.backButtonImage);
                homeButton = findViewById(R.id.homeButtonImage);
                forwardButton = findViewById(R.id.forwardButtonImage);


                mListView = findViewById(R.id.list_view);
                mListView.setOnItemClickListener(HtmlPlayerActivity.this);
                mImageView = findViewById(R.id.imageView);
            }
        });
        // Keeps the display on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only a connection request is made here. Message and capability listeners are added
        // later, in onConnected.
        initGoogleApiClient();
    }

    /**
     * Posts a "/notification" data item with a timestamp, title and content when the client is
     * connected or connecting. Otherwise it only logs an error.
     */
    private void sendNotification() {

        if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
            Log.e(TAG, "No connection to wearable available!");
        } else {
            PutDataMapRequest dataMap = PutDataMapRequest.create("/notification");
            // The timestamp differs on every call, so each posted item differs from the one before
            // it.
            dataMap.getDataMap().putDouble("timestamp", System.currentTimeMillis());
            dataMap.getDataMap().putString("title", "WatchHandlerApplication");
            dataMap.getDataMap().putString("content", "Tap here to wakeup the application");
            PutDataRequest putDataRequest = dataMap.asPutDataRequest();
            Wearable.DataApi.putDataItem(mApiClient, putDataRequest);
        }
    }


    /**
     * Builds the client with the Wearable API and this activity as the connection callback, then
     * asks it to connect. No failure listener is registered.
     */
    private void initGoogleApiClient() {
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .build();

        if (!mApiClient.isConnected() && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop disconnects the client, so coming back to this screen requests a new connection
        // here.
        if (mApiClient != null && !mApiClient.isConnected() && !mApiClient.isConnecting()) {
            mApiClient.connect();
        }
        // Tells each connected node that this screen is up. The actual send runs on a background
        // thread inside sendMessage.
        sendMessage(mApiClient, WEAR_MESSAGE_PATH, "connect");
        sendNotification();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        Toast.makeText(HtmlPlayerActivity.this, "onCapabilityChanged: " + capabilityInfo,
                Toast.LENGTH_LONG).show();

    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        // All parsing and view updates are posted to the UI thread, because only that thread may
        // change views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Messages on any other path are ignored.
                if (messageEvent.getPath().equalsIgnoreCase(WEAR_MESSAGE_PATH)) {
                    // The payload bytes become a string in the platform default charset and are
                    // split on newlines. For example, "a;b;/x/y/page\n<a href=\"p.png\"></a>"
                    // yields two items.
                    String message = new String(messageEvent.getData());
                    System.out.println("String messageEvent : " + message);
                    String[] items = message.split("\n");
                    System.out.println("items : " + items.length);
                    if (!subString.isEmpty()) {
                        subString.clear();
                    }

                    for (String s : items) {
                        subString.add(s);
                        System.out.println("item = " + s);
                    }

                    System.out.println("item array = " + subString);


                    if (!subHeading.isEmpty()) {
                        subHeading.clear();
                    }

                    if (!linkArray.isEmpty()) {
                        linkArray.clear();
                    }
                    // The header line needs at least three ';'-separated fields. For
                    // "a;b;/x/y/page", getUrlPath becomes "/x/y/page". The header is then dropped,
                    // so index 0 is the first content line.
                    getUrlPath = subString.get(0).split(";")[2];
                    subString.remove(0);

                    // Content lines are classified in order. Lines with "href" become links. The
                    // first line containing "Image" switches to image mode and ends the loop.
                    // Every other line is added as plain list text.
                    for (int i = 0; i < subString.size(); i++) {
                        String filter = "Image";
                        String htmlString = subString.get(i);
                        if (htmlString.contains("href")) {
                            // Each anchor's href is parsed with Jsoup. The absolute forms computed
                            // below are only logged and never stored.
                            Document input = Jsoup.parse(htmlString);
                            Elements links = input.select("a");
                            for (Element link : links) {
                                String linkstrip = String.valueOf(link);
                                System.out.println("kkkk Link : " + linkstrip);
                                String str = link.text();
                                String _href = link.attr("href");
                                System.out.println("kkkk " + _href);
                                String absolute = link.absUrl("href");
                                System.out.println("kkkk aaaa " + absolute);
                                String _fullHrefName = link.attr("abs:href");
                                System.out.println("kkkk href name " + _fullHrefName);
                                System.out.println("kkkk Link text : " + str);


                                // An anchor with empty text is kept only when its href names a
                                // .png, .jpg or .jpeg file, and the href itself is then shown.
                                // Anchors with text show their text. In both cases the raw anchor
                                // goes into linkArray at the same index as its entry in
                                // subHeading.
                                if (str.equals("")) {
                                    if (_href.contains(".png") || _href.contains(".jpg") ||_href.contains(".jpeg")) {
                                        linkArray.add(linkstrip);
                                        subHeading.add(_href);
                                    }
                                } else {
                                    linkArray.add(linkstrip);
                                    subHeading.add(str);
                                }

                            }
                            System.out.println("Link : " + subString);
                            // The first href line switches the screen from image view back to list
                            // view. Later href lines find the list already visible.
                            if (mListView.getVisibility() == View.VISIBLE) {

                            } else {
                                mListView.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.GONE);
                            }
                        } else if (htmlString.contains(filter)) {
                            // The Array Contained Image Code
                            imageClick++;
                            Log.e("Image in Bitmap", Arrays.toString(items));
                            byte[] decodedString;
                            // The stored path drops the second-to-last segment of getUrlPath,
                            // which must contain at least two '/' characters for the substrings to
                            // work. For "/x/y/page": lastIndex is 4, giving "/page" and "/x/y".
                            // The second search finds index 2, giving "/x", and the result is
                            // "/x/page".
                            int lastIndex = getUrlPath.lastIndexOf('/');
                            String imageFileNameforserver = getUrlPath.substring(lastIndex);
                            String getLinkOfImageMinuslastPart = getUrlPath.substring(0, lastIndex);
                            int lastSecondIndex = getLinkOfImageMinuslastPart.lastIndexOf('/');
                            String imageFileName = getLinkOfImageMinuslastPart.substring(0, lastSecondIndex) + imageFileNameforserver;
                            Log.e("Image Path", imageFileName);
                            // The path is saved under "imagePath" in the "image_path" preferences
                            // for forwardButton to read later. commit writes synchronously before
                            // decoding begins.
                            SharedPreferences previousPath = getSharedPreferences("image_path", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = previousPath.edit();
                            editor.putString("imagePath", imageFileName);
                            editor.commit();
                            // The first content line is removed. The string form of the remaining
                            // list is then decoded as Base64 into the image bytes.
                            subString.remove(0);
                            decodedString = Base64.decode(subString.toString(), Base64.DEFAULT);
                            // decodeByteArray returns null when the bytes are not a valid image.
                            // setImageBitmap then shows no picture.
                            Bitmap bitmapImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            mListView.setVisibility(View.GONE);
                            mImageView.setVisibility(View.VISIBLE);
                            mImageView.setImageBitmap(bitmapImage);
                            // Stops reading further lines once the image is set. count and the
                            // list adapter are still updated after the loop.
                            break;
                        } else {
                            subHeading.add(htmlString);
                        }

                    }
                    System.out.println("SubHeading : " + subHeading);
                    System.out.println("LinkArray : " + linkArray);

                    // count grows by one per handled page. updateButtonVisibility changes buttons
                    // only at 1, 2 and 999, so from the third page on they keep their last state.
                    count++;
                    updateButtonVisibility();
                    // The adapter is rebuilt from subHeading even after an image page, so list
                    // positions always match subHeading indices in onItemClick.
                    callListView(subHeading);
                }
            }
        });
    }

    /**
     * A new adapter is created on every call rather than updating the old one. The list's contents
     * therefore always reflect the items passed on the latest call.
     */
    public void callListView(ArrayList items) {
        mListView.clearAnimation();
        mAdapter = new ArrayAdapter<>(this, R.layout.list_item, items);
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
    }


    /**
     * Sends the text as bytes to every connected node on a new thread, because each await blocks
     * until its call finishes. Results are not checked, and when no node is connected nothing is
     * sent.
     */
    static void sendMessage(final GoogleApiClient client, final String path, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
                for (Node node : nodes.getNodes()) {
                    MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(client, node.getId(), path, text.getBytes()).await();
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String text = adapterView.getItemAtPosition(i).toString();
        String sendLinkwithParentLinkName = getUrlPath + "\n" + subHeading.get(i); // Because we need the previous path for the reference like
        // if we are in sub function and images.png is selected, we need the path of previous to go through
        SharedPreferences sharedPreferences = getSharedPreferences("forward_link", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The chosen entry is also stored under "link" in the "forward_link" preferences, which
        // forwardButton reads.
        editor.putString("link", subHeading.get(i));
        editor.commit();
        // The node receives the current page path and the chosen entry on two lines, for example
        // "/x/y/page\nphoto.png".
        sendMessage(mApiClient, WEAR_MESSAGE_PATH, sendLinkwithParentLinkName);
    }


    @Override
    public void onConnected(Bundle bundle) {
        // The listeners are added only after the connection is up. Messages that arrive before
        // onConnected are not delivered to this screen.
        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(mApiClient, this, Uri.parse("wear://"), CapabilityApi.FILTER_REACHABLE);

    }

    @Override
    protected void onStop() {
        // The listeners are removed before disconnecting, so no callbacks reach a stopped screen.
        if (null != mApiClient) {
            Wearable.MessageApi.removeListener(mApiClient, this);
            Wearable.CapabilityApi.removeListener(mApiClient, this);
            if (mApiClient.isConnected()) {
                mApiClient.disconnect();
            }
        }

        super.onStop();
    }

    /**
     * Asks the node for the previous page and switches back to the list if an image was showing.
     * Forward becomes visible because there is now a later page to return to.
     */
    public void backButton(View view) {
        sendMessage(mApiClient, WEAR_MESSAGE_PATH, "goBack");
        if (mListView.getVisibility() == View.GONE) {
            mListView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }
        forwardButton.setVisibility(View.VISIBLE);
    }

    /**
     * Hides forward, asks the node for the home page, and switches back to the list if an image
     * was showing.
     */
    public void homeButton(View view) {
        forwardButton.setVisibility(View.INVISIBLE);
        sendMessage(mApiClient, WEAR_MESSAGE_PATH, "home");
        if (mImageView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
        }
    }

    /**
     * After any image page, getUrlPath is reset from the stored image path before forward is sent.
     * If nothing was stored, getUrlPath becomes null.
     */
    public void forwardButton(View view) {
        if (imageClick > 0) {
            SharedPreferences sharedPreferences = getSharedPreferences("image_path", Context.MODE_PRIVATE);
            String restoredText = sharedPreferences.getString("imagePath", null);
            System.out.println("imagePath : " + restoredText);
            if (restoredText != null) {
                String name = sharedPreferences.getString("link", "No name defined");//"No name defined" is the default value.
            }
            getUrlPath = restoredText;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("forward_link", Context.MODE_PRIVATE);
        String restoredText = sharedPreferences.getString("link", null);
        System.out.println("restoredText : " + restoredText);
        if (restoredText != null) {
            String name = sharedPreferences.getString("link", "No name defined");//"No name defined" is the default value.
        }
        // Only the word "forward" is sent. The stored link and path are read, but neither is
        // included in the message.
        sendMessage(mApiClient, WEAR_MESSAGE_PATH, "forward");
    }

    @Override
    protected void onDestroy() {
        // Only the connection callbacks are unregistered here. The listeners and the connection
        // itself are already handled in onStop.
        if (null != mApiClient) {
            mApiClient.unregisterConnectionCallbacks(this);
        }
        super.onDestroy();
    }

    /**
     * Worked example: on the first page count is 1, so only home shows. On the second page count
     * is 2, so back appears as well. Forward stays hidden in both cases until backButton reveals
     * it.
     */
    public void updateButtonVisibility() {

        if (count == 1) {
            homeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else if (count == 2) {
            backButton.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else if (count == 999) {
            backButton.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            forwardButton.setVisibility(View.GONE);
        }

    }
}
