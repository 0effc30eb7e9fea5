/*
 * Shows a floating panel over other apps where the user sets a default distance, kept through the
 * shared-preference helper under "defaultDistance" in kilometres. All setup happens in onCreate.
 * On API 23 and up it first checks the overlay permission; if it is missing, it opens the system
 * permission screen and stops. Otherwise it inflates the layout, adds it to the window manager,
 * and wires a seek bar, a text field and a unit checkbox that keep each other in step: metres when
 * unchecked, kilometres when checked. Submit saves the value, sends a widget refresh broadcast and
 * stops the service, and onDestroy then removes the panel.
 */
package ibase.android.visionassistant.AppWidget;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;

import ibase.android.visionassistant.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingOverLayService extends Service {

    private WindowManager mWindowManager;
    /**
     * Stays null when onCreate stops early for a missing permission, and onDestroy relies on that
     * to skip removing a view that was never added.
     */
    private View mChatHeadView;
    SharedPreferanceManagement sessionObj;
    private int seekbarProgress=10;
    @Override
    public void onCreate() {
        super.onCreate();

        // Settings.canDrawOverlays exists only from API 23, so older releases go straight to
        // building the panel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                Toast.makeText(this,"Please enable setting overlay permissions to continue.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Stopping and returning here leaves mChatHeadView null, so nothing is added to
                // the window manager and onDestroy has nothing to remove.
                stopSelf();
                return;
            }
        }
        mChatHeadView = LayoutInflater.from(this).inflate(R.layout.activity_set_location_distance, null);
        sessionObj=new SharedPreferanceManagement(this);
        // The stored distance is in kilometres; the code below turns it into metres for the seek
        // bar and the field.
        double defaultDistance=sessionObj.PickDoubleValueShare("defaultDistance");
        final WindowManager.LayoutParams params;

        // From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE is used
        // only on older releases. FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the
        // windows behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

        }else{
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
        }


        //Specify the chat head position
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;        //Initially view will be added to top-center
        // With top and centre-horizontal gravity, x 0 keeps the panel centred and y 200 moves it
        // 200 pixels down from the top edge.
        params.x = 0;
        params.y = 200;

        //Add chat head to window manager
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mChatHeadView, params);


        final Button submitDistance=mChatHeadView.findViewById(R.id.submitWithDistance);

        final Button cancelWidgit=mChatHeadView.findViewById(R.id.cancelWidgit);
        final EditText inputMeter=mChatHeadView.findViewById(R.id.inputMeter);
        final TextView distanceSelected=mChatHeadView.findViewById(R.id.distanceSelected);
        final SeekBar seekDistance=mChatHeadView.findViewById(R.id.distanceProgressBar);
        // In metre mode the bar spans 0 to 100000 m, which is up to 100 km; kilometre mode changes
        // the max to 100.
        seekDistance.setMax(100000);
        seekDistance.setProgress(0);
        final CheckBox selectInMeters=mChatHeadView.findViewById(R.id.selectInMeters);
        // The helper returns an empty buffer, never null, when the asset cannot be read, so the
        // length check then skips parsing.
        StringBuffer buffer = getDataFromPrivateInfoFile();

        if(buffer!=null && buffer.length()!=0) {
            try {
                JSONObject jsonObject = new JSONObject(buffer.toString());
                // The asset must hold an object whose DETAILS value is an array, and only its
                // first entry is read. A missing key or malformed text throws JSONException, which
                // is logged and leaves the checkbox enabled.
                JSONArray detailsArray = new JSONArray(jsonObject.getString("DETAILS"));

                JSONObject detailsObject = new JSONObject(detailsArray.getString(0));
                if(detailsObject.getString("max_distance")!=null)
                {
                    // A max_distance below 999, e.g. 500, disables the unit checkbox so entry
                    // stays in metres; 999 or more leaves it usable.
                    if(detailsObject.getInt("max_distance")<999) {

                        selectInMeters.setEnabled(false);

                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // A stored 0 counts as unset. 1 km (1000 m) is saved, and the fields keep their initial
        // values on this run.
        if(defaultDistance==0){
            sessionObj.SessionStore("defaultDistance",(double)1000/1000);
        }else {
            Log.e("defaultDistance",":"+defaultDistance);
            // Kilometres to metres with truncation: 1.5 gives 1500 and 0.0004 gives 0. SeekBar
            // clamps a progress above its max of 100000.
            int inMeters=(int)(defaultDistance*1000);

            inputMeter.setText(String.valueOf(inMeters));
            seekDistance.setProgress(inMeters);
            seekDistance.setProgress(inMeters);
        }

        // Fires for user drags and also for every setProgress call made in code, including those
        // in the checkbox listener. Each call overwrites the text field with the bar's integer
        // value, so any code that sets both must set the text after the progress.
        seekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                inputMeter.setText(String.valueOf(progress));
                seekbarProgress=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        submitDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checked, the field holds kilometres and is stored as is. Otherwise the
                // metres are divided by 1000, so 750 becomes 0.75. An empty field keeps the
                // stored value.
                if(inputMeter.getText().toString().length()==0){
                    //nothing
                }else if(selectInMeters.isChecked()){
                    sessionObj.SessionStore("defaultDistance",Double.parseDouble(inputMeter.getText().toString()));
                }else{
                    sessionObj.SessionStore("defaultDistance",Double.parseDouble(inputMeter.getText().toString())/1000);
                }
                // The refresh broadcast goes out even when the field was empty and nothing was
                // stored.
                CollectionAppWidgetProvider.sendRefreshBroadcast(getApplicationContext());
                stopSelf();
            }
        });
        cancelWidgit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the panel without storing anything or refreshing the widget;
                // stopSelf leads to onDestroy, which removes the view.
                stopSelf();
            }
        });
        selectInMeters.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked means kilometres. The field must hold whole metres at this point,
                // because Integer.parseInt throws on text such as "2.5". Example: "2500" sets
                // progress 2500/1000 = 2, the listener writes "2", and then the text is replaced
                // with "2.5".
                if(b){
                    distanceSelected.setText(" KM");
                    int inMetersKM=0;
                    if(inputMeter.getText().toString().length()!=0) {

                        inMetersKM=Integer.parseInt(inputMeter.getText().toString());
                    }

                    // The max drops to 100 so the bar spans 0 to 100 km in whole kilometres.
                    seekDistance.setMax(100);
                    Log.e("inMetersKM",":"+inMetersKM);
                    seekDistance.setProgress(inMetersKM/1000);
                    inputMeter.setText(String.valueOf(inMetersKM/1000.0));
                    // The field leaves the digits-only number type used for metres while
                    // kilometres, which may have decimals, are shown.
                    inputMeter.setInputType(InputType.TYPE_CLASS_PHONE);
                }else {
                    Log.e("DDD",":"+inputMeter.getText().toString());
                    // On switching back to metres, the field holds kilometres, so "2.5" becomes
                    // 2500. An empty field counts as 0.
                    double inMetersKM= inputMeter.getText().toString().length()!=0 ? Double.parseDouble(inputMeter.getText().toString()) : 0;
                    Log.e("DD111D",":"+inMetersKM);

                    distanceSelected.setText(" Meters");
                    // The max returns to 100000 before setProgress so metre values above 100 are
                    // not clamped.
                    seekDistance.setMax(100000);
                   int inMeters=0;
                    if(inputMeter.getText().toString().length()!=0) {
                        Log.e("inMeters",":0 : "+inMetersKM+" : "+ inputMeter.getText().toString());
                        // The field holds kilometres here and may be fractional, e.g. "1.0"
                        inMeters=(int)Double.parseDouble(inputMeter.getText().toString());
                    }
                    // Progress comes from the truncated kilometres and the text from the full
                    // value, and the text is written last so it stays. For "2.5", progress becomes
                    // 2000 and the field then shows 2500.
                    seekDistance.setProgress((inMeters*1000));
                    inputMeter.setText(String.valueOf((int)(inMetersKM*1000)));
                    // TYPE_CLASS_NUMBER without the decimal flag accepts digits only, which
                    // matches the whole metres parsed when the box is checked again.
                    inputMeter.setInputType(InputType.TYPE_CLASS_NUMBER);

                }
            }
        });





    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChatHeadView != null) mWindowManager.removeView(mChatHeadView);
    }
    /**
     * Reads the asset privateInfo.json line by line and joins the lines with no separator, which
     * JSON parsing tolerates. On an IOException it logs the error and returns whatever was read so
     * far, possibly nothing.
     */
    private StringBuffer getDataFromPrivateInfoFile() {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(getAssets().open("privateInfo.json")));

            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

        } catch (IOException e) {
            Log.e("Exception", ":" + e.getMessage());
        }
        finally {

            //Close the InputStream and BufferedReader
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e("Exception",":Exception while closing bufferreader"+ e.getMessage());
                }
            }
        }
        return sb;

    }

}
