/*
 * Exercises CacheUtil's response cache and FileUtil's saved lists with short expiries, and how
 * HomeActivity and CategoryService use a cached category response. Entries are written with a
 * period of 0 and then pause() lets the clock move on, so they count as expired. CATEGORIES_KEY
 * lets the tests read, rewrite and expire the cached categories directly.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.material.tabs.TabLayout;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.BaseService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.CacheUtil;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.HashingUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 17, offline reading, and the expiry rules of the response cache and the saved lists.
 */
public class StorageRulesTest extends NewsAppTestBase {

    /**
     * The tests read the loaded categories back under this key, so it must match how the cache
     * keys that request: the md5 of BASE_URL plus the categories path.
     */
    private static final String CATEGORIES_KEY = HashingUtil.md5(BaseService.BASE_URL + "/channel/cats");

    private static void pause() {
        try {
            // A 5 ms sleep makes sure time has passed since an entry written with period 0. An
            // interrupt is restored rather than swallowed.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void anExpiredCopyAnswersWhenTheServerCannotBeReached() throws Exception {
        finishOnboardingFollowing(1);
        CategoryResponse cached = (CategoryResponse) CacheUtil.getResponse(CATEGORIES_KEY, CategoryResponse.class, false);
        // The fresh copy is rewritten with period 0, so after the pause only an expired entry
        // remains under the key.
        CacheUtil.putResponse(CATEGORIES_KEY, cached, 0);
        pause();
        resetAppState();

        Runnable goOnline = goOffline();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            TabLayout tabs = home.findViewById(R.id.tablayout_categories);
            // With the server unreachable, five tabs can only appear if HomeActivity falls back to
            // the expired copy written above.
            waitUntil("the tabs from the expired copy", () -> tabs.getTabCount() == 5);
        } finally {
            goOnline.run();
        }
    }

    @Test
    public void categoriesThatCannotBeMergedAnswerTheFirstCallerWithAFailure() throws Exception {
        finishOnboardingFollowing(1);
        resetAppState();
        // A category with neither sub-categories nor channels cannot be sorted into the tree.
        String json = "{\"Categories\":[{\"Id\":4}],\"Channels\":[]}";
        CategoryResponse empty = (CategoryResponse) new CategoryResponse().parseResponse(json);
        empty.setJsonString(json);
        // A period of 60 keeps the entry fresh, so getCategories is expected to answer from it
        // without asking the server.
        CacheUtil.putResponse(CATEGORIES_KEY, empty, 60);

        AtomicReference<Exception> failure = new AtomicReference<>();
        CategoryService.getInstance().getCategories(app, new HttpClientCallBack<CategoryResponse>() {
            @Override
            public void onSuccess(CategoryResponse response) {
            }

            @Override
            public void onFailure(Exception exception) {
                failure.set(exception);
            }
        });
        waitUntil("the failure", () -> failure.get() != null);
    }

    @Test
    public void cachedResponsesExpireAndAreOnlyReadBackExpiredOnRequest() {
        loadCategories();
        CategoryResponse fresh = (CategoryResponse) CacheUtil.getResponse(CATEGORIES_KEY, CategoryResponse.class, false);
        assertEquals(3, fresh.getSize());

        CacheUtil.putResponse(CATEGORIES_KEY, fresh, 0);
        pause();
        // An expired entry reads as null when the last argument is false, but is still returned
        // when it is true.
        assertNull(CacheUtil.getResponse(CATEGORIES_KEY, CategoryResponse.class, false));
        assertNotNull(CacheUtil.getResponse(CATEGORIES_KEY, CategoryResponse.class, true));

        CacheUtil.putResponse("disabled", fresh, BaseService.CACHE_PERIOD_DISABLED);
        // Even with expired entries allowed, nothing comes back for CACHE_PERIOD_DISABLED.
        assertNull(CacheUtil.getResponse("disabled", CategoryResponse.class, true));
    }

    @Test
    public void expiringListsReadAsNullOnceExpiredAndAreCleanedUp() {
        // The overloads with a period write expiring lists; plain.dat is written without one.
        FileUtil.saveListToFile("kept.dat", List.of("a"), true, 60);
        FileUtil.saveListToFile("expired.dat", List.of("b"), true, 0);
        FileUtil.saveListToFile("plain.dat", List.of("c"));
        pause();

        assertEquals(List.of("a"), FileUtil.loadSavedList("kept.dat", true));
        assertNull(FileUtil.loadSavedList("expired.dat", true));
        assertEquals(List.of("c"), FileUtil.loadSavedList("plain.dat"));

        FileUtil.cleanCache();
        // Expiring lists live under filesDir/expiring. After cleanCache only the unexpired
        // kept.dat remains there, and plain.dat is untouched.
        File expiring = new File(app.getFilesDir(), "expiring");
        assertEquals(List.of("kept.dat"), List.of(expiring.list()));
        assertEquals(List.of("c"), FileUtil.loadSavedList("plain.dat"));
    }
}
