/*
 * Holds one news item in public fields and moves it between components through a Parcel. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order.
 * TweetUrl, IsIFrameVideo, ExtraMedia, ViewCount and the loading flag are not written, so they
 * come back as defaults after a round trip. Date formatting and channel lookup are handed to
 * DateTimeUtil and the CategoryService singleton.
 */
package com.melbevio.akhbar360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.akhbar360.fragment.news.ExtraMedia;
import com.melbevio.akhbar360.model.BaseModel;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.util.DateTimeUtil;

import java.util.ArrayList;

public class Article extends BaseModel {
    public static final long serialVersionUID = 1L;
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    public int ChannelId;
    public boolean IsBreakingNews, HasText;
    public String PublisherName, PublisherImgUrl, Title, PubDate, TweetUrl, PosterUrl, VideoUrl, Url, IdStr;
    public int PosterWidth, PosterHeight;

    public String Summary, Text, Similarity;
    public ArrayList<Topic> Topics;
    public boolean IsIFrameVideo;

    public ArrayList<ExtraMedia> ExtraMedia;

    // Views Count
    public int ViewCount;

    /**
     * This flag lives in memory only and is never written to the Parcel.
     */
    private boolean loading;

    @Override
    public int describeContents() {
        return 0;
    }

    public Article(Parcel in) {
        ChannelId = in.readInt();
        // Booleans travel as ints: 1 means true, and any other value means false.
        IsBreakingNews = in.readInt() == 1;
        HasText = in.readInt() == 1;
        PublisherName = in.readString();
        PublisherImgUrl = in.readString();
        Title = in.readString();
        PubDate = in.readString();
        PosterUrl = in.readString();
        VideoUrl = in.readString();
        Url = in.readString();
        IdStr = in.readString();
        PosterWidth = in.readInt();
        PosterHeight = in.readInt();
        Summary = in.readString();
        Text = in.readString();
        Similarity = in.readString();

        // Topics always comes back as a non-null list. It is empty when the writer sent a
        // zero-length array, which writeToParcel sends in place of a null list.
        Object[] topics = in.readArray(Topic.class.getClassLoader());
        Topics = new ArrayList<>();
        for (Object topic: topics) {
            Topics.add((Topic) topic);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The argument is cast without a type check, so it must be an Article, and this article's
        // IdStr must not be null. Matching ignores case, so "ab12" equals "AB12".
        return ((Article)obj).IdStr.equalsIgnoreCase(IdStr);
    }

    public boolean hasExtraMedia() {
        // The list needs at least two entries, so a list holding a single extra media item counts
        // as having none.
        return ExtraMedia != null && ExtraMedia.size() > 1;
    }


    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getIconURL() {
        return null;
    }

    public String getDateTime() {
        // Any exception from the date helper is printed, and an empty string is returned instead
        // of propagating the error.
        try {
            return DateTimeUtil.getArticleDate(PubDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public Channel getChannel() {
        // The channel is looked up again through the shared category service on every call, using
        // ChannelId as the key.
        return CategoryService.getInstance().getChannelByID(ChannelId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ChannelId);
        dest.writeInt(IsBreakingNews ? 1 : 0);
        dest.writeInt(HasText ? 1 : 0);
        dest.writeString(PublisherName);
        dest.writeString(PublisherImgUrl);
        dest.writeString(Title);
        dest.writeString(PubDate);
        dest.writeString(PosterUrl);
        dest.writeString(VideoUrl);
        dest.writeString(Url);
        dest.writeString(IdStr);
        dest.writeInt(PosterWidth);
        dest.writeInt(PosterHeight);
        dest.writeString(Summary);
        dest.writeString(Text);
        dest.writeString(Similarity);
        // A null Topics list is written as an empty array so the reading constructor always gets
        // an array to loop over.
        if(Topics != null) {
            Topic[] topics = new Topic[Topics.size()];
            Topics.toArray(topics);
            dest.writeArray(topics);
        }
        else dest.writeArray(new Topic[0]);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
