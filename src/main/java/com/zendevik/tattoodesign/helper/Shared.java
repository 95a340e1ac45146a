/*
 * Reads and writes string values in one named private SharedPreferences file. The update test uses
 * it to plant the time of the last update prompt.
 */
package com.zendevik.tattoodesign.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the private SharedPreferences file of the given name.
 */
public class Shared {
    private SharedPreferences preferences;

    public Shared(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void save(String key, String value) {
        // apply writes to disk in the background, but getString sees the new value at once.
        preferences.edit().putString(key, value).apply();
    }
}
