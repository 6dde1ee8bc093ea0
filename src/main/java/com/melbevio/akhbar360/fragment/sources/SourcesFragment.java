/*
 * Shows categories and their sources in an expandable list, with a search box that filters it.
 * loadData fetches categories, keeps the response and switches to the UI thread to run renderData.
 * renderData builds a SourcesAdapter once and reattaches it when needsAdapterRefresh is set. The
 * flag is raised on first view creation and by onUpdateChannels. onPause drops the adapter while
 * the flag is up, so the next renderData builds a new one from the stored response. Submitting a
 * search expands every group, and clearing the text resets the filter and collapses them.
 */
package com.melbevio.akhbar360.fragment.sources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.adapter.expandablelistview.SourcesAdapter;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;

public class SourcesFragment extends BaseFragment {
    CategoryResponse categoryResponse;
    SourcesAdapter sourcesAdapter;
    SearchView searchView;
    /**
     * Cleared only by renderData once an adapter is attached.
     */
    boolean needsAdapterRefresh = false;

    /**
     * Shared by fetch failures and rendering errors: the trace is logged and the base error view
     * shown.
     */
    protected void handleError(Exception error) {
        error.printStackTrace();
        showErrorView();
    }

    @Override
    public void hideViewsForLoading() {
        try {
            expandableListView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadData() {
        try {
            // The loading view is shown before the request, so a retry also goes back to the
            // loading state.
            showLoadingView();
            CategoryService.getInstance().getCategories(getContext(), new HttpClientCallBack<CategoryResponse>() {
                @Override
                public void onFailure(Exception error) {
                    handleError(error);
                }

                @Override
                public void onSuccess(CategoryResponse response) {
                    try {
                        categoryResponse = response;
                        // runOnUiThread runs renderData at once if already on the UI thread, and
                        // otherwise queues it there.
                        getAppCompatActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                } catch (Exception e) {
                                    handleError(e);
                                }
                            }
                        });
                    } catch (Exception e) {
                        handleError(e);
                    }
                }
            });
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // A non-empty query is cleared first, which fires onQueryTextChange with empty text to
            // reset the filter and collapse the groups. Only then is back consumed. If searchView
            // is null, the exception is logged and back goes to the base class.
            if(searchView.getQuery() != null && searchView.getQuery().length() > 0) {
                searchView.setQuery("", true);
                searchView.clearFocus();
                searchView.onActionViewCollapsed();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.fragment_sources, container, false);
            expandableListView = contentView.findViewById(R.id.expandablelistview_sources);
            searchView = contentView.findViewById(R.id.search);
            // Raised on each first inflation; the first renderData creates the adapter anyway and
            // clears it.
            needsAdapterRefresh = true;
            setupToolbar(getString(R.string.resources), false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        // Throws before data has loaded, because sourcesAdapter is still null; the
                        // exception is only logged. After filtering, every group the adapter now
                        // reports is expanded.
                        sourcesAdapter.setQueryText(query);
                        for(int i = 0; i < sourcesAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                        if(sourcesAdapter.getGroupCount() == 0) {
                            Toast.makeText(getContext(), R.string.no_data, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves SearchView to run its default submit handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    try {
                        // Only the empty text is handled while typing. A non-empty query filters
                        // nothing until it is submitted, but deleting back to empty resets the
                        // filter right away.
                        if(newText.length() == 0) {
                            sourcesAdapter.setQueryText(newText);
                            for(int i = 0; i < sourcesAdapter.getGroupCount(); i++) {
                                expandableListView.collapseGroup(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is dropped only when a refresh is pending. The next renderData then finds it
        // null and builds a new one from categoryResponse without fetching again.
        if(sourcesAdapter != null) {
            if(needsAdapterRefresh) {
                // The cast selects ExpandableListView's expandable overload, since a bare null
                // would match both setAdapter methods.
                expandableListView.setAdapter((ExpandableListAdapter)null);
                sourcesAdapter = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // On resume an existing adapter's rows are redrawn in place instead of being rebuilt.
            if(expandableListView != null) {
                if(sourcesAdapter != null) {
                    sourcesAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpdateChannels() {
        try {
            // Only raises the flag; the rebuild itself happens through onPause and the next
            // renderData.
            needsAdapterRefresh = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renderData() {
        try {
            // Without a response there is nothing to render, so it fetches instead, and that
            // fetch's success calls renderData again.
            if(categoryResponse != null) {
                if(sourcesAdapter == null) {
                    sourcesAdapter = new SourcesAdapter(getAppCompatActivity(), categoryResponse);
                    expandableListView.setAdapter(sourcesAdapter);
                } else {
                    // An existing adapter is reattached only when a refresh was requested.
                    if(needsAdapterRefresh) {
                        expandableListView.setAdapter(sourcesAdapter);
                    }
                }
                needsAdapterRefresh = false;
                super.renderData();
            } else {
                loadData();
            }
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Override
    public void showViewsForLoading() {
        try {
            expandableListView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
