package com.melbevio.akhbar360.adapter.expandablelistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.ImageUtil;
import com.melbevio.akhbar360.util.IntentUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Groups are the categories and children their channels. A query keeps only the channels whose
 * names match it, and only the categories that still have one.
 */
public class SourcesAdapter extends BaseExpandableListAdapter {
    final SoftReference<Context> contextRef;
    final LayoutInflater inflater;
    final CategoryResponse categoryResponse;
    final ArrayList<Category> categories = new ArrayList<>();
    final ArrayList<ArrayList<Channel>> channels = new ArrayList<>();

    public SourcesAdapter(Context context, CategoryResponse categoryResponse) {
        this.contextRef = new SoftReference<>(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.categoryResponse = categoryResponse;
        setQueryText("");
    }

    /**
     * An empty query lists every category with all of its channels.
     */
    public void setQueryText(String query) {
        categories.clear();
        channels.clear();
        for (Category category : categoryResponse.getCategories()) {
            if (query == null || query.length() == 0) {
                categories.add(category);
                channels.add(category.Channels != null ? category.Channels : new ArrayList<Channel>());
            } else {
                ArrayList<Channel> matches = category.searchChannelsByName(query);
                if (matches.size() > 0) {
                    categories.add(category);
                    channels.add(matches);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return channels.get(groupPosition).size();
    }

    @Override
    public Category getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Channel getChild(int groupPosition, int childPosition) {
        return channels.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).Id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).Id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    /**
     * Tapping the icon follows or unfollows the channel; tapping the row opens its feed.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_row_source_channel, parent, false);
        }
        final Channel channel = getChild(groupPosition, childPosition);
        ImageView logoView = convertView.findViewById(R.id.imageview_logo);
        TextView titleView = convertView.findViewById(R.id.textview_title);
        ImageView addIconView = convertView.findViewById(R.id.imageview_add_icon);

        ImageUtil.picassoLoadSmallImage(contextRef.get(), channel.getIconURL(), logoView);
        titleView.setText(channel.getName());
        addIconView.setImageResource(channel.status == Channel.STATUS_FOLLOWED ? R.drawable.ic_unfollow : R.drawable.ic_follow);
        addIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (CategoryService.getInstance().saveSubscribedChannel(contextRef.get(), channel, null)) {
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.openNewsfeed(contextRef.get(), channel);
            }
        });
        return convertView;
    }
}
