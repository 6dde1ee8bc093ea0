/*
 * Models a news category that owns a list of channels and answers queries over them: followed,
 * favourite and recommended channels, channel ids, and a name search by SoundexUtil keys. A static
 * factory for each negative id builds a virtual category. The breaking news, latest, top stories
 * and videos factories gather the followed channels of every category in a CategoryResponse, and
 * the favourites factory gathers followed favourites without duplicates. compareTo sorts
 * categories with more than two followed channels first, then by country code relative to the SIM
 * country, then by Index.
 */
package com.melbevio.akhbar360.model.news;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.model.BaseModel;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.SoundexUtil;
import com.melbevio.akhbar360.util.TelephonyUtil;

import java.util.ArrayList;

public class Category extends BaseModel implements Comparable<Category>{
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    /**
     * Negative ids mark the virtual categories built by the static factories below. Each factory
     * also copies its id into Index.
     */
    public static final int CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS_ID = -1;
    public static final int CATEGORY_ALL_SUBSCRIBED_CHANNELS_ID = -2;
    public static final int CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS_ID = -3;
    public static final int CATEGORY_FAV_CHANNELS_ID = -4;
    public static final int CATEGORY_READ_LATER_ID = -5;
    public static final int CATEGORY_HISTORY_ID = -6;
    public static final int CATEGORY_TOP_STORIES_ID = -7;

    public int Id, Index;
    public String DisplayName, ImgUrl, TimeStamp, CountryCode;
    public boolean IsDeleted;

    public ArrayList<Channel> Channels;

    public ArrayList<Category> SubCategories;

    public Category parent;

    public Category() {

    }

    @Override
    public String getName() {
        return DisplayName;
    }

    @Override
    public String getIconURL() {
        return ImgUrl;
    }

    /**
     * Only Id, DisplayName, ImgUrl and Channels are read, in the order they are written. Index,
     * CountryCode, TimeStamp, IsDeleted, SubCategories and parent come back as defaults.
     */
    public Category(Parcel in) {
        Id = in.readInt();
        DisplayName = in.readString();
        ImgUrl = in.readString();

        // readArray rebuilds each element through Channel's CREATOR, which it finds using the
        // given class loader.
        Object[] c = in.readArray(Channel.class.getClassLoader());
        Channels = new ArrayList<Channel>();
        for (Object topic : c) {
            Channels.add((Channel) topic);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Id);
        dest.writeString(DisplayName);
        dest.writeString(ImgUrl);
        // Channels must be non-null here. The factories and the Parcel constructor always set a
        // list, but the no-argument constructor does not.
        Channel[] c = new Channel[Channels.size()];
        Channels.toArray(c);
        dest.writeArray(c);
    }

    /**
     * Returns true as soon as a third followed channel is found, so two followed channels give
     * false and three give true. A null Channels list ends in the catch block and also yields
     * false.
     */
    public boolean isSelected() {
        int c = 0;
        try {
            for (Channel chn : Channels) {
                if (chn.status == Channel.STATUS_FOLLOWED) {
                    c++;
                    if (c > 2) return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A negative result puts this category first. The rules are tried in order, and the first one
     * that decides returns.
     */
    @Override
    public int compareTo(@NonNull Category another) {
        try {
            // A category with more than two followed channels sorts before one without.
            if(another.isSelected() && !isSelected()) return 1;

            if(!another.isSelected() && isSelected()) return -1;

            String cc;
            // The country step runs only when both codes are set. Equal codes tie at once without
            // reaching Index. Otherwise the code matching the SIM country comes first, then "ALL".
            // For example, with SIM "eg", this "EG" and another "SA", the result is -1 and this
            // comes first.
            if(CountryCode != null && another.CountryCode != null){
                cc = TelephonyUtil.getSimCountryIso();

                if(another.CountryCode.equalsIgnoreCase(CountryCode)) return 0;

                if(another.CountryCode.equalsIgnoreCase(cc)) return 1;

                if(CountryCode.equalsIgnoreCase(cc)) return -1;

                if(another.CountryCode.equalsIgnoreCase("ALL")) return 1;

                if(CountryCode.equalsIgnoreCase("ALL")) return -1;
            }

            // A lower Index sorts first. For example, this.Index 3 against another.Index 1 returns
            // 1, so this comes after.
            if(another.Index == Index) return 0;

            if(another.Index < Index) return 1;
        } catch (Exception e) {
            // Any exception, such as a null Channels list in isSelected being caught there or a
            // null SIM code, makes the two categories tie.
            e.printStackTrace();
            return 0;
        }
        return -1;
    }


    /**
     * Two categories are equal only when their Id values match, whatever else differs.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof Category)
                return ((Category) obj).Id == Id;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns a new list of the followed channels, which is empty when Channels is null.
     */
    public ArrayList<Channel> getSubscribedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        if (Channels != null) {
            for (Channel channel : Channels) {

                if (channel.status == Channel.STATUS_FOLLOWED) {
                    channels.add(channel);
                }
            }
        }

        return channels;
    }

    public ArrayList<Channel> getFavChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        if (Channels != null) {
            for (Channel channel : Channels) {
                // This line also rewrites IsFavorite on every channel as a side effect. An
                // unfollowed channel loses its flag even if the service lists it as a favourite,
                // and Channel.compareTo ranks channels by this flag.
                channel.IsFavorite = channel.status == Channel.STATUS_FOLLOWED && CategoryService.getInstance().isFavChannel(channel);

                if (channel.IsFavorite) {
                    channels.add(channel);
                }
            }
        }

        return channels;
    }

    public ArrayList<Channel> getRecommendedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        if (Channels != null) {
            for (Channel channel : Channels) {

                if (channel.IsRecommended) {
                    channels.add(channel);
                }
            }
        }

        // When no channel is marked recommended, the first ten channels in list order are used
        // instead, or all of them if there are fewer than ten.
        if (channels.size() == 0 && Channels != null) {

            for (Channel channel : Channels) {

                channels.add(channel);
                if (channels.size() == 10) {
                    break;
                }
            }
        }
        return channels;
    }

    public ArrayList<Integer> getChannelsIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (Channels != null) {
            for (Channel channel : Channels) {
                ids.add(channel.Id);
            }
        }
        return ids;
    }

    public ArrayList<Integer> getFollowedChannelsIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        if (Channels != null) {
            for (Channel channel : Channels) {

                if (channel.status == Channel.STATUS_FOLLOWED) {
                    ids.add(channel.Id);
                }
            }
        }
        return ids;
    }

    /**
     * These fields cache the last search. Repeating the same query, ignoring case, returns the
     * same list object, which reflects Channels as they were at that earlier search.
     */
    String lastSearchQuery;
    ArrayList<Channel> searchResults;
    public ArrayList<Channel> searchChannelsByName(String name) {
        if(lastSearchQuery != null && lastSearchQuery.equalsIgnoreCase(name)) {
            return searchResults;
        }

        // The cache is updated before matching, so a later identical query reuses these results.
        lastSearchQuery = name;
        searchResults = new ArrayList<>();

        // Both the query and each channel name pass through SoundexUtil.getKey. A channel matches
        // when its key contains the query's key.
        name = SoundexUtil.getKey(name);

        if (Channels != null) {
            for (Channel channel : Channels) {
                if(SoundexUtil.getKey(channel.getName()).contains(name)){
                    searchResults.add(channel);
                }
            }
        }

        return searchResults;
    }


    /**
     * Gathers the followed channels from every category. addAll does no duplicate check, so a
     * channel followed in two categories appears twice.
     */
    public static Category CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS_ID;
        category.DisplayName = context.getString(R.string.breaking_news);
        category.ImgUrl = context.getString(R.string.cat_img_breaking_news_url);
        category.Channels = new ArrayList<>();

        ArrayList<Category> categories = categoryResponse.getCategories();
        for (Category cat : categories) {
            category.Channels.addAll(cat.getSubscribedChannels());
        }

        // The "ALL" code makes two virtual categories tie at the country step of compareTo.
        // Against a category with another code, "ALL" sorts after a SIM-country match but before
        // any other code.
        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS_ID;
        return category;
    }

    /**
     * Built the same way as the breaking news category, but with its own id, name and image.
     */
    public static Category CATEGORY_ALL_SUBSCRIBED_CHANNELS(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_ALL_SUBSCRIBED_CHANNELS_ID;
        category.DisplayName = context.getString(R.string.latest_news);
        category.ImgUrl = "http://api.newsportal.example/images/latest-news128.png";
        category.Channels = new ArrayList<>();

        ArrayList<Category> categories = categoryResponse.getCategories();
        for (Category cat : categories) {
            category.Channels.addAll(cat.getSubscribedChannels());
        }

        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_ALL_SUBSCRIBED_CHANNELS_ID;
        return category;
    }

    /**
     * Built the same way as the breaking news category, gathering every followed channel across
     * the response.
     */
    public static Category CATEGORY_TOP_STORIES(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_TOP_STORIES_ID;
        category.DisplayName = context.getString(R.string.top_stories);
        category.ImgUrl = context.getString(R.string.cat_img_top_stories_url);
        category.Channels = new ArrayList<>();

        ArrayList<Category> categories = categoryResponse.getCategories();
        for (Category cat : categories) {
            category.Channels.addAll(cat.getSubscribedChannels());
        }

        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_TOP_STORIES_ID;
        return category;
    }

    /**
     * Built the same way as the breaking news category, gathering every followed channel across
     * the response.
     */
    public static Category CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS_ID;
        category.DisplayName = context.getString(R.string.videos);
        category.ImgUrl = "http://api.newsportal.example/images/videos128.png";
        category.Channels = new ArrayList<>();

        ArrayList<Category> categories = categoryResponse.getCategories();
        for (Category cat : categories) {
            category.Channels.addAll(cat.getSubscribedChannels());
        }

        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS_ID;
        return category;
    }

    /**
     * Each favourite is added only if contains finds no channel with the same Id already present.
     * A channel favourited in several categories therefore appears once.
     */
    public static Category CATEGORY_FAV_CHANNELS(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_FAV_CHANNELS_ID;
        category.DisplayName = context.getString(R.string.favorite_channels);
        category.ImgUrl = context.getString(R.string.cat_img_fav_url);
        category.Channels = new ArrayList<>();

        ArrayList<Category> categories = categoryResponse.getCategories();
        for (Category cat : categories) {
            for (Channel channel: cat.getFavChannels()) {
                if(!category.Channels.contains(channel)) category.Channels.add(channel);
            }
        }

        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_FAV_CHANNELS_ID;
        return category;
    }

    /**
     * Builds the read later category with an empty channel list; no channels are taken from the
     * response.
     */
    public static Category CATEGORY_READ_LATER(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_READ_LATER_ID;
        category.DisplayName = context.getString(R.string.read_later);
        category.ImgUrl = "https://zapier.cachefly.net/storage/photos/d2753465794c9a53e6033d51a7ae69c5.png";
        category.Channels = new ArrayList<>();
        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_READ_LATER_ID;
        return category;
    }

    /**
     * Builds the history category with an empty channel list; no channels are taken from the
     * response.
     */
    public static Category CATEGORY_HISTORY(Context context, CategoryResponse categoryResponse) {

        Category category = new Category();
        category.Id = CATEGORY_HISTORY_ID;
        category.DisplayName = context.getString(R.string.history);
        category.ImgUrl = "https://img.icons8.com/dusk/2x/time-machine.png";
        category.Channels = new ArrayList<>();
        category.CountryCode = "ALL";
        category.SubCategories = null;
        category.Index = CATEGORY_HISTORY_ID;
        return category;
    }
}
