/*
 * A Cordova plugin that handles three actions: "connect", "playVideo" and "disconnect". "connect"
 * builds a link-parameter string from its arguments and makes sure Bluetooth and then location are
 * on, going through onActivityResult and the dialogs, before advertise starts the GATT service.
 * Once a device is known, device waits five seconds and chunk_split sends the string to it as
 * 15-byte characteristic notifications, then sends "AEOM". "playVideo" picks an intent from the
 * URL and launches a player. The methods share state through static fields (activity, adapter,
 * device, callback, parameters), so "connect" must run before anything that reads the adapter or
 * the callback.
 */
package com.renvovia.plugins.videoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;

import ibase.android.visionassistant.Ble.Constants;
import ibase.android.visionassistant.Ble.GattService;
import com.valvotix.BLEAdvertise.RemotePlugin;
import com.valvotix.CrossHtmlVideo.BTLEHtmlPlayerActivity;
import com.valvotix.CrossHtmlVideo.BTLEVideoPlayerActivity;
import com.valvotix.location.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends RemotePlugin {
	/**
	 * URLs containing this prefix are treated as packaged assets, and the prefix is stripped to
	 * get the path inside the assets folder.
	 */
	private static final String ASSETS = "file:///android_asset/";
	
	/**
	 * Matched as a substring anywhere in the URL, and checked before the asset and HTML cases, so
	 * it wins over both.
	 */
	private static final String YOU_TUBE = "youtube.com";

	/**
	 * Cleared by each "connect" and set by device once a device has been recorded.
	 */
	public static boolean transferId = false;

	/**
	 * Static, so the one assignment made in "connect" is what CallBackFunction later sends on.
	 */
	static CallbackContext callbackContext;

	/**
	 * Reassigned by every action before use; start, stop and the dialogs all act through it.
	 */
	static Activity mActivity;

	/**
	 * Screen height in pixels, captured on each "connect".
	 */
	public static int peripheral_hght;

	/**
	 * Overwritten by each "connect" or "playVideo" call.
	 */
	String fileurl, content_id, functionname;

	/**
	 * Assigned only in "connect"; advertise reads it, so advertise needs "connect" to have run
	 * first.
	 */
	private static BluetoothAdapter mBluetoothAdapter;

	/**
	 * The last device handed to device. It outlives a single "connect", and chunk_split sends only
	 * while it is non-null.
	 */
	public static BluetoothDevice mDevicePlayer;

	/**
	 * Routed in onActivityResult apart from Constants.REQUEST_ENABLE_BT, and used when the
	 * location settings screen returns.
	 */
	private static final int REQUEST_ENABLE_GPS = 3;

	/**
	 * Holds the chunks produced by the latest chunk_split call.
	 */
	static String[] urlarray;

	/**
	 * Written by "connect" and read later by the delayed sending thread that device starts.
	 */
	static String linkParameters = "";

	/**
	 * Routes by action name. It returns true when the action was handled, even if an IO_EXCEPTION
	 * result was already sent. It returns false after a JSON_EXCEPTION result or an unknown
	 * action.
	 */
	@SuppressLint("NewApi")

	@Override
	public boolean execute(String action, JSONArray args,
						   CallbackContext callbackContext) {

        if (action.equals("connect")) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                peripheral_hght = displayMetrics.heightPixels;
                Log.e("Display", String.valueOf(peripheral_hght));
                transferId = false;
                // Assigns the static field, so every plugin instance sees this callback.
                this.callbackContext = callbackContext;
                mActivity = cordova.getActivity();
                String str = args.getString(4);
                this.fileurl = args.getString(0);
                this.content_id = args.getString(1);
                if (str.contains("/")) {
                    // Keeps only the third slash-separated segment, so "a/b/c" becomes "c" and
                    // "/x/y" becomes "y"; a value with one slash keeps its last one, so "a/b"
                    // becomes "b".
                    String[] segments = str.split("/", -1);
                    str = segments[Math.min(2, segments.length - 1)];
                }
                // Example: args "f","c","a","b","x/y/z" give "IDs=f/c/a/b/z"; each of arguments 0
                // to 3 must be present, or a JSONException is thrown.
                linkParameters = "IDs="
                + args.getString(0) + "/"
                        + args.getString(1) + "/"
                        + args.getString(2) + "/"
                        + args.getString(3) + "/"
                        + str;

                Log.e("Parameters", ":" + linkParameters);
                try {
                    // Initializes a Bluetooth adapter.
                    mBluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
                    // Ensures Bluetooth is enabled. If not,
                    // displays a dialog requesting user permission to enable Bluetooth.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // The answer arrives in onActivityResult, which then checks location
                        // before advertising.
                        cordova.startActivityForResult(this, enableBtIntent, Constants.REQUEST_ENABLE_BT);

                    }else {
                        // A device remembered from an earlier connect gets the new parameters
                        // right away, and advertising is still started after that.
                        if (mDevicePlayer != null) {
                            Log.e("mDevicePlayer ", ": is Not Null");
                            device(mDevicePlayer);
                        }else {
                            Log.e("mDevicePlayer ", ": is Null");
                        }
                        advertise();
                    }
                } catch (Exception e) {
                    // On a device without Bluetooth, getDefaultAdapter returns null and the
                    // resulting exception lands here as an IO_EXCEPTION result.
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        } else if(action.equals("playVideo")){
            try {
                Log.v("VideoPlayer", "In VideoPlayer plugin");
                Log.v("Args Data", ":" + args);
                try {
                    mActivity = cordova.getActivity();
                    this.fileurl = args.getString(0);
                    this.content_id = args.getString(1);
                    if (args.length() > 2) {
                        this.functionname = args.getString(2);
                    } else {
                        this.functionname = "";
                    }
                    // Argument 3 must be an array with at least five entries. Entries 0, 3 and 4
                    // become docid, fileName and downloadUrl.
                    JSONArray jsonArray = args.getJSONArray(3);
                    String docid = jsonArray.getString(0);
                    String fileName = jsonArray.getString(3);
                    String downloadUrl = jsonArray.getString(4);

                    // The player is launched before this result is sent.
                    callbackContext.sendPluginResult(playVideo(this.fileurl, content_id, docid, fileName, downloadUrl, functionname));
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        } else if (action.equals("disconnect")) {
            try {
                Log.v("VideoPlayer", "In disconnect plugin");
                try {
                    mActivity = cordova.getActivity();
                    // The device id is only logged; disconnect stops the service whatever id is
                    // given.
                    callbackContext.sendPluginResult(disconnect(args.getString(0)));
                } catch (IOException e) {
                    Log.e("IOException", e.toString());
                    e.printStackTrace();
                    callbackContext.sendPluginResult(new PluginResult(
                            PluginResult.Status.IO_EXCEPTION));
                }
                return true;
            } catch (JSONException e) {
                callbackContext.sendPluginResult(new PluginResult(
                        PluginResult.Status.JSON_EXCEPTION));
                return false;
            }
        }

        callbackContext.sendPluginResult(new PluginResult(
                PluginResult.Status.INVALID_ACTION));
        return false;
	}


	/**
	 * Picks the intent in a fixed order: a YouTube URL goes to the YouTube app, an asset URL is
	 * played from an internal-storage copy, an ".html" or ".zip" URL goes to
	 * BTLEHtmlPlayerActivity, and anything else goes to BTLEVideoPlayerActivity. It returns OK
	 * with {"status": isFinishing()} read right after launch.
	 */
	private PluginResult playVideo(String fileurl, String content_id, String docid, String fileName, String downloadUrl, String functionname)
			throws IOException, JSONException {

		Log.i("Video play url", fileurl);
		Log.d("content_id", "Video " + content_id);
		
		Uri uri = Uri.parse(fileurl);
		Intent intent = null;
		// Check if this is a YouTube video
		if (fileurl.contains(YOU_TUBE)) {
			// To play a You Tube video using a You Tube app, the video id must be extracted from the URL and added
			// to "vnd.youtube:" to make an intent to pass to the app
			String videoId = uri.getQueryParameter("v");

			Uri youTube = Uri.parse("vnd.youtube:" + videoId);
			intent = new Intent(Intent.ACTION_VIEW, youTube);	
		} else if(fileurl.contains(ASSETS)){
			
			// Local Video that is present and packaged in apk of application 
			final String videoFile = fileurl.replace(ASSETS, "");
			final String videoFileName = videoFile.substring(videoFile.lastIndexOf("/") + 1, videoFile.length());
			
			// Check if video file is already present on internal storage
			final File videoOnInternalStorage = new File(cordova.getActivity().getFilesDir() + "/" + videoFileName);
			// The copy is keyed only by file name. An existing file is reused as is, and two
			// assets with the same name in different folders share one file.
			// If not present copy to internal storage
			if(!videoOnInternalStorage.exists()) {
				copy(videoFile, videoFileName);
			}
			
			// Play video from internal storage
			uri = Uri.parse("file://" + cordova.getActivity().getFilesDir() + "/" + videoFileName);
			// No component is set, so the system chooses which installed app plays the copied
			// file.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			
		}
		else {
			// Substring tests, so ".html" or ".zip" anywhere in the URL, a query string included,
			// selects the HTML player.
			if(fileurl.contains(".html") || fileurl.contains(".zip")){
				// HTML Player URL
				Log.d("VideoPlayerPlugin","Reading HTML file");
				
				Intent htmlIntent = new Intent(cordova.getActivity(), BTLEHtmlPlayerActivity.class);
				// The HTML player receives the whole URL under "zipFileName", along with the same
				// extras the video player gets.
				htmlIntent.putExtra("zipFileName",uri.toString()); 
				htmlIntent.putExtra("content_id", content_id);
				htmlIntent.putExtra("docid", docid);
				htmlIntent.putExtra("fileName", fileName);
				htmlIntent.putExtra("downloadUrl", downloadUrl);
				htmlIntent.putExtra("functionname", functionname);
				htmlIntent.setDataAndType(uri, "text/*");
				intent = htmlIntent;
			}else{
                // Any other locally accessible video
                Log.d("VideoPlayerPlugin","Reading avi file");
                Intent videoIntent = new Intent(cordova.getActivity(), BTLEVideoPlayerActivity.class);

                videoIntent.putExtra("uripath", uri.toString());
                videoIntent.putExtra("content_id", content_id);
                videoIntent.putExtra("docid", docid);
                videoIntent.putExtra("fileName", fileName);
                videoIntent.putExtra("downloadUrl", downloadUrl);
                videoIntent.putExtra("functionname", functionname);
                videoIntent.setDataAndType(uri, "video/*");
                intent = videoIntent;
            }
		}

		// Both this launch and the isFinishing read happen on the thread that called execute.
		cordova.getActivity().startActivity(intent);
		boolean status = cordova.getActivity().isFinishing();

		JSONObject returnJSON = new JSONObject();
		returnJSON.put("status",status);

		return new PluginResult(PluginResult.Status.OK,returnJSON);
	}


	/**
	 * Stops GattService on a Cordova pool thread and returns at once, so the OK result can arrive
	 * before the service has stopped. A second stopService is issued when GattService.start is
	 * still set after the first one.
	 */
	private PluginResult disconnect(String deviceId)
			throws IOException, JSONException {

		Log.e("Plugin", deviceId);
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				stop();
				if(GattService.start){
					stop();
				}
			}
		});
		boolean status = cordova.getActivity().isFinishing();

		JSONObject returnJSON = new JSONObject();
		returnJSON.put("status",status);


		return new PluginResult(PluginResult.Status.OK, returnJSON);
	}
	
	/**
	 * Streams the asset at path fin into the app's private file fout in 1024-byte blocks, closing
	 * both streams whether or not the copy succeeds.
	 */
	private void copy(String fin, String fout) throws IOException {
		InputStream fis = cordova.getActivity().getAssets().open(fin);
		// Written private (MODE_WORLD_READABLE throws since Android 7) and made world readable
		// after the copy, so the external video player can open the copied file
		FileOutputStream fos = cordova.getActivity().openFileOutput(fout, Context.MODE_PRIVATE);
		byte[] buffer = new byte[1024];
		int len = 0;
		
		try {
			// read returns -1 at the end of the asset, which ends the loop.
			while ((len = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// A partial copy would otherwise be reused as the whole video
			cordova.getActivity().deleteFile(fout);
			throw e;
		} finally {
			fis.close();
			fos.close();
		}
		cordova.getActivity().getFileStreamPath(fout).setReadable(true, false);
	}


    /**
     * Three outcomes: Bluetooth off asks the user to enable it again, no multiple-advertisement
     * support shows a dialog whose button finishes the host activity, and otherwise start runs.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void advertise(){
        if (!mBluetoothAdapter.isEnabled()) {
            Intent  enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            cordova.startActivityForResult(this, enableBtIntent, Constants.REQUEST_ENABLE_BT);
        } else if (!mBluetoothAdapter.isMultipleAdvertisementSupported()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
            builder.setTitle("Bluetooth Adevertising");
            builder.setMessage("This device is not supported BLE advertisement")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            mActivity.finish();
                        }
                    });
            builder.show();
        } else {
            start();
        }
    }



    /**
     * Starts GattService and then binds it with this plugin passed in, which is how advertise
     * events can reach onAdvertiseEvent.
     */
    private void start() {
        mActivity.startService(new Intent(mActivity, GattService.class));
        GattService.bind(mActivity, this);
    }

    /**
     * Static so the disconnect runnable can call it; it relies on mActivity set by the latest
     * action.
     */
    private static void stop() {
        mActivity.stopService(new Intent(mActivity, GattService.class));
    }

    @Override
    public void onAdvertiseEvent(BluetoothDevice device) {
        super.onAdvertiseEvent(device);
        // Every advertise event hands its device to device, which starts a new delayed send each
        // time.
        device(device);
    }

    // Remembers the connected device and sends the link parameters to it after a delay
    public void device(BluetoothDevice mPlayerDevice){
        mDevicePlayer = mPlayerDevice;
        transferId =  true;
        Log.e("startCommand",":"+ GattService.start);
        try {
            // A separate thread, so the five-second wait and the 200 ms gaps in chunk_split do not
            // block the caller.
            new Thread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    try {
                        Thread.sleep(5000);
                        Log.e("thread","5000");
                        chunk_split(linkParameters,15,",");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Cuts inval into p_chunklen-byte pieces, then splits on "," regardless of p_end, so a comma
     * already inside inval also cuts a piece. For a 35-byte string with length 15, three
     * notifications go out (15, 15 and 5 bytes), then "AEOM". Nothing is sent when mDevicePlayer
     * is null, but the 200 ms pauses still run.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void chunk_split(String inval, int p_chunklen, String p_end) throws IOException {
        Log.e("ParametersInSideChunk", ":" + inval);
        InputStream input = new ByteArrayInputStream(inval.getBytes());
        byte[] buffer = new byte[p_chunklen];
        String st="";
        // Only the bytes read are appended, one char per byte, so a 20-byte input gives 15
        // chars, a comma, 5 chars and a comma.
        int buff;
        while ((buff = input.read(buffer)) > 0) {
            for(int i=0;i<buff;i++){
                st = st+(char)(buffer[i] & 0xFF);

            }
            Arrays.fill(buffer, (byte)0);
            st=st+p_end;

        }
        // The size is only printed.
        int size = st.getBytes().length;
        System.out.println("size"+size);
        // String.split drops trailing empty strings, so the final separator adds no empty chunk.
        urlarray =  st.split(Pattern.quote(","));


        for (String s : urlarray) {
            Log.e("webview", s);
            try {
                Log.e("DataSending", ":" + s);

                if(mDevicePlayer!=null) {
                    // ISO_8859_1 turns each char back into the byte it was made from, so the bytes
                    // of inval go out unchanged.
                    GattService.rx_characteristic.setValue(s.getBytes(StandardCharsets.ISO_8859_1));
                    GattService.server.notifyCharacteristicChanged(mDevicePlayer, GattService.rx_characteristic, false);
                }
                // Waits 200 ms between notifications, whether or not anything was sent.
                Thread.sleep(200);

            } catch (Exception e) {
                Log.e("Error", ":"+e.getMessage());
                e.printStackTrace();
            }

        }

        // "AEOM" follows the last chunk as an end marker.
        if(mDevicePlayer!=null) {
            GattService.rx_characteristic.setValue("AEOM".getBytes());
            GattService.server.notifyCharacteristicChanged(mDevicePlayer, GattService.rx_characteristic, false);
        }

    }

    /**
     * A successful Bluetooth enable moves on to the location check. Any return from the location
     * settings screen runs advertise again; that rechecks Bluetooth but not location.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Result oNActivty","Data"+requestCode);

        if (requestCode == Constants.REQUEST_ENABLE_BT) {
            // If the user declines Bluetooth, nothing further happens and no plugin result is sent
            // from here.
            if (resultCode == Activity.RESULT_OK)
                statusCheck();
        } else if(requestCode==REQUEST_ENABLE_GPS){
            advertise();
        }
    }
    /**
     * Only the GPS provider counts: if it is off, the user is asked to enable location; otherwise
     * advertising starts.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void statusCheck() {
        LocationManager manager = (LocationManager) cordova.getActivity().getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }else{
            advertise();
        }
    }

    /**
     * "Yes" opens the location settings and returns through REQUEST_ENABLE_GPS; "No" closes the
     * dialog and finishes the host activity. The dialog cannot be dismissed any other way.
     */
    private void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(cordova.getActivity());
        builder.setMessage("Enable Location to allow \"E12 Remote \" to connect to Accessories")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        cordova.startActivityForResult(VideoPlayer.this, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_ENABLE_GPS);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                        mActivity.finish();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Opens the same settings screen as the dialog's "Yes", with the same request code.
     */
    public void callIntent(){
        cordova.startActivityForResult(this, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_ENABLE_GPS);
    }
    public void finishDialogue(){
        cordova.getActivity().finish();
    }

    /**
     * Depends on connect having run first, since callbackContext is set only there. It sends an
     * OK "OpenFile" result that keeps the callback for later calls.
     */
    public static void CallBackFunction(){
        Log.e("CallPlugin","CallPlugin");
        PluginResult r = new PluginResult(PluginResult.Status.OK, "OpenFile");
       r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
    }

}
