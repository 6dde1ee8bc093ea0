/*
 * Parcelable holder for channel lists. Of its five public lists, only ALL is written to a Parcel
 * and read back, as a count followed by that many Channel parcelables, so the other lists stay
 * null after unparceling. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.melbevio.akhbar360.model.news;

import android.os.Parcel;

import com.melbevio.akhbar360.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class ChannelsObj extends BaseModel {

    public static final Creator CREATOR = new Creator() {
        public ChannelsObj createFromParcel(Parcel source) {
            return new ChannelsObj(source);
        }

        public ChannelsObj[] newArray(int size) {
            return new ChannelsObj[size];
        }
    };
    public final static long serialVersionUID = 2L;
    public List<Channel> SA, EG, JO, LB, ALL;

    public ChannelsObj() {
        super();
    }

    public ChannelsObj(Parcel in) {
        super();
        try {
            ALL = new ArrayList<>();
            // Reads the count that writeToParcel wrote first; the loop then expects exactly that
            // many Channel entries, in the same order.
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                ALL.add(in.readParcelable(Channel.class.getClassLoader()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            if (ALL != null) {
                // The size goes first so the Parcel constructor knows how many entries to read.
                dest.writeInt(ALL.size());
                for (int i = 0; i < ALL.size(); i++) {
                    dest.writeParcelable(ALL.get(i), 0);
                }
            } else {
                dest.writeParcelableArray(null, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
