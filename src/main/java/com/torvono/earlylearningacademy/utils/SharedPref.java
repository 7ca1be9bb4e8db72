package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one private SharedPreferences file. Values are applied in memory at once, so
 * they can be read back right after they are set.
 */
public class SharedPref {

    /**
     * The file of the one-argument constructor. The analytics classes read the values that
     * APIController writes through it ("trackerTimestampDelta", "analyticsTimeZoneOffset").
     */
    private static final String DEFAULT_FILE_NAME = "com.torvono.earlylearningacademy.preferences";

    private final SharedPreferences mPrefs;

    public SharedPref(Context context) {
        this(context, DEFAULT_FILE_NAME);
    }

    public SharedPref(Context context, String fileName) {
        mPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getStringPref(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public int getIntPref(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public long getLongPref(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void setPref(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Stored as an int, so it must be read back with getIntPref.
     */
    public void setPref(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    /**
     * Stored as a long, so it must be read back with getLongPref.
     */
    public void setPref(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void setPref(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void clearAllPreferences() {
        mPrefs.edit().clear().apply();
    }
}
