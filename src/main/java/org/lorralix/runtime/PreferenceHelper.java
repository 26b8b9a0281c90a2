/*
 * Keeps one shared editor for the app's private preference file: putString and putBoolean stage
 * values on it, and nothing is written until commit, which writes synchronously and drops the
 * editor so the next put starts a new batch. Reads go straight to the SharedPreferences, so a
 * value put but not yet committed is not read back.
 */
package org.lorralix.runtime;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的SharedPreferences。put之后调commit()保存
 */
public class PreferenceHelper {

    /**
     * Replaced by getInstance whenever RT.appContext is a different object.
     */
    private static PreferenceHelper instance;

    private final Context context;
    private final SharedPreferences preferences;
    /**
     * The open batch of staged changes; null when nothing is staged.
     */
    private SharedPreferences.Editor editor;

    private PreferenceHelper(Context context) {
        this.context = context;
        // The file is named after the package, e.g. com.example.app_preferences.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance() {
        // a new application context (a new start of the app) gets its own preferences
        if (instance == null || instance.context != RT.appContext) {
            instance = new PreferenceHelper(RT.appContext);
        }
        return instance;
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public synchronized void putString(String key, String value) {
        edit().putString(key, value);
    }

    public synchronized void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
    }

    public synchronized boolean commit() {
        // With nothing staged there is nothing to write, which counts as success.
        if (editor == null) {
            return true;
        }
        boolean ok = editor.commit();
        editor = null;
        return ok;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
