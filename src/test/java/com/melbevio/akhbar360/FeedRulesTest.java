/*
 * Checks NewsfeedAdapter's row layout without a shown list, using articles built by Gson from
 * small JSON strings, plus one SegmentedControl rule and one SettingsPrefsFragment rule. rows
 * flattens an adapter into article ids and "marker" strings for other rows, so a whole feed is
 * compared as one list. Preferences are written with commit before the adapter or fragment that
 * reads them is built.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.melbevio.akhbar360.adapter.recyclerview.NewsfeedAdapter;
import com.melbevio.akhbar360.fragment.settings.SettingsPrefsFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.widget.SegmentedControl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the feed's rows (ad and topics markers, grouping, repeated stories) and of the
 * settings' summaries.
 */
public class FeedRulesTest extends NewsAppTestBase {

    private static Article article(int id, int channelId, String similarity) {
        // Gson fills the fields straight from JSON, adding Similarity only when given; article(2,
        // 20, "oil") reads {"IdStr":"2","ChannelId":20,"Title":"خبر 2","Similarity":"oil"}.
        return new Gson().fromJson("{\"IdStr\":\"" + id + "\",\"ChannelId\":" + channelId + ",\"Title\":\"خبر " + id + "\""
                + (similarity == null ? "" : ",\"Similarity\":\"" + similarity + "\"") + "}", Article.class);
    }

    private static List<Article> articles(int count) {
        List<Article> articles = new ArrayList<>();
        // Ids run from 1 to count, all in channel 1 with no similarity.
        for (int i = 1; i <= count; i++) articles.add(article(i, 1, null));
        return articles;
    }

    private static List<Object> rows(NewsfeedAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows that are not articles become "marker " plus their value, for example "marker
            // 0".
            rows.add(item instanceof Article ? ((Article) item).IdStr : "marker " + item);
        }
        return rows;
    }

    @Test
    public void adsFollowEveryTwentyArticlesAndTheTopicsBarLeadsACategoryFeed() {
        NewsfeedAdapter compact = new NewsfeedAdapter(app, NewsfeedAdapter.VIEW_TYPE_COMPACT, articles(25), null, null);
        // 25 articles plus two marker rows make 27 rows; the markers sit at positions 3 and 23.
        assertEquals(27, compact.getItemCount());
        assertEquals("0", compact.getItem(3));
        assertEquals("0", compact.getItem(23));

        Category category = new Category();
        category.Id = 1;
        NewsfeedAdapter cards = new NewsfeedAdapter(app, NewsfeedAdapter.VIEW_TYPE_CARD_FULL, articles(25), category, null);
        // With a category the topics bar takes row 0, moving the ad rows one place on, to 4 and
        // 24, and the first card to row 1.
        assertEquals(NewsfeedAdapter.ITEM_TOPICS, cards.getItemViewType(0));
        assertEquals(NewsfeedAdapter.AD_CARD, cards.getItemViewType(4));
        assertEquals(NewsfeedAdapter.AD_CARD, cards.getItemViewType(24));
        assertEquals(NewsfeedAdapter.ITEM_CARD, cards.getItemViewType(1));
    }

    @Test
    public void sortingByChannelGroupsAChannelsArticlesAndRepeatedStoriesShowOnce() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_newsfeed_sorting", "0").commit();
        NewsfeedAdapter adapter = new NewsfeedAdapter(app, NewsfeedAdapter.VIEW_TYPE_TITLE,
                List.of(article(1, 10, null), article(2, 20, "oil"), article(3, 10, "oil"), article(4, 10, null)), null, null);
        // Channel 10's articles 1 and 4 come first together, then article 2 of channel 20; article
        // 3 shares the "oil" similarity with article 2 and is left out, and a marker row ends the
        // list.
        assertEquals(List.of("1", "4", "2", "marker 0"), rows(adapter));

        adapter.addOldArticles(List.of(article(5, 20, "oil"), article(6, 30, null)));
        // Article 5 repeats the "oil" story already shown, so only article 6 is added, after the
        // marker.
        assertEquals(List.of("1", "4", "2", "marker 0", "6"), rows(adapter));
    }

    @Test
    public void aFullCardSizesItsPosterByItsRatioWhateverTheConstructor() {
        Article article = article(1, 1, null);
        article.PosterUrl = "http://media.news-service.example/images/1.png";
        article.PosterWidth = 800;
        article.PosterHeight = 600;
        NewsfeedAdapter cards = new NewsfeedAdapter(app, NewsfeedAdapter.VIEW_TYPE_CARD_FULL, List.of(article), null, null);
        // The holder is created and bound directly through the adapter, with no RecyclerView
        // involved.
        NewsfeedAdapter.MyViewHolder holder = cards.createViewHolder(new FrameLayout(app), cards.getItemViewType(0));
        cards.bindViewHolder(holder, 0);
        View poster = holder.itemView.findViewById(R.id.constraintlayout_news_photo);
        float usableWidth = app.getResources().getDisplayMetrics().widthPixels - 20 * app.getResources().getDisplayMetrics().density;
        // The height is the usable width, screen width less 20 dp, times 600/800; at 1080 px and
        // density 3 that is 1020 times 0.75, or 765.
        assertEquals((int) (usableWidth * 0.75f), poster.getLayoutParams().height);
    }

    @Test
    public void aSegmentedControlGoesBackToTheFirstItemWhenItsSelectionIsGone() {
        SegmentedControl control = new SegmentedControl(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        List<String> selected = new ArrayList<>();
        control.setItems(List.of("أ", "ب", "ج"));
        control.selectedTabAtPosition(2);
        control.setItems(List.of("د"));
        control.setOnItemClickListener((item, position) -> selected.add(item + position));
        // Replacing three items with one drops the selection at position 2, and the listener set
        // afterwards is told at once of item "د" at position 0.
        assertEquals(List.of("د0"), selected);
    }

    @Test
    public void aSettingsSummaryShowsTheChosenTitleAndKeepsItForAnUnknownValue() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_key_newsfeed_viewtype", "4").commit();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsPrefsFragment settings = new SettingsPrefsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ListPreference viewType = settings.findPreference("pref_key_newsfeed_viewtype");
        // The stored value "4" is shown as its title.
        assertEquals("العناوين فقط", viewType.getSummary());

        // callChangeListener runs the preference's change listener with the new value.
        viewType.callChangeListener("3");
        assertEquals("بطاقات مع الملخص", viewType.getSummary());
        viewType.callChangeListener("9");
        // For the unknown value "9" the summary keeps the last title.
        assertEquals("بطاقات مع الملخص", viewType.getSummary());
    }
}
