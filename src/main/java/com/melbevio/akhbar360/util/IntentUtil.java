/*
 * Launches the app's screens, custom browser tabs, video playback and in-app broadcasts from one
 * place. Most screen launchers open ContainerActivity and set a FRAGMENT_TYPE extra, often with a
 * model extra beside it, so that pair rather than a separate activity class decides what is shown.
 * Article and video entry points choose a route at run time: openArticle asks SettingsUtil whether
 * to leave the app, and playVideoArticle moves down from the native YouTube screen to a browser
 * tab to the in-app player. The broadcast methods pair plain action-only senders with one
 * registration that listens for all five action constants. Most launchers catch and print any
 * exception, so a failed launch leaves the user where they were.
 */
package com.melbevio.akhbar360.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import androidx.browser.customtabs.CustomTabsIntent;

import com.melbevio.akhbar360.NewsApp;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.activity.YoutubeActivity;
import com.melbevio.akhbar360.fragment.sources.RecommendedChannelsFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;

public class IntentUtil {
    /**
     * These action strings are matched exactly by the filter built in
     * registerReceiverOfUpdateChannels. Because senders and the filter share the constants,
     * renaming one keeps both sides in step.
     */
    public static final String ACTION_ON_MESSAGE_RECEIVED    = "com.melbevio.akhbar360.action.ON_MESSAGE_RECEIVED";
    public static final String ACTION_THEME_CHANGED          = "com.melbevio.akhbar360.action.THEME_CHANGED";
    public static final String ACTION_UPDATE_CHANNELS        = "com.melbevio.akhbar360.action.UPDATE_CHANNELS";
    public static final String ACTION_UPDATE_FAV_CHANNELS    = "com.melbevio.akhbar360.action.UPDATE_FAV_CHANNELS";
    public static final String ACTION_UPDATE_READ_LATER_ARTICLES = "com.melbevio.akhbar360.action.UPDATE_READ_LATER_ARTICLES";

    public static void openArticle(Context context, Article article) {
        try {
            // When the user prefers the original source, the article leaves the app for a custom
            // tab. Otherwise the in-app reader gets the whole parcelled article.
            if (SettingsUtil.getNewsfeedOpenOriginalSource(context)) {
                // Open original source
                String url = article.Url != null ? article.Url : article.TweetUrl;
                // Url is preferred, with TweetUrl as the fallback for articles that have no web
                // link. If both are null, Uri.parse in openBrowser throws NullPointerException and
                // the catch there swallows it.
                IntentUtil.openBrowser(context, url);
            }
            else {
                Intent intent = new Intent(context, ContainerActivity.class);
                // The cast picks the Parcelable putExtra overload. Each launcher pairs a
                // FRAGMENT_TYPE with its extras (ARTICLE for the article, CHANNEL, CATEGORY or TOPIC
                // for the newsfeed, VIDEO_URL for the video player), so keep those pairs matched.
                intent.putExtra(ContainerActivity.ARTICLE, (Parcelable) article);
                intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_ARTICLE);
                context.startActivity(intent);
            }
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openBreakingNewsSettings(Activity activity) {
        try {
            Intent intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_BREAKING_NEWS);
            // Started for a result under the recommended-channels request code, the same code
            // openRecommendedSources uses, so onActivityResult handles both screens under that one
            // code.
            activity.startActivityForResult(intent, RecommendedChannelsFragment.REQUEST_CODE);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openBrowser(Context context, String url) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // The custom tab shows the page title and a toolbar in the app's primary colour. A
            // null url, or no app able to view it, is printed and ignored.
            builder.setShowTitle(true);
            builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(context, Uri.parse(url));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openComments(Context context, Article article) {
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));

            CustomTabsIntent customTabsIntent = builder.build();
            // The page is keyed by the article's IdStr, and the title goes through Uri.encode so
            // spaces, Arabic letters or '&' in it stay inside the title parameter.
            customTabsIntent.launchUrl(context, Uri.parse("http://api.newsportal.example/pages/comments.html?id=" + article.IdStr + "&title=" + Uri.encode(article.Title)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openHomeActivity(Context context) {
        try {
            Intent intent = new Intent(context, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK removes every activity in the current task and makes
            // HomeActivity its new root, so back from home leaves the app instead of returning to
            // the caller. NEW_TASK also lets a non-activity context start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openNewsfeed(Context context, Channel channel) {
        try {
            Intent intent = new Intent(context, ContainerActivity.class);
            // Only the CHANNEL extra is set here. The topic overload sets CATEGORY and TOPIC
            // together.
            intent.putExtra(ContainerActivity.CHANNEL, (Parcelable) channel);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_NEWSFEED);
            context.startActivity(intent);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openNewsfeed(Context context, Category category) {
        try {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra(ContainerActivity.CATEGORY, (Parcelable) category);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_NEWSFEED);
            context.startActivity(intent);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openNewsfeed(Context context, Topic topic, Category category) {
        try {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra(ContainerActivity.CATEGORY, (Parcelable) category);
            // The topic travels with the category it was opened under, and both are read from the
            // same intent.
            intent.putExtra(ContainerActivity.TOPIC, (Parcelable) topic);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_NEWSFEED);
            context.startActivity(intent);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openRecommendedSources(Activity activity) {
        try {
            Intent intent = new Intent(activity, ContainerActivity.class);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_RECOMMENDED_SOURCES);
            // This uses the same request code as openBreakingNewsSettings, so the result code
            // alone does not tell the two screens apart.
            activity.startActivityForResult(intent, RecommendedChannelsFragment.REQUEST_CODE);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openSources(Context context) {
        try {
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_SOURCES);
            context.startActivity(intent);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void openVideoPlayer(Context context, String videoUrl) {
        try {
            Intent intent = new Intent(context, ContainerActivity.class);
            // The address goes as a plain String extra, so the player needs no parcelled article.
            intent.putExtra(ContainerActivity.VIDEO_URL, videoUrl);
            intent.putExtra(ContainerActivity.FRAGMENT_TYPE, ContainerActivity.FRAGMENT_VIDEO_PLAYER);
            context.startActivity(intent);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Picks a playback route in this order: a VideoUrl from which YoutubeUtil extracts an id opens
     * the native YouTube screen; a YouTube url with no id, or an iframe video, opens in a custom
     * tab; any other VideoUrl goes to the in-app player; an article with no VideoUrl opens its
     * page Url in the browser.
     */
    public static void playVideoArticle(Context context, Article article) {
        if (article.VideoUrl != null) {
            // The id check comes first, so a url with a readable id takes the native route even
            // when IsIFrameVideo is true.
            String youtubeId = YoutubeUtil.getYoutubeId(article.VideoUrl);
            if (youtubeId != null) {
                IntentUtil.watchYoutubeVideo(context, article.VideoUrl, youtubeId);
            }
            else if (YoutubeUtil.isYoutubeUrl(article.VideoUrl) || article.IsIFrameVideo) {
                IntentUtil.openBrowser(context, article.VideoUrl);
            }
            else {
                IntentUtil.openVideoPlayer(context, article.VideoUrl);
            }
        }
        else {
            IntentUtil.openBrowser(context, article.Url);
        }
    }

    /**
     * A single receiver gets all five actions, so its onReceive has to branch on getAction(). Pair
     * each call with unregisterReceiverOfUpdateChannels.
     */
    public static void registerReceiverOfUpdateChannels(Context context, BroadcastReceiver receiver) {
        try {
            IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_CHANNELS);
            intentFilter.addAction(ACTION_UPDATE_FAV_CHANNELS);
            intentFilter.addAction(ACTION_UPDATE_READ_LATER_ARTICLES);
            intentFilter.addAction(ACTION_ON_MESSAGE_RECEIVED);
            intentFilter.addAction(ACTION_THEME_CHANGED);
            // The receiver is registered on this context, and Android requires it to be
            // unregistered on the same context.
            context.registerReceiver(receiver, intentFilter);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * The broadcasts carry no extras, so a receiver learns what changed only from the action
     * string.
     */
    public static void sendBroadcastOfUpdateChannels(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_CHANNELS));
    }

    public static void sendBroadcastOfUpdateFavChannels(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_FAV_CHANNELS));
    }

    public static void sendBroadcastOfUpdateReadLater(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_READ_LATER_ARTICLES));
    }

    public static void sendBroadcastOnThemeModeChanged(Context context) {
        context.sendBroadcast(new Intent(ACTION_THEME_CHANGED));
    }

    public static void sendBroadcastOnMessageReceived() {
        // This takes no context and uses NewsApp's application context, so it can be called from
        // code that has no activity or context at hand.
        Context context = NewsApp.getNewsApp().getApplicationContext();
        Intent intent = new Intent(ACTION_ON_MESSAGE_RECEIVED);
        context.sendBroadcast(intent);
    }

    public static void unregisterReceiverOfUpdateChannels(Context context, BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered or is already unregistered. The catch makes such repeated or unmatched
            // calls harmless.
            context.unregisterReceiver(receiver);
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * First tries YoutubeActivity, passing the url as data and the id as an extra. If that launch
     * throws, it tries the vnd.youtube: scheme, which a YouTube app can handle. If no app takes
     * that scheme, it opens the watch page on the web.
     */
    public static void watchYoutubeVideo(Context context, String videoUrl, String id) {
        try {
            Intent intent = new Intent(context, YoutubeActivity.class);
            intent.setData(Uri.parse(videoUrl));
            intent.putExtra(YoutubeActivity.VIDEO_ID, id);
            context.startActivity(intent);
        }
        catch (Exception ex) {
            Intent vnd = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
            try {
                context.startActivity(vnd);
            }
            catch (ActivityNotFoundException exp) {
                // This last launch is outside any try, so an ActivityNotFoundException here
                // reaches the caller.
                context.startActivity(web);
            }
        }
    }
}
