/*
 * Drives the home screen: its category tabs, paging and refreshing a tab, the lists reached from
 * the drawer, search and settings. Each test follows category 1 and starts home through the base
 * class, which returns only once the first tab shows articles. The helpers read tab labels, scroll
 * and query whichever pager page is on screen, pick the first article item from the adapter, and
 * fire drawer menu items directly. Background saves and requests are awaited with waitUntil before
 * any check depends on them.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.adapter.recyclerview.NewsfeedAdapter;
import com.melbevio.akhbar360.fragment.news.NewsfeedFragment;
import com.melbevio.akhbar360.fragment.settings.SettingsPrefsFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.IntentUtil;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 4, 7, 10 and 12: the home tabs, the lists reached from the drawer, search and settings.
 */
public class HomeTest extends NewsAppTestBase {

    /**
     * Takes the first shown text of each tab's custom view, so every tab needs a custom view with
     * at least one non-empty visible text.
     */
    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(visibleTexts(tabs.getTabAt(i).getCustomView()).get(0));
        return titles;
    }

    /**
     * findShown is needed because the ViewPager keeps several pages, each with its own
     * recyclerview_news; only the page on screen has a visible rectangle.
     */
    private static void scrollToEnd(HomeActivity home) {
        RecyclerView list = findShown(home.getWindow().getDecorView(), R.id.recyclerview_news);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /**
     * The loop has no bound and ends only because the wait has guaranteed an Article in the
     * adapter; the adapter also holds items of other types, which are skipped.
     */
    private static Article firstArticle(HomeActivity home) {
        waitUntil("articles", () -> feedTitles(home).size() > 0);
        RecyclerView list = findShown(home.getWindow().getDecorView(), R.id.recyclerview_news);
        NewsfeedAdapter adapter = (NewsfeedAdapter) list.getAdapter();
        for (int i = 0; ; i++) if (adapter.getItem(i) instanceof Article) return (Article) adapter.getItem(i);
    }

    /**
     * Runs the menu item's action as a tap would, without opening the drawer.
     */
    private static void openDrawerItem(HomeActivity home, int itemId) {
        NavigationView drawer = home.findViewById(R.id.navigationview);
        drawer.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void tabsFollowTheSubscribedChannelsAndTheFirstShowsTheirArticles() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        // Four fixed tabs come first, followed by one tab for each followed category, here only
        // category 1.
        assertEquals(List.of(app.getString(R.string.latest_news), app.getString(R.string.breaking_news),
                app.getString(R.string.top_stories), app.getString(R.string.videos), "أخبار عربية"),
                tabTitles(home.findViewById(R.id.tablayout_categories)));

        waitUntil("a page of the followed channels' articles", () -> feedTitles(home).size() == 20);
        assertTrue(visibleTexts(home).contains("الجزيرة نت"));
        scrollToEnd(home);
        // The second page must add 20 older articles, including one known to be there.
        waitUntil("their older page", () -> feedTitles(home).size() == 40 && feedTitles(home).contains("تراجع أسعار النفط"));

        // Opening home from elsewhere starts it in a new task of its own.
        IntentUtil.openHomeActivity(app);
        // assertEquals on the whole flag set also checks that no other flag is added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                shadowOf(app).getNextStartedActivity().getFlags());
    }

    @Test
    public void aTabPagesOlderArticlesAtTheEndAndReloadsOnRefresh() throws Exception {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.viewpager_categories)).setCurrentItem(2, false);
        waitUntil("the first page of top stories", () -> feedTitles(home).size() == 20);
        List<String> firstPage = feedTitles(home);

        SwipeRefreshLayout swipe = findShown(home.getWindow().getDecorView(), R.id.swiperefreshlayout_news);
        // The listener is read from SwipeRefreshLayout's private field so a pull can be fired
        // directly, without simulating the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        // Pulled while the older page is still on its way, the list reloads all the same.
        NewsfeedFragment feed = FragmentManager.findFragment(swipe);
        scrollToEnd(home);
        // Advances the looper 1 ms at a time, up to 2000 steps, and stops as soon as the fragment
        // starts loading, so that the refresh below lands while the older page is still in flight.
        for (int i = 0; i < 2000 && !feed.isLoading(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        pull.onRefresh();
        // The reload must leave exactly the first page, in the same order, so the late older page
        // is not appended.
        waitUntil("the reload while paging", () -> feedTitles(home).equals(firstPage));

        scrollToEnd(home);
        waitUntil("the older page", () -> feedTitles(home).size() == 40);
        pull.onRefresh();
        // Back to the 20 articles of a first page after two pages had been loaded.
        waitUntil("the reload after pulling", () -> feedTitles(home).size() == 20);

        scrollToEnd(home);
        waitUntil("the older page again", () -> feedTitles(home).size() == 40);
        // The floating refresh button has to reload the same way as a pull.
        findShown(home.getWindow().getDecorView(), R.id.floatingactionbutton_refresh).performClick();
        waitUntil("the reload after the refresh button", () -> feedTitles(home).size() == 20);
    }

    @Test
    public void drawerOpensReadLaterHistoryAndFavouriteChannels() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        Article article = firstArticle(home);
        // Both saves are asynchronous, so the poll below waits until both lists report the
        // article.
        ArticlesService.getInstance().saveReadLaterArticle(app, article, false);
        ArticleService.getInstance().saveHistoryArticle(app, article, false);
        waitUntil("the saved lists", () -> ArticlesService.getInstance().isReadLaterArticle(article)
                && ArticleService.getInstance().isHistoryArticle(article));
        // Marking the article's channel as a favourite is what the favourite-channels list shows
        // later.
        CategoryService.getInstance().saveFavChannel(app, article.getChannel());

        openDrawerItem(home, R.id.nav_read_later);
        ContainerActivity readLater = startNextActivity(ContainerActivity.class);
        // Each list must hold exactly the one saved article.
        waitUntil("the read later list", () -> feedTitles(readLater).equals(List.of(article.Title)));

        openDrawerItem(home, R.id.nav_history);
        ContainerActivity history = startNextActivity(ContainerActivity.class);
        waitUntil("the history", () -> feedTitles(history).equals(List.of(article.Title)));

        openDrawerItem(home, R.id.nav_fav_channels);
        // Opening the favourites does not start the activity at once, so the start is awaited
        // before startNextActivity takes it.
        waitUntil("the favourites to open", () -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        ContainerActivity favourites = startNextActivity(ContainerActivity.class);
        waitUntil("the favourite channel's articles", () -> feedTitles(favourites).size() == 20);
        for (String title : feedTitles(favourites)) assertTrue(title, title.contains("الانتخابات"));
    }

    @Test
    public void searchFromHomeShowsMatchingArticles() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        MenuItem searchItem = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the action view attaches the SearchView before a query is set.
        searchItem.expandActionView();
        ((SearchView) searchItem.getActionView()).setQuery("النفط", true);

        ContainerActivity results = startNextActivity(ContainerActivity.class);
        waitUntil("the results", () -> feedTitles(results).size() > 0);
        assertEquals(List.of("تراجع أسعار النفط"), feedTitles(results));
        // The heading joins the search label with " عن " and the query.
        assertTrue(visibleTexts(results).contains(app.getString(R.string.search) + " عن النفط"));
    }

    @Test
    public void settingsChangeTheNotificationModeClearTheListsAndTurnNightModeOff() {
        CategoryResponse categories = finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        Article article = firstArticle(home);
        ArticlesService.getInstance().saveReadLaterArticle(app, article, false);
        waitUntil("the read later list", () -> ArticlesService.getInstance().isReadLaterArticle(article));

        openDrawerItem(home, R.id.nav_settings);
        waitUntil("the settings", () -> visibleTexts(home).contains(app.getString(R.string.notification_mode)));
        SettingsPrefsFragment settings = null;
        // Scans every fragment of the activity and keeps the last settings fragment found.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsPrefsFragment) settings = (SettingsPrefsFragment) fragment;
        }
        ListPreference mode = settings.findPreference("pref_notification_mode");
        // Mirrors a user's pick: the value is set only if the change listener accepts it, and "1"
        // selects smart mode, as the summary check shows.
        if (mode.callChangeListener("1")) mode.setValue("1");
        assertEquals(app.getString(R.string.notification_mode_smart), mode.getSummary());
        settings.findPreference("pref_key_cache_read_later").performClick();
        waitUntil("the cleared list", () -> ArticlesService.getInstance().loadReadLater().isEmpty());
        // The click switches night mode off, which the colour check at the end depends on.
        settings.findPreference("pref_key_night_mode").performClick();

        // Leaving settings pauses them, which resyncs the push topics for the new mode.
        home.onBackPressed();
        Category followed = categories.getCategories().get(0);
        waitUntil("the category's push topic", () -> PushService.getInstance().isSubscribedCategory(followed));
        assertTrue(visibleTexts(home).contains(app.getString(R.string.news)));

        // With night mode off the rows keep their layout's dark day text on the feeds' white list.
        View feed = findShown(startHome().getWindow().getDecorView(), R.id.recyclerview_news);
        TextView title = findShown(feed, R.id.textview_title);
        assertEquals(app.getColor(R.color.colorDayModeFontHeader), title.getCurrentTextColor());
    }
}
