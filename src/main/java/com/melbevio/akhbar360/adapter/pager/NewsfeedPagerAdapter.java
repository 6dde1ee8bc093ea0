/*
 * Builds the newsfeed pager's page list and gives one NewsfeedFragment per category, reusing
 * fragments through a map. The user's selected categories come first in response order, then four
 * fixed categories are put in front of them. getItem returns the cached fragment for a category
 * when one exists, so each category gets a fragment only once.
 */
package com.melbevio.akhbar360.adapter.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melbevio.akhbar360.fragment.news.NewsfeedFragment;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsfeedPagerAdapter extends BaseFragmentStatePagerAdapter {
    public ArrayList<Category> mCategories = new ArrayList<>();

    /**
     * Keyed by the Category object itself, so reuse depends on getting back the same or an equal
     * Category at a given position.
     */
    HashMap<Category,NewsfeedFragment> fragmentsByCategory = new HashMap<>();

    public NewsfeedPagerAdapter(FragmentManager fm, Context context, CategoryResponse categoryResponse) {
        super(fm);
        for (Category category:categoryResponse.getCategories()) {
            if(category.isSelected()){
                mCategories.add(category);
            }
        }
        // Each insert goes to index 0, so the final order is all subscribed channels, breaking
        // news, top stories, videos, then the selected categories.
        mCategories.add(0,Category.CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS(context,categoryResponse));
        mCategories.add(0,Category.CATEGORY_TOP_STORIES(context,categoryResponse));
        mCategories.add(0,Category.CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS(context,categoryResponse));
        mCategories.add(0,Category.CATEGORY_ALL_SUBSCRIBED_CHANNELS(context,categoryResponse));
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Fragment getItem(int position) {

        Category category = mCategories.get(position);
        NewsfeedFragment fragment = fragmentsByCategory.get(category);
        if(fragment == null){
            fragment = (NewsfeedFragment) new NewsfeedFragment()
                    .setCategory(category);
            fragmentsByCategory.put(category,fragment);
        }
        return fragment;
    }

    public String getPageIconURL(int position){
        // Positions follow mCategories, so titles and icons line up with the fragment that getItem
        // returns for the same index.
        return mCategories.get(position).getIconURL();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategories.get(position).getName();
    }
}
