/*
 * Models one video result whose id and snippet maps come from a parsed response. It derives the
 * video id, embed URL, title and thumbnail URL from those maps lazily and caches each one in a
 * private field on first use. Parceling writes only these four derived values. An instance rebuilt
 * from a Parcel therefore has null id and snippet maps and answers purely from the cached fields.
 */
package com.melbevio.akhbar360.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Youtube extends BaseModel {

    public static final long serialVersionUID = 1L;
    /**
     * Android calls this creator to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Youtube createFromParcel(Parcel in) {
            return new Youtube(in);
        }

        public Youtube[] newArray(int size) {
            return new Youtube[size];
        }
    };
    public String etag;
    public String kind;
    public Map<String, String> id;
    public Map<String, Object> snippet;
    private String videoId, videoUrl, thumbnailUrl ,title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return getThumbnailHighURL();
    }

    @Override
    public String getName() {
        return getTitle();
    }

    /**
     * The fields are read in the order writeToParcel writes them: id, URL, title, thumbnail.
     */
    public Youtube(Parcel in) {
        videoId = in.readString();
        videoUrl = in.readString();
        title = in.readString();
        thumbnailUrl = in.readString();
    }

    public String getThumbnailHighURL() {
        try {
            // Returning the cached value first is what lets an instance rebuilt from a Parcel
            // answer even though its snippet is null.
            if(thumbnailUrl != null) return thumbnailUrl;

            // Prefers the high thumbnail, then medium, then default; a missing size is skipped.
            Map thumbnails = (Map) snippet.get("thumbnails");
            if(thumbnails.get("high") != null) thumbnailUrl = (String) ((Map) thumbnails.get("high")).get("url");

            if(thumbnailUrl == null && thumbnails.get("medium") != null) thumbnailUrl = (String) ((Map) thumbnails.get("medium")).get("url");

            if(thumbnailUrl == null && thumbnails.get("default") != null) thumbnailUrl = (String) ((Map) thumbnails.get("default")).get("url");

        } catch (Exception e) {
            // A missing snippet or thumbnails map ends up here. The method then returns whatever
            // URL was found before the failure, which may be null.
            e.printStackTrace();
        }
        return thumbnailUrl;
    }

    public String getTitle() {
        // The title is only read from snippet when it is not cached, so a rebuilt instance never
        // touches its null snippet here.
        if(title == null) title = (String) snippet.get("title");
        return title;
    }

    public String getVideoId() {
        if(videoId == null) videoId = id.get("videoId");
        return videoId;
    }

    public String getVideoURL() {
        // The video id is appended to the fixed embed prefix, so the URL is only as valid as the
        // result of getVideoId.
        if(videoUrl == null) videoUrl = "https://www.youtube.com/embed/" + getVideoId();
        return videoUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The getters are called instead of reading the fields so that every lazy value is
        // computed from the maps before it is written. The receiving side never needs the maps.
        dest.writeString(getVideoId());
        dest.writeString(getVideoURL());
        dest.writeString(getTitle());
        dest.writeString(getThumbnailHighURL());
    }
}
