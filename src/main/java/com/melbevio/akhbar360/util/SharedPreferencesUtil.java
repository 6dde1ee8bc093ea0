/*
 * Provides typed get and put helpers over one private preference file named by
 * SHARED_PREFERENCES_UTIL, separate from the default preferences that SettingsUtil reads. Readers
 * return 0 or null both for a missing key and when the read throws, so callers cannot tell an
 * absent value from a failed read. Writers use apply(), which updates memory at once and writes to
 * disk in the background.
 */
package com.melbevio.akhbar360.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * This string is the file name, so changing it leaves every value stored earlier out of reach.
     */
    public final static String SHARED_PREFERENCES_UTIL = "SharedPreferencesUtil";

    /**
     * Each call makes a new Editor, so each put helper applies its one value on its own.
     */
    protected static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public static int getInt(Context context, String itemName) {
        int itemValue = 0;
        try {
            // getInt throws ClassCastException when the key holds another type, and the catch
            // turns that into 0.
            itemValue = getSharedPreferences(context).getInt(itemName, 0);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

        return itemValue;
    }

    public static long getLong(Context context, String itemName) {
        long itemValue = 0;
        try {
            itemValue = getSharedPreferences(context).getLong(itemName, 0);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

        return itemValue;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_UTIL, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String itemName) {
        String itemValue = null;
        try {
            // A missing key and a failed read both return null here.
            itemValue = getSharedPreferences(context).getString(itemName, null);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }

        return itemValue;
    }

    public static void putInt(Context context, String itemName, int itemValue) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt(itemName, itemValue);
            // apply() returns before the disk write finishes, though reads in this process see the
            // new value at once.
            editor.apply();
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void putLong(Context context, String itemName, long itemValue) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(itemName, itemValue);
            editor.apply();
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void putString(Context context, String itemName, String itemValue) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString(itemName, itemValue);
            editor.apply();
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }
}
