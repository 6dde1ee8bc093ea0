/*
 * Sets up the whole app at start: it forces dark night mode and an Arabic locale, and keeps a
 * static reference to itself. It also tracks the activity in front through lifecycle callbacks,
 * and each activity it records gets the Arabic locale applied. Start-up then cleans the file cache
 * and, when recommended channels need not be shown, syncs push notifications. A low-memory
 * callback clears the image memory cache.
 */
package com.melbevio.akhbar360;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.melbevio.akhbar360.helper.ImageLoader;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.CacheUtil;
import com.melbevio.akhbar360.util.DisplayUtil;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class NewsApp extends Application {

    /**
     * Holds the last activity that was created, started or resumed, and is cleared only when that
     * same activity pauses, stops or is destroyed.
     */
    private Activity activity;

    /**
     * Assigned in onCreate before super.onCreate, so getNewsApp returns null until the application
     * has been created.
     */
    private static NewsApp newsApp;

    public static NewsApp getNewsApp()
    {
        return newsApp;
    }

    public static void setNewsApp(NewsApp newsApp)
    {
        NewsApp.newsApp = newsApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private static CacheUtil cacheUtil;

    public Activity getTopActivity() {
        return activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies Arabic after any configuration change, so a device locale change does not
        // switch the app's language.
        DisplayUtil.setLanguage(this, "ar");
    }

    @Override
    public void onCreate() {
        // Night mode is fixed before super.onCreate, so every activity created afterwards starts
        // in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        setNewsApp(this);
        super.onCreate();

        // The locale is pushed to the application, its application context and its base context,
        // so resources read through any of them come out in Arabic.
        DisplayUtil.setLanguage(this, "ar");
        DisplayUtil.setLanguage(getApplicationContext(), "ar");
        DisplayUtil.setLanguage(getBaseContext(), "ar");
        cacheUtil = new CacheUtil();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                setActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                // The identity check keeps a newer activity in place: if A is resumed and then B
                // starts, B is stored, and A being destroyed later leaves B untouched.
                if (activity == NewsApp.this.activity) {
                    setActivity(null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

                // A pause clears the reference, so between one activity pausing and the next
                // starting, getTopActivity returns null.
                if (activity == NewsApp.this.activity) {
                    setActivity(null);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                setActivity(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                setActivity(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {

                if (activity == NewsApp.this.activity) {
                    setActivity(null);
                }
            }
        });

        FileUtil.cleanCache();
        // Push sync runs only once the recommended-channels step no longer has to be shown.
        if (!SettingsUtil.shouldShowRecommendedChannels(this)) {
            PushService.getInstance().sync(true);
        }
    }

    @Override
    public void onLowMemory() {
        // Any exception thrown while clearing memory is swallowed, so low-memory handling never
        // crashes the app.
        try {
            super.onLowMemory();

            ImageLoader.cleanMemoryCache();
        } catch (Exception e) {
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Every activity that becomes the tracked one gets the Arabic locale applied here.
        DisplayUtil.setLanguage(activity, "ar");
    }
}
