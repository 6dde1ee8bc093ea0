/*
 * Checks model and utility rules directly, without screens: parsing a fixed categories payload,
 * when a category counts as selected and how categories and channels are ordered, channel
 * equality, name search with Arabic spelling variants, soundex keys, topic merging, a parcel round
 * trip and YouTube URL parsing. The channel and topic helpers build objects by setting their
 * public fields, and ids reduces channel lists to their ids in order, so assertions also check the
 * ordering.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevio.akhbar360.fragment.news.ExtraMedia;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.SoundexUtil;
import com.melbevio.akhbar360.util.TelephonyUtil;
import com.melbevio.akhbar360.util.YoutubeUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The rules the jobs rest on: how categories, channels and topics are linked, chosen, ordered and
 * matched.
 */
public class ModelRulesTest extends NewsAppTestBase {

    /**
     * Two categories listed with their Index values in reverse order; channel 9 is filed under
     * sub-categories 11 and 12, channel 7 is recommended, and channel 8 points at an unknown
     * sub-category 99. Category 2's only sub-category, 21, has no channels.
     */
    private static final String CATEGORIES = "{\"Categories\":["
            + "{\"Id\":1,\"Index\":2,\"DisplayName\":\"أخبار\",\"SubCategories\":[{\"Id\":11},{\"Id\":12}]},"
            + "{\"Id\":2,\"Index\":1,\"DisplayName\":\"رياضة\",\"SubCategories\":[{\"Id\":21}]}],"
            + "\"Channels\":["
            + "{\"Id\":5,\"Name\":\"ب\",\"Categories\":[{\"Id\":11}]},"
            + "{\"Id\":6,\"Name\":\"أ\",\"Categories\":[{\"Id\":12}]},"
            + "{\"Id\":7,\"Name\":\"ج\",\"IsRecommended\":true,\"Categories\":[{\"Id\":11}]},"
            + "{\"Id\":8,\"Name\":\"د\",\"Categories\":[{\"Id\":99}]},"
            + "{\"Id\":9,\"Name\":\"ه\",\"Categories\":[{\"Id\":11},{\"Id\":12}]}]}";

    /**
     * status is set as a raw int; in these tests 0 is not followed and 1 is followed.
     */
    private static Channel channel(int id, String name, int status, boolean favourite, boolean recommended) {
        Channel channel = new Channel();
        channel.Id = id;
        channel.Name = name;
        channel.status = status;
        channel.IsFavorite = favourite;
        channel.IsRecommended = recommended;
        return channel;
    }

    /**
     * Topic is built from an empty new Parcel, and childs is cleared so each topic starts with no
     * children; economy's stays null after merging.
     */
    private static Topic topic(int id, String name) {
        Topic topic = new Topic(android.os.Parcel.obtain());
        topic.TopicId = id;
        topic.Name = name;
        topic.childs = null;
        return topic;
    }

    private static List<Integer> ids(List<Channel> channels) {
        return channels.stream().map(c -> c.Id).collect(Collectors.toList());
    }

    @Test
    public void prepareDataStructureLinksChannelsToSubCategoriesAndParentsAndSkipsUnknownOnes() {
        // Traced: sub-category 11 gets 5, 7 and 9 and sub-category 12 gets 6 and 9, in payload
        // order, and the parent list is then sorted.
        CategoryResponse response = (CategoryResponse) new CategoryResponse().parseResponse(CATEGORIES);
        Category news = response.getCategories().get(0);

        assertEquals(List.of(5, 7, 9), ids(news.SubCategories.get(0).Channels));
        assertEquals(List.of(6, 9), ids(news.SubCategories.get(1).Channels));
        assertSame(news, news.SubCategories.get(1).parent);
        // The parent's list is sorted: recommended first, then by name; channel 9, filed under
        // both of its sub-categories, is in it once.
        assertEquals(List.of(7, 6, 5, 9), ids(news.Channels));
        // Channel 8 names no known sub-category and is left out.
        assertEquals(List.of(), ids(response.getCategories().get(1).Channels));
    }

    @Test
    public void aCategoryIsSelectedPastTwoFollowedChannelsAndSortsFirst() {
        Category category = new Category();
        category.Channels = new ArrayList<>(List.of(channel(1, "أ", 1, false, false), channel(2, "ب", 1, false, false),
                channel(3, "ج", 0, false, false)));
        assertFalse(category.isSelected());
        category.Channels.get(2).status = Channel.STATUS_FOLLOWED;
        assertTrue(category.isSelected());

        Category first = new Category();
        first.Index = 1;
        first.Channels = new ArrayList<>();
        Category second = new Category();
        second.Index = 2;
        second.Channels = new ArrayList<>();
        List<Category> categories = new ArrayList<>(List.of(category, second, first));
        Collections.sort(categories);
        // The selected category sorts first, and the others follow by ascending Index, 1 before 2.
        assertEquals(List.of(category, first, second), categories);

        // Two categories of the SIM's country tie, whichever is asked.
        first.CountryCode = TelephonyUtil.getSimCountryIso();
        second.CountryCode = first.CountryCode;
        assertEquals(0, first.compareTo(second));
        assertEquals(0, second.compareTo(first));
    }

    @Test
    public void channelsSortFavouriteThenFollowedThenRecommendedThenByName() {
        // Channels 3, 4 and 5 share one name, so only favourite, followed and recommended separate
        // them, while 1 and 2 are ordered by name alone.
        Channel byName = channel(1, "ب", 0, false, false);
        Channel byNameFirst = channel(2, "أ", 0, false, false);
        Channel recommended = channel(3, "ي", 0, false, true);
        Channel followed = channel(4, "ي", 1, false, false);
        Channel favourite = channel(5, "ي", 1, true, false);
        List<Channel> channels = new ArrayList<>(List.of(byName, recommended, byNameFirst, followed, favourite));
        Collections.sort(channels);
        assertEquals(List.of(5, 4, 3, 2, 1), ids(channels));
        // A copy loaded again is found as a key, as it is equal.
        assertTrue(new HashSet<>(channels).contains(channel(4, "ي", 0, false, false)));
    }

    @Test
    public void channelSearchMatchesSpellingVariantsAndRepeatsTheLastAnswer() {
        Category category = new Category();
        category.Channels = new ArrayList<>(List.of(channel(1, "الجزيرة نت", 0, false, false),
                channel(2, "العربية", 0, false, false)));
        // Traced: the query's ه matches the ة of channel 1's name, while channel 2 does not match.
        ArrayList<Channel> found = category.searchChannelsByName("الجزيره");
        assertEquals(List.of(1), ids(found));
        // A repeated query returns the same list instance as the previous call.
        assertSame(found, category.searchChannelsByName("الجزيره"));
        // Matches "العربية" even though the query omits the leading "ال" and ends in ه.
        assertEquals(List.of(2), ids(category.searchChannelsByName("عربيه")));
        // No match gives an empty list, not null.
        assertEquals(List.of(), ids(category.searchChannelsByName("سبورت")));
    }

    @Test
    public void soundexKeysFoldArabicSpellingVariants() {
        // The expected key drops the leading "ال" and folds ي to ء and ة to ه.
        assertEquals("جزءره", SoundexUtil.getKey("الجزيرة"));
        assertEquals(SoundexUtil.getKey("مصطفى"), SoundexUtil.getKey("مصطفا"));
        assertEquals(SoundexUtil.getKey("ضابط"), SoundexUtil.getKey("ظابط"));
        assertEquals(SoundexUtil.getKey("مسؤول"), SoundexUtil.getKey("مسئول"));
        assertEquals("", SoundexUtil.getKey(""));
    }

    @Test
    public void mergeTopicsPutsEachTopicUnderTheOneWhoseNameContainsIt() {
        Topic elections = topic(1, "الانتخابات");
        Topic presidential = topic(2, "الانتخابات الرئاسية");
        Topic economy = topic(3, "الاقتصاد");
        Topic early = topic(4, "الانتخابات الرئاسية المبكرة");
        // Traced: elections goes under presidential, whose name contains it, presidential goes
        // under early, and economy contains no other name; only early and economy remain at the
        // top level, in input order.
        ArrayList<Topic> merged = Topic.mergeTopics(new ArrayList<>(List.of(elections, presidential, economy, early)));

        assertEquals(List.of(early, economy), merged);
        assertEquals(List.of(elections), presidential.childs);
        assertEquals(List.of(presidential), early.childs);
        assertEquals(null, economy.childs);
    }

    @Test
    public void anExtraMediaKeepsItsSizeThroughAParcel() {
        ExtraMedia media = new ExtraMedia(android.os.Parcel.obtain());
        media.Url = "http://media.news-service.example/images/1.png";
        media.MediaType = "image";
        media.Width = 800;
        media.Height = 600;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        media.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed, since reading starts where writing left off.
        parcel.setDataPosition(0);
        ExtraMedia copy = (ExtraMedia) ExtraMedia.CREATOR.createFromParcel(parcel);
        assertEquals(List.of(media.Url, "image", 800, 600), List.of(copy.Url, copy.MediaType, copy.Width, copy.Height));
    }

    @Test
    public void youtubeIdsComeFromEveryUrlForm() {
        // The id is taken from the v parameter, even when other parameters come before it.
        assertEquals("Zx1Yw2Xv3Ut", YoutubeUtil.getYoutubeId("https://www.youtube.com/watch?v=Zx1Yw2Xv3Ut"));
        assertEquals("Zx1Yw2Xv3Ut", YoutubeUtil.getYoutubeId("https://m.youtube.com/watch?feature=share&v=Zx1Yw2Xv3Ut"));
        // Short youtu.be links and embed paths with a query string give the same kind of id.
        assertEquals("Ab3Cd4Ef5Gh", YoutubeUtil.getYoutubeId("https://youtu.be/Ab3Cd4Ef5Gh"));
        assertEquals("Ab3Cd4Ef5Gh", YoutubeUtil.getYoutubeId("https://www.youtube.com/embed/Ab3Cd4Ef5Gh?autoplay=1"));
        // A channel URL is a YouTube URL but has no video id, so it yields null.
        assertEquals(null, YoutubeUtil.getYoutubeId("https://www.youtube.com/channel/news"));
        assertTrue(YoutubeUtil.isYoutubeUrl("https://www.youtube.com/channel/news"));
        assertFalse(YoutubeUtil.isYoutubeUrl("http://media.news-service.example/videos/highlights.mp4"));
    }
}
