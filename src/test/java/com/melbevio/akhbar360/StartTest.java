package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends NewsAppTestBase {

    @Test
    public void firstRunOpensBreakingNewsSettingsFromTheLauncher() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(HomeActivity.class.getName(), info.activityInfo.name);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        waitUntil("the onboarding to open", () -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);

        ContainerActivity onboarding = startNextActivity(ContainerActivity.class);
        waitUntil("breaking news settings", () -> visibleTexts(onboarding).contains(app.getString(R.string.notification_mode_smart)));
        assertTrue(visibleTexts(onboarding).contains(app.getString(R.string.breaking_news_settings)));
    }
}
