/*
 * Thin key-value store over a private SharedPreferences file, with typed save and read helpers for
 * subclasses. Init must run first because every helper uses the settings and editor it creates;
 * each save commits synchronously through that one shared editor.
 */
package com.norribex.meterboxprobes.config;

import android.content.Context;
import android.content.SharedPreferences;

public class MyConfig_Base {

    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private Context contxt;

    public void Init(Context context) {
        // The file is named after the runtime class, so each subclass keeps its own settings.
        settings = context.getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
        editor = settings.edit();
    }

    protected void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    protected String readString(String key) {
        // A missing key reads as the empty string.
        return settings.getString(key, "");
    }

    protected String readString(String key, String value) {
        String fValue = value;

        // A missing key is written with the given default so it exists from now on; the other
        // readers return their default without storing it.
        if (settings.contains(key)) {
            fValue = settings.getString(key, value);
        } else {
            saveString(key, value);
        }

        return fValue;
    }

    protected void saveInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    protected int readInt(String key) {
        // A missing key reads as 0.
        return settings.getInt(key, 0);
    }
    protected int readInt(String key, int value) {
        return settings.getInt(key, value);
    }
    protected void saveBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected boolean readBoolean(String key, boolean value) {
        return settings.getBoolean(key, value);
    }

    protected void saveFloat(String key,float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    protected float readFloat(String key, float value) {
        return settings.getFloat(key, value);
    }

}
