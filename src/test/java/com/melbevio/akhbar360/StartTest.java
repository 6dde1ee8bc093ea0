/*
 * Drives the app's first-run screens under Robolectric. launch() checks through the package
 * manager that the launcher intent resolves to HomeActivity before building it. open() builds
 * ContainerActivity with a fragment-type extra, and loadedGrid waits until the recycler shows
 * items. The tests cover the full path from launch through the onboarding's notification-mode and
 * recommended-sources pages back to the tabs, the offline error and retry, the saved push mode,
 * and the rule that one source must be followed before finishing. Asynchronous loads are awaited
 * with waitUntil rather than asserted at once.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.util.SettingsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 3: the start from the launcher, the onboarding's notification mode and its
 * recommended sources.
 */
public class StartTest extends NewsAppTestBase {

    private HomeActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Resolving the launcher intent makes the test fail if the manifest's launcher entry stops
        // pointing at HomeActivity, instead of silently building HomeActivity anyway.
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    private ContainerActivity open(int fragmentType) {
        Intent intent = new Intent(app, ContainerActivity.class).putExtra(ContainerActivity.FRAGMENT_TYPE, fragmentType);
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static RecyclerView loadedGrid(Activity activity) {
        // The null check keeps the cast from failing before the fragment's layout is attached. The
        // child count then waits for the adapter's items.
        waitUntil("the recommended categories", () -> activity.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildCount() > 0);
        return activity.findViewById(R.id.recyclerview);
    }

    @Test
    public void firstRunGoesThroughTheOnboardingToTheTabs() {
        HomeActivity home = launch();
        // peek does not consume the recorded start, so the following get still returns the same
        // onboarding intent.
        waitUntil("the onboarding to open", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // Robolectric only records the start, so the test builds the onboarding activity itself
        // from the recorded intent.
        ContainerActivity onboarding = Robolectric.buildActivity(ContainerActivity.class, started.intent).setup().get();
        waitUntil("breaking news settings", () -> visibleTexts(onboarding).contains(app.getString(R.string.breaking_news_settings)));

        // The first Next leaves the notification-mode page with its default choice, the click
        // follows the first category, and the second Next is expected to finish the onboarding.
        shadowOf(onboarding).clickMenuItem(R.id.action_menu_next);
        loadedGrid(onboarding).getChildAt(0).performClick();
        shadowOf(onboarding).clickMenuItem(R.id.action_menu_next);
        assertTrue(onboarding.isFinishing());

        // Robolectric does not deliver the result between separately built activities. Passing the
        // recorded intent lets the shadow match it to its request code and hand the onboarding's
        // result to HomeActivity.
        shadowOf(home).receiveResult(started.intent, shadowOf(onboarding).getResultCode(), null);
        TabLayout tabs = home.findViewById(R.id.tablayout_categories);
        waitUntil("the tabs", () -> tabs.getTabCount() == 5);
        assertFalse(SettingsUtil.shouldShowRecommendedChannels(app));
    }

    @Test
    public void withoutTheServerHomeShowsTheErrorAndRetryLoads() {
        SettingsUtil.setShowRecommendedChannels(app, 1);
        Runnable goOnline = goOffline();
        HomeActivity home;
        View retry;
        // goOnline runs in finally so the connection comes back even if an assertion fails. The
        // retry click sits outside the try, so it happens only once the server is reachable again.
        try {
            home = launch();
            retry = home.findViewById(R.id.button_error_retry);
            waitUntil("the error view", retry::isShown);
            assertTrue(visibleTexts(home).contains(app.getString(R.string.failed_to_load_data)));
        } finally {
            goOnline.run();
        }
        retry.performClick();
        // No sources are followed yet, so the loaded categories end in the no-data view.
        waitUntil("the no-data view", () -> visibleTexts(home).contains(app.getString(R.string.no_data)));
    }

    @Test
    public void notificationModeIsSavedAndLeadsToRecommendedSources() {
        ContainerActivity activity = open(ContainerActivity.FRAGMENT_BREAKING_NEWS);
        ((RadioButton) activity.findViewById(R.id.radiobutton_smart)).performClick();
        // Clicking Next is what stores the choice, which SettingsUtil then reads back as
        // PUSH_MODE_SMART.
        shadowOf(activity).clickMenuItem(R.id.action_menu_next);

        assertEquals(SettingsUtil.PUSH_MODE_SMART, SettingsUtil.getPushNotificationMode(app));
        waitUntil("recommended sources", () -> visibleTexts(activity).contains(app.getString(R.string.recommended_sources)));
    }

    @Test
    public void recommendedSourcesNeedOneFollowedCategoryBeforeDone() {
        // The icon URL is cleared on the already loaded object before the screen opens. It only
        // takes effect if the screen shows these in-memory categories rather than fetching new
        // ones.
        Category iconless = loadCategories().getCategories().get(1);
        iconless.ImgUrl = "";
        ContainerActivity activity = open(ContainerActivity.FRAGMENT_RECOMMENDED_SOURCES);
        RecyclerView grid = loadedGrid(activity);
        // A category without an icon still shows its name and can be followed.
        assertEquals(iconless.getName(), ((TextView) grid.getChildAt(1).findViewById(R.id.textview_title)).getText().toString());

        // With nothing followed, Next must show the warning toast and leave the activity open.
        shadowOf(activity).clickMenuItem(R.id.action_menu_next);
        assertEquals(app.getString(R.string.please_select_at_least_one_source), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        grid.getChildAt(1).performClick();
        // The icon changes asynchronously. getCreatedFromResId tells which drawable resource the
        // ImageView was given.
        waitUntil("the followed icon", () -> shadowOf(((ImageView) grid.getChildAt(1).findViewById(R.id.imageview_add_icon))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_unfollow);
        shadowOf(activity).clickMenuItem(R.id.action_menu_next);
        assertTrue(activity.isFinishing());
        // RESULT_OK is the code the first-run test hands back to HomeActivity after the
        // onboarding.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(SettingsUtil.shouldShowRecommendedChannels(app));
    }
}
