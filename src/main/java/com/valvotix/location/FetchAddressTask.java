package com.valvotix.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one Location off the UI thread and hands the address lines, joined by new
 * lines, to OnTaskCompleted on the UI thread. No address found gives an empty string.
 */
public class FetchAddressTask extends AsyncTask<Location, Void, String> {

    private static final String TAG = FetchAddressTask.class.getSimpleName();

    public interface OnTaskCompleted {
        void onTaskCompleted(String result);
    }

    private final Context mContext;
    private final OnTaskCompleted mListener;

    public FetchAddressTask(Context context, OnTaskCompleted listener) {
        // The application context keeps the task from holding on to an activity.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    protected String doInBackground(Location... locations) {
        Location location = locations[0];
        List<String> lines = new ArrayList<>();
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Geocoder failed: " + e.getMessage());
        }
        return TextUtils.join("\n", lines);
    }

    @Override
    protected void onPostExecute(String result) {
        mListener.onTaskCompleted(result);
    }
}
