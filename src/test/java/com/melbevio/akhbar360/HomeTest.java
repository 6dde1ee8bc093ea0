package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melbevio.akhbar360.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class HomeTest extends NewsAppTestBase {

    private HomeActivity startHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(visibleTexts(tabs.getTabAt(i).getCustomView()).get(0));
        return titles;
    }

    @Test
    public void tabsFollowTheSubscribedChannelsAndTheFirstShowsTheirArticles() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        TabLayout tabs = home.findViewById(R.id.tablayout_categories);
        waitUntil("the tabs", () -> tabs.getTabCount() > 0);
        assertEquals(List.of(app.getString(R.string.latest_news), app.getString(R.string.breaking_news),
                app.getString(R.string.top_stories), app.getString(R.string.videos), "أخبار عربية"), tabTitles(tabs));

        waitUntil("articles of the followed channels", () -> feedTitles(home).contains("الأسهم الخليجية ترتفع"));
        assertTrue(visibleTexts(home).contains("الجزيرة نت"));
    }
}
