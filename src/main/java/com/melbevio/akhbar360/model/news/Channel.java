/*
 * Models one news channel with a follow status and favourite and recommended flags. Its identity
 * is the numeric Id, which both equals and hashCode use, and Category relies on this for duplicate
 * checks. compareTo orders favourites first, then followed before unfollowed, then recommended,
 * then by name. The Parcel carries only Id, Name, status, ImageUrl, IsFavorite and IsRecommended,
 * in that order.
 */
package com.melbevio.akhbar360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.melbevio.akhbar360.model.BaseModel;

import java.util.ArrayList;

public class Channel extends BaseModel implements Comparable<Channel> {
    public static final long serialVersionUID = 3L;
    /**
     * compareTo only tells these two exact values apart. A channel with any other status value
     * passes on to the next rule.
     */
    public static final int STATUS_FOLLOWED = 1;
    public static final int STATUS_UNFOLLOWED = 0;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public int Type, Id;
    public String Name, ImageUrl, Description, TimeStamp;
    public boolean IsDeleted, IsFavorite, IsRecommended;
    public int status;

    public ArrayList<com.melbevio.akhbar360.model.news.Category> Categories;

    public Channel() {

    }

    @Override
    public String getName() {
        return Name;
    }

    @Override
    public String getIconURL() {
        return ImageUrl;
    }

    /**
     * A negative result puts this channel first. Earlier rules win: a favourite unfollowed channel
     * still sorts before a followed channel that is not a favourite.
     */
    @Override
    public int compareTo(@NonNull Channel another) {
        try {
            if(another.IsFavorite && !IsFavorite) return 1;
            if(!another.IsFavorite && IsFavorite) return -1;

            // A channel that is followed sorts before one that is not followed, when the favourite
            // rule did not decide.
            if(another.status == Channel.STATUS_FOLLOWED && status == Channel.STATUS_UNFOLLOWED) return 1;
            if(status == Channel.STATUS_FOLLOWED && another.status == Channel.STATUS_UNFOLLOWED) return -1;

            if(another.IsRecommended && !IsRecommended) return 1;
            if(!another.IsRecommended && IsRecommended) return -1;
            // Names are compared case-sensitively. A null name on either side ends in the catch
            // block and yields a tie of 0.
            return getName().compareTo(another.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Fields are read in the order writeToParcel writes them. If an error occurs, it is printed,
     * and the remaining fields keep their defaults.
     */
    public Channel(Parcel in) {
        try {
            Id = in.readInt();
            Name = in.readString();
            status = in.readInt();
            ImageUrl = in.readString();
            IsFavorite = in.readInt() == 1;
            IsRecommended = in.readInt() == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(Id);
            dest.writeString(Name);
            dest.writeInt(status);
            dest.writeString(ImageUrl);
            // Booleans are written as 1 or 0 so the constructor can read them back with == 1.
            dest.writeInt(IsFavorite ? 1 : 0);
            dest.writeInt(IsRecommended ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two channels are equal when their Id values match, whatever their flags or names. This is
     * what lets Category's contains check drop duplicates.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            if (obj instanceof Channel)
                return ((Channel) obj).Id == Id;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning Id keeps hashCode consistent with equals, so channels with the same Id fall
        // into the same bucket in hash-based collections.
        return Id;
    }

}
