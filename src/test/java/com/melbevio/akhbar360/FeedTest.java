/*
 * Exercises the channel, category and topic feeds and the sources screen end to end. Each test
 * first follows category 1 through the base class, then opens screens as a user would and polls
 * with waitUntil until the views reflect the app's network answers. openChannelFeed reaches a
 * channel feed by tapping the publisher logo on home's first row. iconOf checks toggles by the
 * drawable resource each icon was created from, so assertions compare against R.drawable ids.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

import org.junit.Test;

import java.io.File;

/**
 * Jobs 8, 9 and 11: the channel feed, the category and topic feeds, and the sources screen.
 */
public class FeedTest extends NewsAppTestBase {

    /**
     * Returns the resource id Robolectric recorded when the ImageView's drawable was loaded, which
     * only identifies drawables set from a resource.
     */
    private static int iconOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Jumps to the last adapter position; the paging test relies on reaching the end to make the
     * feed ask for its next page.
     */
    private static void scrollToEnd(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_news);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * Needs startHome to have shown at least one row, and the logo tap must start a
     * ContainerActivity or startNextActivity fails; returns once the channel's first page of 20
     * articles is listed.
     */
    private ContainerActivity openChannelFeed() {
        HomeActivity home = startHome();
        RecyclerView list = findShown(home.getWindow().getDecorView(), R.id.recyclerview_news);
        // Child 0 is the first laid-out row, which on a freshly started home is also the first
        // item.
        list.getChildAt(0).findViewById(R.id.imageview_pub_logo).performClick();
        ContainerActivity feed = startNextActivity(ContainerActivity.class);
        waitUntil("the channel's articles", () -> feedTitles(feed).size() == 20);
        return feed;
    }

    @Test
    public void channelFeedTogglesNotificationFavouriteAndFollow() {
        // Following category 1 makes channel 101 followed, so its feed opens showing the unfollow
        // icon.
        finishOnboardingFollowing(1);
        ContainerActivity feed = openChannelFeed();
        assertEquals("الجزيرة نت", ((TextView) feed.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(R.drawable.ic_unfollow, iconOf(feed, R.id.imageview_follow));

        feed.findViewById(R.id.imageview_notification).performClick();
        // The notification icon changes only after the app's asynchronous work, hence the poll
        // rather than a direct assertion.
        waitUntil("the notification on", () -> iconOf(feed, R.id.imageview_notification) == R.drawable.ic_notification_on);
        feed.findViewById(R.id.imageview_fav).performClick();
        // The favourite icon is asserted at once, so that toggle updates synchronously.
        assertEquals(R.drawable.ic_fav_selected, iconOf(feed, R.id.imageview_fav));
        feed.findViewById(R.id.imageview_follow).performClick();
        waitUntil("the unfollowed channel", () -> iconOf(feed, R.id.imageview_follow) == R.drawable.ic_follow);
        assertFalse(CategoryService.getInstance().getSubscribedChannelsIds(app).contains(101));
        // Unfollowing also turned the notification back off, although it had been switched on
        // above.
        assertEquals(R.drawable.ic_notification_off, iconOf(feed, R.id.imageview_notification));
    }

    @Test
    public void pagingStopsAfterAShortPage() {
        // Pages of 20, 20 and then 6 give 46 titles; a page shorter than 20 ends paging.
        finishOnboardingFollowing(1);
        ContainerActivity feed = openChannelFeed();
        scrollToEnd(feed);
        waitUntil("the second page", () -> feedTitles(feed).size() == 40);
        scrollToEnd(feed);
        waitUntil("the short last page", () -> feedTitles(feed).size() == 46);

        // Every request the feed makes is cached under its own key, so a further request shows.
        File responses = new File(app.getCacheDir(), "responses");
        int requests = responses.list().length;
        scrollToEnd(feed);
        // Gives a request 1.5 seconds to be made and cached before the file count is compared
        // again.
        runFor(1500);
        assertEquals(requests, responses.list().length);
        assertEquals(46, feedTitles(feed).size());
    }

    @Test
    public void categoryFeedTogglesNotificationAndOpensATopicFromItsTopicsBar() {
        CategoryResponse categories = finishOnboardingFollowing(1);
        // Smart push mode is set first so that the notification toggle subscribes the category's
        // push topic, which the poll below checks.
        SettingsUtil.setPushNotificationMode(app, SettingsUtil.PUSH_MODE_SMART);
        Category category = categories.getCategories().get(0);
        HomeActivity home = startHome();
        IntentUtil.openNewsfeed(home, category);
        ContainerActivity feed = startNextActivity(ContainerActivity.class);
        // The null check keeps the poll from throwing while the topics bar is not yet in the
        // layout; it also waits until the bar has been filled.
        waitUntil("the topics bar", () -> feed.findViewById(R.id.linearlayout_topics) != null
                && ((LinearLayout) feed.findViewById(R.id.linearlayout_topics)).getChildCount() > 0);
        assertEquals("أخبار عربية", ((TextView) feed.findViewById(R.id.textview_title)).getText().toString());

        feed.findViewById(R.id.imageview_notification).performClick();
        waitUntil("the category's push topic", () -> PushService.getInstance().isSubscribedCategory(category));
        assertEquals(R.drawable.ic_notification_on, iconOf(feed, R.id.imageview_notification));

        LinearLayout topics = feed.findViewById(R.id.linearlayout_topics);
        assertEquals("الانتخابات الرئاسية", ((TextView) topics.getChildAt(0)).getText().toString());
        topics.getChildAt(0).performClick();
        // Peeking leaves the intent queued, so startNextActivity below can still take it.
        Intent topicIntent = shadowOf(app).peekNextStartedActivity();
        assertEquals(2, ((Topic) topicIntent.getParcelableExtra(ContainerActivity.TOPIC)).TopicId);
        ContainerActivity topicFeed = startNextActivity(ContainerActivity.class);
        waitUntil("the topic's articles", () -> feedTitles(topicFeed).size() == 20);
        // The title doubles as the failure message, naming any article outside the topic.
        for (String title : feedTitles(topicFeed)) assertTrue(title, title.contains("الانتخابات"));
        // The topic feed's title joins the category name and the topic name with " - ".
        assertEquals("أخبار عربية - الانتخابات الرئاسية", ((TextView) topicFeed.findViewById(R.id.textview_title)).getText().toString());
    }

    @Test
    public void sourcesAreSearchedByNameFollowedAndOpened() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        shadowOf(home).clickMenuItem(R.id.action_add_items);
        ContainerActivity sources = startNextActivity(ContainerActivity.class);
        ExpandableListView list = sources.findViewById(R.id.expandablelistview_sources);
        // Three groups are the three categories before any search.
        waitUntil("the categories", () -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);

        // A spelling with ه for ة still finds the channel.
        ((SearchView) sources.findViewById(R.id.search)).setQuery("الجزيره", true);
        // Submitting the query narrows the groups synchronously, to the one holding the matching
        // channel.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Two children are the group row at position 0 and its single channel row at position 1.
        waitUntil("the matching channel", () -> list.getChildCount() == 2);
        View channelRow = list.getChildAt(1);
        assertEquals("الجزيرة نت", ((TextView) channelRow.findViewById(R.id.textview_title)).getText().toString());

        channelRow.findViewById(R.id.imageview_add_icon).performClick();
        // The tap unfollows channel 101 at once; only its icon change is waited for.
        assertFalse(CategoryService.getInstance().getSubscribedChannelsIds(app).contains(101));
        // The row is fetched again on every poll, since the list may rebind its rows after the
        // change.
        waitUntil("the follow icon", () -> shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imageview_add_icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_follow);

        list.getChildAt(1).performClick();
        // Tapping the row starts the channel's feed, carrying channel 101 as the CHANNEL extra.
        assertEquals(101, ((Channel) shadowOf(app).getNextStartedActivity().getParcelableExtra(ContainerActivity.CHANNEL)).Id);
    }
}
