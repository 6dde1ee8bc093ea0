package com.melbevio.akhbar360;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.adapter.recyclerview.NewsfeedAdapter;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.response.ArticlesResponse;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.melbevio.akhbar360.util.ShareUtil;

import com.squareup.okhttp.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the news API stand-in, which Maven starts before the
 * tests (see pom.xml). The app's singletons keep static state, so each test starts from none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsAppTestBase {

    protected NewsApp app;

    @Before
    public void resetAppState() throws Exception {
        clearStatic(CategoryService.class, "service", "mCategoryResponse", "mSubscribedChannels");
        clearStatic(PushService.class, "service", "mSubscribedTopics", "mUnsubscribedTopics");
        clearStatic(ArticleService.class, "lastCalledIDForViewCount");
        clearStatic(HttpClient.class, "client");
        ShareUtil.mTitle = null;
        SettingsUtil.resetCachedData();
        app = (NewsApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Lets the requests still in flight answer within this test, so that their callbacks do not
     * reach the views of a finished test.
     */
    @After
    public void letPendingRequestsAnswer() {
        runFor(300);
    }

    private static void clearStatic(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Makes the news API unreachable, as when the device is offline; returns how to undo it. */
    protected static Runnable goOffline() {
        final String port = System.getProperty("http.proxyPort");
        // Kept-alive connections to the stand-in would still answer.
        ConnectionPool.getDefault().evictAll();
        System.setProperty("http.proxyPort", "9");
        return () -> System.setProperty("http.proxyPort", port);
    }

    /** Runs the main looper until the condition holds, as the app's background requests answer. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what + "; on screen: " + (NewsApp.getNewsApp().getTopActivity() == null ? "none" : visibleTexts(NewsApp.getNewsApp().getTopActivity())));
    }

    /** Lets the app run for a while, for checks that nothing more happens. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Loads the categories through the app's own service, as its screens do. */
    protected CategoryResponse loadCategories() {
        final AtomicReference<CategoryResponse> result = new AtomicReference<>();
        CategoryService.getInstance().getCategories(app, new HttpClientCallBack<CategoryResponse>() {
            @Override
            public void onSuccess(CategoryResponse response) {
                result.set(response);
            }

            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
            }
        });
        waitUntil("categories", () -> result.get() != null);
        return result.get();
    }

    /** Finds an article by its title through the app's search request. */
    protected Article fetchArticle(String title) {
        final AtomicReference<Article> result = new AtomicReference<>();
        ArticlesService.getInstance().getArticles(null, null, null, null, null, false, ArticlesService.MEDIA_TYPE_ALL,
                title, false, 20, false, null, new HttpClientCallBack<ArticlesResponse>() {
                    @Override
                    public void onSuccess(ArticlesResponse response) {
                        for (Article article : response.getArticles()) if (article.Title.equals(title)) result.set(article);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                    }
                });
        waitUntil("the article " + title, () -> result.get() != null);
        return result.get();
    }

    /** The state the onboarding leaves: its screens passed and the given categories followed. */
    protected CategoryResponse finishOnboardingFollowing(int... categoryIds) {
        CategoryResponse categories = loadCategories();
        for (int id : categoryIds) {
            for (Category category : categories.getCategories()) {
                if (category.Id == id) CategoryService.getInstance().saveSubscribedCategory(app, category);
            }
        }
        SettingsUtil.setShowRecommendedChannels(app, 1);
        return categories;
    }

    /** Starts the home screen and waits for its first tab's articles. */
    protected HomeActivity startHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil("the feed", () -> feedTitles(home).size() > 0);
        return home;
    }

    /** Starts the activity the app asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNextActivity(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) fail("No activity was started");
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("Started " + intent.getComponent().getClassName() + " instead of " + type.getName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews (buttons included) under the view, in layout order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The view with this id that is on screen, when there are several (as a pager's pages have). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T findShown(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findShown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titles of the articles in the shown feed, in its order. */
    protected static List<String> feedTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = findShown(activity.getWindow().getDecorView(), R.id.recyclerview_news);
        if (list == null || !(list.getAdapter() instanceof NewsfeedAdapter)) return titles;
        NewsfeedAdapter adapter = (NewsfeedAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof Article) titles.add(((Article) adapter.getItem(i)).Title);
        }
        return titles;
    }

    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }
}
