/*
 * Reads and writes user settings. Most live in the default SharedPreferences under pref keys,
 * while the recommended-channels flag goes through SharedPreferencesUtil's own file. List-style
 * settings are stored as strings and parsed to int on every read, so a stored non-numeric value
 * makes Integer.parseInt throw to the caller. Only night mode is cached, in a static field that
 * resetCachedData clears.
 */
package com.melbevio.akhbar360.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.melbevio.akhbar360.NewsApp;

public class SettingsUtil {
    public static final int PUSH_MODE_NO    = 0;
    public static final int PUSH_MODE_SMART = 1;
    /**
     * These are stored as decimal strings under pref_notification_mode. Any mode other than
     * PUSH_MODE_NO counts as enabled.
     */
    public static final int PUSH_MODE_CHANNEL = 2;

    /**
     * -1 means not yet read, and 1 or 0 caches the night-mode preference. setNightModeFlag does
     * not update this field, so call resetCachedData after writing, or isNightMode keeps returning
     * the old value.
     */
    public static int mIsNightMode = -1;

    public static int getNewsfeedFontSize(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String size = sharedPreferences.getString("pref_key_newsfeed_font_size", "18");
        return Integer.parseInt(size);
    }

    public static boolean getNewsfeedOpenOriginalSource(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("pref_key_newsfeed_open_original_source", false);
    }

    public static int getNewsfeedSortingType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sortingType = sharedPreferences.getString("pref_key_newsfeed_sorting", "1");
        return Integer.parseInt(sortingType);
    }

    public static int getNewsfeedViewType(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String viewType = sharedPreferences.getString("pref_key_newsfeed_viewtype", "0");
        return Integer.parseInt(viewType);
    }

    public static int getPushNotificationMode(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the string "2", so push runs in channel mode until the user picks another
        // mode.
        String pushMode = sharedPreferences.getString("pref_notification_mode", "" + PUSH_MODE_CHANNEL);
        return Integer.parseInt(pushMode);
    }

    public static boolean isNightMode(Context context) {
        if (mIsNightMode == -1) {
            // Reads through the application context and ignores the context argument. Night mode
            // is on when nothing is stored.
            Context app = NewsApp.getNewsApp().getApplicationContext();
            mIsNightMode = PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_night_mode", true) ? 1 : 0;
        }

        return mIsNightMode == 1;
    }

    public static boolean isPushNotificationEnabled(Context context) {
        return getPushNotificationMode(context) != PUSH_MODE_NO;
    }

    public static void resetCachedData() {
        mIsNightMode = -1;
    }

    public static void setNightModeFlag(Context context, boolean isNightMode) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // commit() writes synchronously, so the new value is on disk before this method
            // returns.
            sharedPreferences.edit().putBoolean("pref_key_night_mode", isNightMode).commit();
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void setPushNotificationMode(Context context, int pushMode) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPreferences.edit().putString("pref_notification_mode", "" + pushMode).commit();
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void setShowRecommendedChannels(Context context, int value) {
        // Stored in SharedPreferencesUtil's private file, not in the default preferences that the
        // other settings use.
        SharedPreferencesUtil.putInt(context, "shouldShowRecommendedChannels", value);
    }

    public static boolean shouldDisplayNewsfeedSummary(Context context) {
        // Both conditions must hold. View type 3 on a slow connection shows no summary.
        return ConnectionUtil.isConnectedFast(context) && getNewsfeedViewType(context) == 3;
    }

    public static boolean shouldShowRecommendedChannels(Context context) {
        // A missing key reads as 0, so recommended channels show until a non-zero value is stored.
        return SharedPreferencesUtil.getInt(context, "shouldShowRecommendedChannels") == 0;
    }
}
