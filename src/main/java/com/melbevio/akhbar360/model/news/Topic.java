/*
 * Named topic that can hold child topics and is parceled with its children nested. Equality is by
 * TopicId alone and ordering is by Name, so contains and removeAll in mergeTopics match on ID
 * while sorting goes by name. mergeTopics uses isParentForTopic, a substring test on names, to
 * link the given topics as parents and children in place.
 */
package com.melbevio.akhbar360.model.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.melbevio.akhbar360.model.BaseModel;

import java.util.ArrayList;

public class Topic extends BaseModel implements Comparable<Topic> {

    public static final Creator CREATOR = new Creator() {
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public final static long serialVersionUID = 3L;
    public int TopicId;
    public String Name;
    public String Key;
    /**
     * Stays null until mergeTopics attaches a child; the Parcel constructor sets it to a list,
     * which is empty if no children were written.
     */
    public ArrayList<Topic> childs = null;

    public Topic(Parcel in) {
        super();
        try {
            this.TopicId = in.readInt();
            this.Name = in.readString();
            this.Key = in.readString();

            // Children are read as one Object array from the position where writeToParcel put
            // them, after TopicId, Name and Key, and each element is cast back to Topic.
            Object[] objects = in.readArray(Topic.class.getClassLoader());
            childs = new ArrayList<>();
            for (Object object : objects) {
                this.childs.add((Topic) object);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches each topic to the first other topic whose name contains its name
     * and returns the resulting top-level topics without duplicates.
     */
    public static ArrayList<Topic> mergeTopics(ArrayList<Topic> topics) {
        ArrayList<Topic> newResult = new ArrayList<>();

        for (int i = 0; i < topics.size(); i++) {
            Topic t1 = topics.get(i);
            for (int j = 0; j < topics.size(); j++) {
                if (i != j) {
                    Topic t2 = topics.get(j);
                    // The first match wins. With "Sport" and "Sport News", "Sport News" contains
                    // "Sport", so "Sport" becomes its child and t1 becomes "Sport News", which is
                    // what gets added to the result.
                    if (t2.isParentForTopic(t1)) {
                        if (t2.childs == null) {
                            t2.childs = new ArrayList<>();
                        }
                        t2.childs.add(t1);
                        t1 = t2;
                        break;
                    }
                }
            }

            // contains compares by TopicId, so a parent reached from several children is added
            // once.
            if (!newResult.contains(t1)) {
                newResult.add(t1);
            }

        }
        // A parent that is itself another topic's child is not top-level.
        for (Topic topic : topics) {
            if (topic.childs != null) newResult.removeAll(topic.childs);
        }

        return newResult;
    }

    @Override
    public int compareTo(Topic another) {
        return this.Name.compareTo(another.Name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        try {
            return o instanceof Topic && ((Topic) o).TopicId == this.TopicId;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getName() {
        return Name;
    }

    /**
     * True only when this name contains the other and differs from it; "World Cup" is a parent of
     * "Cup", but a topic is never its own parent.
     */
    public boolean isParentForTopic(Topic topic) {
        return this.Name.contains(topic.Name) && !this.Name.equals(topic.Name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // The field order must match the Parcel constructor: TopicId, Name, Key, then the
            // child array.
            dest.writeInt(this.TopicId);
            dest.writeString(this.Name);
            dest.writeString(this.Key);

            if (childs != null) {
                Topic[] objects = new Topic[childs.size()];
                childs.toArray(objects);
                dest.writeArray(objects);
            } else {
                // An empty array is written in place of null children, so the reader finds an
                // array at that position.
                dest.writeArray(new Topic[]{});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
