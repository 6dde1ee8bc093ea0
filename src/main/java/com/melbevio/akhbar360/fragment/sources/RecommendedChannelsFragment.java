/*
 * Lets the user choose recommended channels from a three-column grid and lets them leave only once
 * at least one channel is subscribed. loadData fetches categories through CategoryService, keeps
 * the response in categoryResponse and posts renderData onto contentView, which binds a
 * RecommendedChannelsAdapter to the grid. The done menu item runs confirmSelection against that
 * same stored response. On success it schedules a push sync and a channel-update broadcast and
 * stores the setting, and the hosting activity then closes with RESULT_OK.
 */
package com.melbevio.akhbar360.fragment.sources;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.adapter.recyclerview.RecommendedChannelsAdapter;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;

public class RecommendedChannelsFragment extends BaseFragment {
    /**
     * Passed to finishActivity when the selection is confirmed, so it must match the request code
     * of any activity this activity started and expects to be closed with it.
     */
    public static int REQUEST_CODE = 1;
    /**
     * Null until loadData succeeds; while it is null, confirmSelection throws inside its try and
     * returns false.
     */
    CategoryResponse categoryResponse;

    /**
     * Returns true only when some category has a non-empty subscribed channel list. For example,
     * with categories holding 0 and 2 subscribed channels, the loop breaks at the second one with
     * selected set to true.
     */
    protected boolean confirmSelection() {
        boolean selected = false;
        try {
            for(Category category:categoryResponse.getCategories()) {
                if(category.getSubscribedChannels().size() > 0) {
                    selected = true;
                    break;
                }
            }
            // Nothing is synced or stored when nothing is selected, so the user stays on the
            // screen with only the toast.
            if(!selected) {
                Toast.makeText(getContext(), R.string.please_select_at_least_one_source, Toast.LENGTH_SHORT).show();
                return false;
            }

            // sync subscriptions and notify listeners shortly after
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        PushService.getInstance().sync(false);
                        IntentUtil.sendBroadcastOfUpdateChannels(getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10);



            // Written only on the success path, after the sync has been scheduled.
            SettingsUtil.setShowRecommendedChannels(getAppCompatActivity(), 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only through the catch above, for example when categoryResponse is still null.
        return false;
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.done_menu;
    }

    @Override
    public void hideViewsForLoading() {
        try {
            // INVISIBLE keeps the grid's layout space while loading, unlike GONE.
            recyclerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        Log.e("NEWS360", "Recommended: loadData");
        CategoryService.getInstance().getCategories(getContext(), new HttpClientCallBack<CategoryResponse>() {
            @Override
            public void onFailure(Exception error) {
                Log.e("NEWS360", "Recommended: " + error.getMessage());
                showErrorView(true, R.string.failed_to_load_data);
            }

            @Override
            public void onSuccess(CategoryResponse response) {
                try {
                    Log.e("NEWS360", "Recommended: onSuccess");
                    // Stored before posting, so both renderData and a later confirmSelection read
                    // the same response.
                    categoryResponse = response;
                    // Posting to contentView runs renderData on the view's UI thread, whatever
                    // thread delivered the callback.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                renderData();
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorView(true, -1);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorView(true, -1);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls, so the grid, layout
        // manager and toolbar are set up only once.
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_recommended_sources, container, false);
            recyclerView = contentView.findViewById(R.id.recyclerview);
            layoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(layoutManager);
            setupToolbar(getString(R.string.recommended_sources), false);
            SettingsUtil.setNightModeFlag(getAppCompatActivity(), true);
        }
        return contentView;
    }

    @Override
    public void onUpdateChannels() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_menu_next) {
            if(confirmSelection()) {
                // First closes an activity this activity started for REQUEST_CODE. setResult then
                // comes before finish so RESULT_OK is returned to the caller.
                getActivity().finishActivity(REQUEST_CODE);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
            // The item counts as handled even when confirmation fails, so the screen stays open.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void renderData() {
        try {
            // Each render builds a new adapter over the whole stored response and replaces the
            // previous one.
            RecommendedChannelsAdapter recommendedChannelsAdapter = new RecommendedChannelsAdapter(getContext(), categoryResponse);
            recyclerView.setAdapter(recommendedChannelsAdapter);
            super.renderData();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView(true, -1);
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        try {
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
