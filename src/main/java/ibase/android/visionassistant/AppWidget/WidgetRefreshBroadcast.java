/*
 * Refreshes the widget list from a fresh location fix when the receiver gets a broadcast.
 * onReceive syncs only while AppStaticVariables.blockSyncing is true and clears that flag for five
 * seconds. It then asks Play services whether the location settings meet a high-accuracy request,
 * and the answer arrives in onResult. If the settings are met and GpsService is running, one
 * location update is requested and passed to storeCurrentLocationAndUpdatWidget, which recomputes,
 * sorts and saves the stored rows before broadcasting a widget refresh. If the service is not
 * running, it is started or stopped from stored values; if the settings need changing, the
 * location settings screen opens.
 */
package ibase.android.visionassistant.AppWidget;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.renvovia.plugins.gpstracking.GpsService;
import com.valvotix.SharedPreferenceSession.SharedPreferanceManagement;
import com.valvotix.baseutils.AppStaticVariables;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class WidgetRefreshBroadcast extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,ResultCallback {


    /**
     * Set on every onReceive and read by all later callbacks, which may run after onReceive
     * returns.
     */
    private Context mContext;
    /**
     * Built once per receiver instance and reused; connectGoogleApi connects it only when it is
     * not already connected.
     */
    private GoogleApiClient googleApiClient;
    private com.google.android.gms.location.LocationRequest locationRequest;
    /**
     * Created in checkGPSSettings and registered in setRequestUpdate; it unregisters itself on its
     * first result.
     */
    private LocationCallback locationResultRegister;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        this.mContext=mContext;
        // The flag is set false at once and back to true 5000 ms later on this thread's looper, so
        // further broadcasts within those five seconds do nothing.
        if(AppStaticVariables.blockSyncing) {
            AppStaticVariables.blockSyncing=false;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    AppStaticVariables.blockSyncing=true;
                }
            }, 5000);
            checkGPSSettings();
        }
    }



    /**
     * Builds the high-accuracy request that setRequestUpdate later reuses and sends it to the
     * settings check. It also creates the callback that handles the fix.
     */
    public void checkGPSSettings() {
        connectGoogleApi(mContext);
        locationRequest= LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates come every 10 s and at most every 5 s, but only the first result is used.
        locationRequest.setInterval(10000); //10 seconds
        locationRequest.setFastestInterval(5000);
        com.google.android.gms.location.LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        com.google.android.gms.common.api.PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        // This receiver is the ResultCallback, so the outcome arrives in onResult.
        result.setResultCallback(this);

        locationResultRegister=new LocationCallback(){
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // On the first non-null result the callback removes itself through
                // mFusedLocationClient, which setRequestUpdate set before registering it. One fix
                // therefore drives one widget update.
                if(locationResult!=null){
                    mFusedLocationClient.removeLocationUpdates(locationResultRegister);
                    Log.d("MyTag", "onLocationResult: removeLocationUpdates");
                    Log.e("Location Latitude", ":" + locationResult.getLastLocation().getLatitude());
                    Log.e("Location Longitude", ":" + locationResult.getLastLocation().getLongitude());
                    storeCurrentLocationAndUpdatWidget(locationResult.getLastLocation());
                }else{
                    Toast.makeText(mContext,"Failed to get current location,please try later",Toast.LENGTH_SHORT).show();

                }
                super.onLocationResult(locationResult);
            }
        };
    }


    private void connectGoogleApi(Context mContext) {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(mContext).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();

        }

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();

        }
    }


    /**
     * Shared by setRequestUpdate, getCurrentLocation and the location callback; each of the two
     * methods replaces it with a new client.
     */
    FusedLocationProviderClient mFusedLocationClient;
    private void setRequestUpdate() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        // Only fine location is checked here. Without it, a toast is shown, no update is requested
        // and the widget is not refreshed.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            Toast.makeText(mContext,"Please turn on Location Permission",Toast.LENGTH_LONG).show();

            return;
        }
        Log.d("MyTag", "setRequestUpdate: requestLocationUpdates");
        // A null looper delivers the callbacks on the calling thread's looper.
        mFusedLocationClient.requestLocationUpdates(locationRequest,locationResultRegister,null);
    }
    /**
     * One-shot alternative to setRequestUpdate: it takes the last known fix instead of a new one
     * and accepts either fine or coarse permission.
     */
    private void getCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext,"Need location permision",Toast.LENGTH_SHORT).show();
            return;
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Log.e("Location Latitude",":"+location.getLatitude());
                            Log.e("Location Longitude",":"+location.getLongitude());
                            storeCurrentLocationAndUpdatWidget(location);
                        }else{
                            Toast.makeText(mContext,"Failed to get current location,please try later",Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Only the SUCCESS and RESOLUTION_REQUIRED codes lead to action; any other status is ignored.
     */
    @Override
    public void onResult(@NonNull Result result) {
        Status status = result.getStatus();

        if (status.getStatusCode() ==LocationSettingsStatusCodes.SUCCESS) {
            Log.e("Tag", "All location settings are satisfied.");
            Log.e("Location Setting Status","We can receive Location");
            Log.e("CheckServiceRuningState",":"+isMyServiceRunning(GpsService.class));
            // Location is requested only while GpsService runs. Otherwise this branch starts or
            // stops the service without requesting a fix, so the widget is not updated on this
            // sync.
            if(isMyServiceRunning(GpsService.class)){
                setRequestUpdate();

            }else{
                //For Starting Services
                SharedPreferanceManagement obj = new SharedPreferanceManagement(mContext);
                String userId= obj.PickStringValue("userIdGps");
                // Nothing happens without a stored userIdGps. When it exists, the stored user and
                // connection ids are copied into GpsService's preferences before the service is
                // started or stopped according to isOnGPServiceGps.
                if(userId!=null) {
                    String connectionId = obj.PickStringValue("connectionIdGps");
                    String isStartService = obj.PickStringValue("isOnGPServiceGps");
                    GpsService.setSharedPrefrenceValue(mContext, "userId", userId);
                    GpsService.setSharedPrefrenceValue(mContext, "connectionId", connectionId);
                    enableGeoFencing(isStartService);
                }
            }

        }
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            Log.e("Location Setting Status",":Need GPS For Location");
            // Opens the system location settings screen so the user can turn location on.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Started from a receiver context, so a new task is required
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
    /**
     * Matches by fully qualified class name against the services the ActivityManager reports as
     * running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts or stops the GPS service.
     *
     * @param isOnGPService "true" to start the service, anything else stops it
     */
    private void enableGeoFencing(String isOnGPService) {
        try {
            Intent intent = new Intent(mContext, GpsService.class);

            // Only the exact string "true" starts the service. A null argument throws on equals,
            // the catch below logs it, and the service is neither started nor stopped.
            if (isOnGPService.equals("true")) {
                System.out.println(" ====== Starting GPS Service ======== ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26, a service started from the background must go through
                    // startForegroundService.
                    mContext.startForegroundService(intent);
                } else {
                    mContext.startService(intent);
                }
            } else {
                mContext.stopService(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the "widgetlist" entry in the "widgetdata" preferences. With no entry or an empty
     * list nothing is recalculated, but the widget refresh at the end still runs.
     */
    private void storeCurrentLocationAndUpdatWidget(Location location) {
        Log.e("Updating Widget", ":" + "Updating Widget");
        final SharedPreferences shared = mContext.getSharedPreferences("widgetdata", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = shared.getString("widgetlist", "");
        List<WidgetListDataModel> dataModels=new ArrayList<>();
        if(!json.equalsIgnoreCase("")){
            List<WidgetListDataModel> dataModels1=gson.fromJson(json,new TypeToken<List<WidgetListDataModel>>(){}.getType());
            if(dataModels1.size()>0) {
                LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                for (int index=0;index<dataModels1.size();index++) {
                    LatLng markerLocation = new LatLng(dataModels1.get(index).getLatitude(), dataModels1.get(index).getLongitude());
                    // SphericalUtil returns metres, and dividing by 1000 gives kilometres.
                    double distance = SphericalUtil.computeDistanceBetween(currentLocation, markerLocation) / 1000;
                    // Rounds to one decimal with DecimalFormat's default half-even rounding, e.g.
                    // 2.3456 km gives "2.3". Locale.ENGLISH keeps '.' as the separator so
                    // parseDouble accepts the text.
                    DecimalFormat df = new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.ENGLISH));
                    double totalDistane = Double.parseDouble(df.format(distance));
                    Log.e("Distance", dataModels1.get(index).getMessage() + ": " + totalDistane);


                    try {
                        // Both times pass through the HH:mm format, so each becomes a time of day
                        // on the same base date. For a start of "14:30" at 13:00 the difference is
                        // 5400000 ms.
                        Date currentTime = Calendar.getInstance().getTime();
                        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                        Date date=outputFormat.parse(outputFormat.format(currentTime));
                        Date date1=outputFormat.parse(dataModels1.get(index).getStartTime());
                        long diff =date1.getTime() - date.getTime();
                        // Only logged; 5400000 ms gives 1 hour.
                        int hours = (int) diff / (1000 * 60 * 60);
                        // A start time already past gets a random value from 0 to 29999999 ms,
                        // under about 8.3 hours, instead of the negative difference.
                        if(diff<0) {
                            Random rand = new Random();
                            diff = rand.nextInt(30000000);
                        }
                        Log.e("timeDiff","long :"+diff+" hrs:"+hours);
                        dataModels1.get(index).setTimediff(diff);
                    } catch (ParseException e) {
                        // When a time fails to parse, the row keeps its previous time difference,
                        // but its distance is still updated below.
                        Log.e("DateException",":"+e.getMessage());
                    }
                    dataModels1.get(index).setDistance(totalDistane);
                }
                // Sorts by ascending distance, then by the smaller time difference; isAtTop and
                // the model's compareTo play no part. For example, 0.8 km comes before 1.2 km, and
                // two rows at 1.0 km with 600000 and 1200000 ms stay in that order.
                // Collections.sort is stable, so full ties keep their stored order.
                Collections.sort(dataModels1, new Comparator<WidgetListDataModel>() {
                    @Override
                    public int compare(WidgetListDataModel dataModel, WidgetListDataModel t1) {
                        Double  distance = dataModel.getDistance();
                        Double distance1 = t1.getDistance();
                        Long time = dataModel.getTimediff();
                        Long time1 = t1.getTimediff();

                        if (distance.compareTo(distance1) < 0) {
                            return -1;
                        }
                        if (distance.compareTo(distance1) > 0) {
                            return 1;
                        }
                        if (time.compareTo(time1) < 0) {
                            return -1;
                        }
                        if (time.compareTo(time1) > 0) {
                            return 1;
                        }
                        return 0;
                    }
                });
                // commit writes synchronously: the old key is removed and committed, then the new
                // list is put and committed.
                final SharedPreferences.Editor editor = shared.edit();
                json = new Gson().toJson(dataModels1);
                editor.remove("widgetlist").commit();
                editor.putString("widgetlist", json);
                editor.commit();

            }
        }
        // Runs whether or not a list was stored, so every fix ends in a widget refresh broadcast
        // and a toast.
        updateWidget();
    }
    private void updateWidget() {
        CollectionAppWidgetProvider.sendRefreshBroadcast(mContext);
        Toast.makeText(mContext,"Syncing finished",Toast.LENGTH_LONG).show();
    }
}
