/*
 * Wraps one private SharedPreferences file in a singleton that must be created with initialize
 * before getInstance is used. Typed getters read with a default (null for strings, 0 for ints),
 * and each put writes one key and saves it with apply.
 */
package com.ralsano.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsHelper {
    private static SharedPrefsHelper instance;
    private SharedPreferences preferences;

    private SharedPrefsHelper(Context context) {

        // MODE_PRIVATE limits the file to this app's own user id.
        preferences = context.getSharedPreferences("com.ralsano.android", Context.MODE_PRIVATE);
    }

    /**
     * Not synchronized. It only reads the field set by initialize, and it throws until initialize
     * has run once.
     */
    public static SharedPrefsHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SharedPrefsHelper is not initialized, call initialize(applicationContext) " +
                    "static method first");
        }
        return instance;
    }

    /**
     * Later calls are ignored whatever context they pass, so the first caller's context opens the
     * preferences file.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new SharedPrefsHelper(context);
        }
    }

    private SharedPreferences getPreferences() {
        return preferences;
    }

    public  int getIntOrDefault(String key, int defaultValue){
        return getPreferences().getInt(key, defaultValue);
    }

    public  String getString(String key){
        return getStringOrDefault(key, null);
    }

    public  String getStringOrDefault(String key, String defaultValue){
        return getPreferences().getString(key, defaultValue);
    }

    public  int getInt(String key){
        return getIntOrDefault(key, 0);
    }

    public  void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background. A get
        // that follows sees the new value, but a process crash right afterwards can lose it.
        editor.apply();
    }

    public  void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

}
