package com.valvotix.SharedPreferenceSession;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * contains methods to deal with shared preference.
 * <p/>
 * Shared preference is used to store smaller and needy information from user and retrieve it back when needed.
 */

public class SharedPreferanceManagement {

    private Context mSessionActivity;
    private SharedPreferences sharedpreferences;
    private static final String basePreference = "BaseSharedPreference";


    /**
     * Every instance opens the same private file "BaseSharedPreference", so keys written through
     * one instance are visible through all of them, and all value types share one key namespace.
     */
    public SharedPreferanceManagement(Context context) {
        this.mSessionActivity = context;
        sharedpreferences = mSessionActivity.getSharedPreferences(basePreference, Context.MODE_PRIVATE);
    }

    public void SessionStore(String key, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, value);
        commitSharedPreference(editor);
    }

    /**
     * The double is kept as its raw 64-bit pattern in a long slot, so read it back only with
     * PickDoubleValue or PickDoubleValueShare; e.g. 1.0 is stored as 0x3FF0000000000000.
     */
    public void SessionStore(String key, double value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        commitSharedPreference(editor);

    }

    public void SessionStoreInt(String key, int value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt(key, value);
        commitSharedPreference(editor);
    }


    public boolean SessionStoreBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        return commitSharedPreference(editor);
    }

    /**
     * @param key - key is used to get integer value or any value which ended Value as Integer is stored for the assigned key.
     */
    public double PickIntValue(String key) {
        // A missing key yields 0, returned widened to 0.0; a key holding a non-int value makes
        // getInt throw ClassCastException.
        return sharedpreferences.getInt(key, 0);
    }

    /**
     * @param key - key is used to get double value or any value which ended Value as Double is stored for the assigned key.
     */
    public double PickDoubleValue(String key) {
        // A missing key reads as bits 0, which decode to 0.0.
        long get_data = sharedpreferences.getLong(key, 0);
        return Double.longBitsToDouble(get_data);
    }

    public double PickDoubleValueShare(String key) {
        long get_data = sharedpreferences.getLong(key, 0);
        return Double.longBitsToDouble(get_data);
    }

    /**
     * @param key - key is used to get string value or any value which ended Value as String is stored for the assigned key.
     */
    public String PickStringValue(String key) {
        // Returns null when the key has never been stored.
        return sharedpreferences.getString(key, null);
    }

    /**
     * @param key          - key is used to get boolean value or any value which ended Value as boolean is stored for the assigned key.
     * @param DefaultValue - default value with has to be returned when key is not assigned to the value before
     */
    public boolean PickBooleanValue(String key, boolean DefaultValue) {
        return sharedpreferences.getBoolean(key, DefaultValue);
    }


    /**
     * commit() writes synchronously on the calling thread and returns false if the write failed;
     * only SessionStoreBoolean passes that result on.
     */
    private boolean commitSharedPreference(SharedPreferences.Editor editor) {
        return editor.commit();
    }

}
