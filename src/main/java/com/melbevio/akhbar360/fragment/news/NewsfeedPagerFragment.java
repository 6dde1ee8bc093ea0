/*
 * Shows news categories as swipeable tabs. loadData fetches the category list through
 * CategoryService and keeps it in mCategoryResponse, and renderData builds the pager adapter and
 * custom tab views from it on the UI thread. The response also goes to HomeActivity for breaking
 * news, and it is saved to and restored from the instance Bundle under one key. The adapter is
 * built only while mPagerAdapter is null, so retryAgain nulls it before reloading. Back presses go
 * to the selected tab's fragment, and selectCategoryTab moves the pager to a given category.
 */
package com.melbevio.akhbar360.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.adapter.pager.NewsfeedPagerAdapter;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.util.IntentUtil;
import com.squareup.picasso.Picasso;

public class NewsfeedPagerFragment extends BaseFragment {

    private ViewPager mPager;
    private TabLayout mTabLayout;

    /**
     * Null until renderData finds a selected category. While it is null, renderData rebuilds the
     * tabs, and onBackPressed and selectCategoryTab fall into their catch blocks.
     */
    private NewsfeedPagerAdapter mPagerAdapter;
    /**
     * Last category list received from the server; it survives recreation through saveState and
     * restoreState.
     */
    private CategoryResponse mCategoryResponse;

    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        try {
            super.restoreState(savedInstanceState);

            if (savedInstanceState != null) {
                // The key must match the one written in saveState. A null Bundle leaves the field
                // as it is, so a later loadData result fills it.
                mCategoryResponse = savedInstanceState.getParcelable("mCategoryResponse");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.add_items_with_search_menu;
    }

    @Override
    protected void saveState(@NonNull Bundle outState) {
        try {

            super.saveState(outState);

            // Nothing is written until a response has arrived.
            if (outState != null && mCategoryResponse != null) {
                outState.putParcelable("mCategoryResponse", mCategoryResponse);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void showViewsForLoading() {

        mTabLayout.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideViewsForLoading() {
        // INVISIBLE rather than GONE keeps the tabs and pager in the layout while loading.
        mTabLayout.setVisibility(View.INVISIBLE);
        mPager.setVisibility(View.INVISIBLE);

    }

    @Override
    public void loadData() {

        try {

            showLoadingView();

            CategoryService.getInstance().getCategories(getAppCompatActivity(), new HttpClientCallBack<CategoryResponse>() {
                @Override
                public void onFailure(Exception ex) {
                    showErrorView();
                }

                @Override
                public void onSuccess(CategoryResponse result) {
                    try {
                        // Stored before rendering so that renderData and saveState see the new
                        // list.
                        mCategoryResponse = result;

                        // renderData changes views, so it is posted to the UI thread. A failure
                        // inside it shows the error view instead of the tabs.
                        getAppCompatActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                } catch (Exception ex) {
                                    showErrorView();
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        showErrorView();
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {

        try {
            // The back press goes to the fragment of the currently selected tab. The app bar is
            // expanded first, so it is shown whatever the child returns.
            BaseFragment fragment = (BaseFragment)mPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());

            expandAppBarLayout();

            return fragment.onBackPressed();

        } catch (Exception ex) {
            //Cause we can't go back anymore, so we continue as normal behaviour

            ex.printStackTrace();
            // This is also the path taken before the first render, while mPagerAdapter is still
            // null.
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // contentView outlives view recreation, so the views and the page listener are set up only
        // on the first call; later calls reuse them.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_newsfeed_pager, container, false);

            mTabLayout = contentView.findViewById(R.id.tablayout_categories);

            mPager = contentView.findViewById(R.id.viewpager_categories);

            // A null adapter makes the next renderData build the tabs.
            mPagerAdapter = null;

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Every page change re-expands the app bar, so the toolbar shows for the new
                    // tab.
                    expandAppBarLayout();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        try {

            // Toolbar setup sits outside the first-time block, so it runs on every call, and it
            // shows a menu icon in place of the up arrow.
            setupToolbar(getString(R.string.news), false);

            ActionBar actionBar = getAppCompatActivity().getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return contentView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_add_items) {
            IntentUtil.openSources(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateChannels() {
        super.onUpdateChannels();
    }

    @Override
    public void onUpdateFavChannels() {

        try {

            super.onUpdateFavChannels();

            // Categories are reloaded only when the tab layout holds exactly two tabs; with any
            // other count only the base handling runs.
            if (mTabLayout.getTabCount() == 2) {
                retryAgain();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void renderData() {

        try {

            if (getAppCompatActivity() instanceof HomeActivity) {

                HomeActivity homeActivity = (HomeActivity) getAppCompatActivity();

                homeActivity.setupBreakingNews(mCategoryResponse, false);
            }

            // Tabs are built once per adapter. A second renderData with the adapter in place only
            // refreshes breaking news.
            if (mPagerAdapter == null) {

                boolean hasSelectedCategories = false;
                // The loop ends with true as soon as any category is selected. For unselected,
                // selected, unselected it stops at the second. An empty or all-unselected list
                // leaves false and leads to the no-data view.
                for (Category category : mCategoryResponse.getCategories()) {

                    hasSelectedCategories = category.isSelected();

                    if (hasSelectedCategories) {

                        break;
                    }
                }

                if (hasSelectedCategories) {

                    mPagerAdapter = new NewsfeedPagerAdapter(getFragmentManager(), getAppCompatActivity(), mCategoryResponse);

                    mPager.setAdapter(mPagerAdapter);

                    // Passing true lets the tabs refresh when the adapter's content changes.
                    mTabLayout.setupWithViewPager(mPager, true);

                    LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                        View view = layoutInflater.inflate(R.layout.custom_view_pager_tabview, null, false);

                        // A tab that already has a custom view keeps it; the freshly inflated view
                        // is attached only when the slot is empty.
                        if (mTabLayout.getTabAt(i).getCustomView() == null) {

                            mTabLayout.getTabAt(i).setCustomView(view);

                        }

                        ImageView imageViewIcon = view.findViewById(R.id.imageview_logo);

                        TextView textViewTitle = view.findViewById(R.id.textview_title);

                        CharSequence pagerTitle = "";
                        // A null icon URL, or one of five characters or fewer, skips Picasso and
                        // leaves the tab with its title only. Longer ones load into a 64x64 box,
                        // showing the placeholder until the image arrives.
                        if (mPagerAdapter.getPageIconURL(i) != null &&
                                mPagerAdapter.getPageIconURL(i).length() > 5) {

                            Picasso
                                    .with(getActivity())
                                    .load(mPagerAdapter.getPageIconURL(i))
                                    .placeholder(R.drawable.ic_drawer_resources)
                                    .resize(64, 64)
                                    .centerInside()
                                    .into(imageViewIcon);

                            pagerTitle = mPagerAdapter.getPageTitle(i);

                        } else {

                            pagerTitle = mPagerAdapter.getPageTitle(i);
                        }

                        textViewTitle.setText(pagerTitle);

                    }

                    // Base rendering runs only after all tabs are set up.
                    super.renderData();

                } else {
                    showNoDataErrorView();
                }
            }

        } catch (Exception ex) {
            showErrorView();
            ex.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {

        //To force the adapter to initial
        mPagerAdapter = null;

        loadData();
    }

    public void selectCategoryTab(Category category) {

        try {
            // indexOf depends on Category equality. An absent category gives -1 and the pager
            // stays where it is, and a null adapter before the first render is swallowed by the
            // catch.
            int categoryIndex = mPagerAdapter.mCategories.indexOf(category);
            if (categoryIndex > -1) mPager.setCurrentItem(categoryIndex);
        } catch (Exception ex) {
        }
    }

}
