/*
 * Abstract base for the app's content fragments that runs a load-status machine (NONE, LOADING,
 * LOADED, FAILED, FAILED_NO_DATA) and switches between the loading, error and content views to
 * match it. Subclasses start their fetch in loadData and retryAgain, then call renderData on
 * success or a showErrorView overload on failure, and supply hideViewsForLoading and
 * showViewsForLoading to toggle their own content. onResume and setShowing read loadStatus to
 * decide whether to load, re-render or show an error again; a page that is not visible defers that
 * work through pendingRender until it becomes visible. The class also saves and restores the
 * status, the error resources and the Article, Channel, Category and Topic models across instance
 * state. It hides and shows the action bar and top view as lists scroll, and releases adapters,
 * the broadcast receiver and the tagged HTTP request in onDestroyView.
 */
package com.melbevio.akhbar360.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.adapter.BaseMelbeVioAdapter;
import com.melbevio.akhbar360.fragment.news.ExtraMedia;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.util.DisplayUtil;
import com.melbevio.akhbar360.util.ImageUtil;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.melbevio.akhbar360.util.ShareUtil;
import com.melbevio.akhbar360.widget.ScrollView;
import com.melbevio.akhbar360.widget.SegmentedControl;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseFragment extends Fragment {
    /**
     * Created once by registerUpdateReceiver; onDestroyView unregisters it and sets it back to
     * null, so the null check lets a later view register a new one.
     */
    private BroadcastReceiver mBroadcastReceiver;
    protected ViewGroup contentView;
    /**
     * Passed to HttpClient.cancelRequest when the view is destroyed.
     */
    public String mRequestTag;
    /**
     * Starts true so that a fragment never given a visibility hint loads in onResume; setShowing
     * and setUserVisibleHint change it.
     */
    private boolean showing = true;
    protected LinearLayoutManager layoutManager;
    /**
     * First visible item saved in onDestroyView and scrolled back to by renderData; loadData
     * resets it to 0 so a fresh load starts at the top.
     */
    protected int savedScrollPosition;
    /**
     * Values held in loadStatus. onResume and setShowing treat the two failure states differently:
     * FAILED reloads, while FAILED_NO_DATA shows the no-data view again.
     */
    public static final int FAILED = -1;
    public static final int FAILED_NO_DATA = -2;
    public static final int NONE = 0;
    public static final int LOADING = 1;
    public static final int LOADED = 2;
    /**
     * Last error resources given to showErrorView. In handleErrorView, -1 hides the matching
     * widget, a positive id sets it, and any other value, such as this initial -2 or the 0 that
     * restoreState falls back to, leaves the widget as laid out.
     */
    protected int failedIconResId = -2;
    protected int failedTitleResId = -2;
    protected int failedRetryResId = -2;
    protected RecyclerView recyclerView;
    protected ListView listView;
    protected ExpandableListView expandableListView;
    protected View loadingView;
    /**
     * Read by onResume, setShowing and the delayed error-view runnable to decide what to show.
     */
    protected int loadStatus = BaseFragment.NONE;
    protected Article article;
    protected Category category;
    protected Channel channel;
    protected Topic topic;
    private boolean fullScreen;
    protected View errorView;
    /**
     * Header view that hideTopView and showTopView slide away and back, and that the top-view
     * scroll listeners toggle; set through setTopView.
     */
    View topView;
    protected SegmentedControl segmentedControl;
    /**
     * Tab index taken from segmentedControl in onDestroyView and selected again by renderData when
     * it is above 0.
     */
    protected int savedSelectedTabPosition;
    /**
     * Set when onResume runs while the fragment is not showing, so that setShowing(true) later
     * performs the deferred load or render once.
     */
    protected boolean pendingRender = false;
    private DisplayTopViewListener displayTopViewListener;

    /**
     * Must run on the main thread; showErrorView calls it directly or through runOnUiThread. It
     * hides the loading and content views, applies the resource rules to the message, icon and
     * retry button, wires the button to retryAgain, and then reveals the error view after a short
     * delay.
     */
    private void handleErrorView(int retryResId, int iconResId, int titleResId) {
        try {
            Log.e("NEWS360", "handleErrorView");
            try {
                hideLoadingView();
                hideViewsForLoading();
                if (errorView == null) {
                    errorView = contentView.findViewById(R.id.customview_error_with_retry);
                }
                Button button = errorView.findViewById(R.id.button_error_retry);
                TextView textView = errorView.findViewById(R.id.textview_error_message);
                ImageView imageView = errorView.findViewById(R.id.imageView_error_icon);

                // Example: showErrorView(-1, R.drawable.ic_no_data, R.string.no_data) hides the
                // retry button but sets the icon and the message.
                if (titleResId == -1) {
                    textView.setVisibility(View.GONE);
                } else if (titleResId > 0) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(titleResId);
                }

                if (iconResId == -1) {
                    imageView.setVisibility(View.GONE);
                } else if (iconResId > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(iconResId);
                }
                if (retryResId == -1) {
                    button.setVisibility(View.GONE);
                } else if (retryResId > 0) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(retryResId);
                }

                // Each call installs a new listener, replacing the one from an earlier failure.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            retryAgain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The error view becomes visible 100 ms later, not during this call, and only if no
                // load or render has started since.
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadStatus == BaseFragment.LOADING || loadStatus == BaseFragment.LOADED) return;
                            errorView.setVisibility(View.VISIBLE);
                            errorView.bringToFront();
                            errorView.invalidate();
                            errorView.requestFocus();
                            errorView.requestLayout();
                            contentView.requestLayout();
                            contentView.invalidate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even when looking up the error widgets throws, so the app bar is expanded in
            // every case.
            expandAppBarLayout();
        }
    }

    /**
     * Main-thread half of showLoadingView. It finds the loading view in contentView on first use,
     * raises it above the content and expands the app bar; the subclass hook hideViewsForLoading
     * runs both before and after the loading view is shown.
     */
    private void handleShowLoadingView() {
        try {
            hideViewsForLoading();
            if (loadingView == null) {
                loadingView = contentView.findViewById(R.id.customview_loading);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            hideViewsForLoading();
            expandAppBarLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the toolbar 83 px up over 128 ms and hides the support action bar only when that
     * animation ends; without a toolbar it hides the bar at once. Nothing happens when the bar is
     * already hidden, so repeated scroll events don't restart the animation.
     */
    protected void hideActionBar() {
        try {
            final ActionBar supportActionBar = getAppCompatActivity().getSupportActionBar();
            if (supportActionBar != null && supportActionBar.isShowing()) {
                if (getToolbar() != null)
                    getToolbar().animate()
                            .translationY(-83f)
                            .setDuration(128)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        supportActionBar.hide();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).
                            start();
                else
                    supportActionBar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the top view 150 px up over 128 ms and then sets it GONE. This runs only while the
     * action bar is still showing: right after hideActionBar with a toolbar the check passes,
     * because the bar is hidden only at the end of that animation, but without a toolbar the bar
     * is already hidden and the top view stays.
     */
    protected void hideTopView() {
        try {
            ActionBar ab = getAppCompatActivity().getSupportActionBar();
            if (ab != null && ab.isShowing()) {
                if (getTopView() != null)
                    getTopView().animate()
                            .translationY(-150f)
                            .setDuration(128)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        getTopView().setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).
                            start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers at most one receiver per view lifetime; onDestroyView unregisters it and clears
     * the field so the next onActivityCreated registers a new one.
     */
    protected void registerUpdateReceiver() {
        if (mBroadcastReceiver == null) {
            // Receives channel, favourite channel and read-later updates
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Actions are matched ignoring case, and each maps to an overridable hook;
                        // by default only onUpdateChannels acts, reloading through retryAgain.
                        if (intent.getAction().equalsIgnoreCase(IntentUtil.ACTION_UPDATE_CHANNELS)) {
                            onUpdateChannels();
                        } else if (intent.getAction().equalsIgnoreCase(IntentUtil.ACTION_UPDATE_FAV_CHANNELS)) {
                            onUpdateFavChannels();
                        } else if (intent.getAction().equalsIgnoreCase(IntentUtil.ACTION_UPDATE_READ_LATER_ARTICLES)) {
                            onUpdateReadLaterArticles();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentUtil.registerReceiverOfUpdateChannels(getContext(), mBroadcastReceiver);
        }
    }

    /**
     * Shows the bar first, then animates the toolbar from where hideActionBar left it (-83 px)
     * back to 0 over 128 ms.
     */
    protected void showActionBar() {
        try {
            ActionBar supportActionBar = getAppCompatActivity().getSupportActionBar();
            if (supportActionBar != null && !supportActionBar.isShowing()) {
                supportActionBar.show();
                if (getToolbar() != null)
                    getToolbar().animate()
                            .translationY(0f)
                            .setDuration(128)
                            .start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike hideTopView, it sets the view VISIBLE before animating it back to 0, so the slide can
     * be seen.
     */
    protected void showTopView() {
        try {
            ActionBar ab = getAppCompatActivity().getSupportActionBar();
            if (ab.isShowing()) {
                if (getTopView() != null) {
                    getTopView().setVisibility(View.VISIBLE);
                    getTopView().animate()
                            .translationY(0f)
                            .setDuration(128)
                            .start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar chosen by getToolbar as the support action bar and sets the title. In
     * night mode, a toolbar that has a background gets the night primary colour. With withBack,
     * the navigation icon shows and calls the activity's onBackPressed.
     */
    protected void setupToolbar(String title, boolean withBack) {
        try {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                try {
                    getAppCompatActivity().setSupportActionBar(toolbar);
                    getAppCompatActivity().setTitle(title);
                    if (SettingsUtil.isNightMode(getContext()) && toolbar.getBackground() != null)
                        toolbar.setBackgroundResource(R.color.colorNightModePrimary);
                    if (withBack) {
                        getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(withBack);
                        getAppCompatActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
                        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    getAppCompatActivity().onBackPressed();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setupToolbarWithBack(String title) {
        setupToolbar(title, true);
    }

    /**
     * Looks the app bar up inside this fragment's content view only, so layouts without
     * R.id.appbarlayout are left alone; the expansion is animated.
     */
    public void expandAppBarLayout() {
        try {
            final AppBarLayout appBarLayout = contentView.findViewById(R.id.appbarlayout);
            if (appBarLayout != null) {
                appBarLayout.setExpanded(true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from both onCreate and onViewStateRestored, with the keys saveState writes. A missing
     * status gives NONE, so the next onResume loads; missing error ids give 0, which
     * handleErrorView treats as leave-as-is. Models absent from the bundle come back as null.
     */
    @CallSuper
    protected void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                loadStatus = savedInstanceState.getInt("mStatus-" + getClass().getName(), BaseFragment.NONE);
                failedRetryResId = savedInstanceState.getInt("mFailedRetryResID-" + getClass().getName(), 0);
                failedIconResId = savedInstanceState.getInt("mFailedIconResID-" + getClass().getName(), 0);
                failedTitleResId = savedInstanceState.getInt("mFailedTitleResID-" + getClass().getName(), 0);
                article = savedInstanceState.getParcelable("mArticle");
                channel = savedInstanceState.getParcelable("mChannel");
                category = savedInstanceState.getParcelable("mCategory");
                topic = savedInstanceState.getParcelable("mTopic");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The cast has no check, so the host must be an AppCompatActivity; when detached, getActivity
     * returns null and so does this.
     */
    public AppCompatActivity getAppCompatActivity() {
        return (AppCompatActivity) getActivity();
    }

    public Article getArticle() {
        return article;
    }

    public Category getCategory() {
        return category;
    }

    public Channel getChannel() {
        return channel;
    }

    public DisplayTopViewListener getDisplayTopViewListener() {
        return displayTopViewListener;
    }

    // Subclass should provide a listview
    public ListView getListView() {
        return null;
    }

    // Subclasses should return the resource of the menu
    public int getMenuResourceId() {
        return R.menu.empty_menu;
    }

    /**
     * Returns a new listener on each call, each with its own state. The listener hides the action
     * bar and top view when the list's first visible position grows and shows them when it
     * shrinks, changing them at most once per second.
     */
    public AbsListView.OnScrollListener getOnScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            long nextScrollActionTime = 0;
            int lastFirstVisiblePosition = 0;
            int lastItemCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (!isActive()) return;
                    if (view.getId() == getListView().getId()) {
                        int currentFirstVisibleItem = getListView().getFirstVisiblePosition();
                        // A change in the adapter's item count only records the count and blocks
                        // bar changes for 1000 ms, so a jump in position caused by arriving data
                        // is not read as a user scroll. Example: scrolling from item 3 to 5 with
                        // the bar showing hides it, and a move back to 4 within that second does
                        // nothing.
                        if (getListView().getAdapter() != null && lastItemCount != getListView().getAdapter().getCount()) {
                            lastItemCount = getListView().getAdapter().getCount();
                            nextScrollActionTime = Calendar.getInstance().getTimeInMillis() + 1000;
                        } else {
                            if (nextScrollActionTime <= Calendar.getInstance().getTimeInMillis()) {
                                if (currentFirstVisibleItem > lastFirstVisiblePosition) {
                                    if (getAppCompatActivity().getSupportActionBar().isShowing()) {
                                        nextScrollActionTime = Calendar.getInstance().getTimeInMillis() + 1000;
                                        hideActionBar();
                                        hideTopView();
                                    }
                                } else if (currentFirstVisibleItem < lastFirstVisiblePosition) {
                                    if (!getAppCompatActivity().getSupportActionBar().isShowing()) {
                                        nextScrollActionTime = Calendar.getInstance().getTimeInMillis() + 1000;
                                        showActionBar();
                                        showTopView();
                                    }
                                }
                            }
                        }
                        // Updated on every event, even while throttled, so the direction is always
                        // measured against the previous event and not against the last toggle.
                        lastFirstVisiblePosition = currentFirstVisibleItem;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public ScrollView.OnScrollListener getOnScrollViewListener() {
        return null;
    }

    public View getTopView() {
        return topView;
    }

    public Topic getTopic() {
        return topic;
    }

    /**
     * Keys for the status and error ids include the concrete class name; the model entries are
     * written only when they are non-null.
     */
    @CallSuper
    protected void saveState(@NonNull Bundle outState) {
        if (outState != null) {
            try {
                outState.putInt("mStatus-" + getClass().getName(), loadStatus);
                outState.putInt("mFailedRetryResID-" + getClass().getName(), failedRetryResId);
                outState.putInt("mFailedIconResID-" + getClass().getName(), failedIconResId);
                outState.putInt("mFailedTitleResID-" + getClass().getName(), failedTitleResId);
                if (article != null) {
                    outState.putParcelable("mArticle", article);
                }
                if (channel != null) {
                    outState.putParcelable("mChannel", channel);
                }
                if (category != null) {
                    outState.putParcelable("mCategory", category);
                }
                if (topic != null) {
                    outState.putParcelable("mTopic", topic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through runOnUiThread, which runs the work at once on the main thread and posts it from
     * other threads; it returns early once onDestroyView has cleared contentView.
     */
    public void hideErrorView() {
        try {
            if (contentView == null) return;
            getAppCompatActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (errorView == null) {
                            errorView = contentView.findViewById(R.id.customview_error_with_retry);
                        }
                        errorView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading view directly on the main thread or posts the same work from other
     * threads, and expands the app bar in both cases.
     */
    public void hideLoadingView() {
        try {
            if (isMainThread()) {
                if (loadingView == null) {
                    loadingView = contentView.findViewById(R.id.customview_loading);
                }
                loadingView.setVisibility(View.GONE);
                expandAppBarLayout();
            } else {
                if (contentView == null) return;
                getAppCompatActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (loadingView == null) {
                                loadingView = contentView.findViewById(R.id.customview_loading);
                            }
                            loadingView.setVisibility(View.GONE);
                            expandAppBarLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook that hides its content while the loading or error view is shown;
     * handleShowLoadingView and handleErrorView call it.
     */
    abstract public void hideViewsForLoading();

    /**
     * True only while the fragment is attached to an activity and has a created view; the scroll
     * listener and showErrorView use it to skip work after teardown.
     */
    public boolean isActive() {
        return getActivity() != null && getView() != null;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isMainThread() {
        try {
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Subclasses override this to start their fetch and call super first, so the scroll position
     * resets and loadStatus becomes LOADING until renderData or showErrorView moves it on.
     */
    @CallSuper
    public void loadData() {
        savedScrollPosition = 0;
        showLoadingView();

    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so update broadcasts reach the
        // fragment only while its view exists.
        registerUpdateReceiver();
    }

    //return true if handled and consumed or process by the subclass
    public boolean onBackPressed() {
        try {
            // Consumes the back press while the list is scrolled past its first item, and scrolls
            // to the top instead of leaving.
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 && layoutManager.findFirstVisibleItemPosition() > 0) {
                expandAppBarLayout();
                // From far down it first jumps to item 10 to keep the smooth scroll short; at item
                // 40, for example, it jumps to 10 and then animates from 10 to 0.
                if (layoutManager.findFirstVisibleItemPosition() > 10) {
                    recyclerView.scrollToPosition(10);
                }
                recyclerView.smoothScrollToPosition(0);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the status and models before subclass onCreate code reads them.
        restoreState(savedInstanceState);
        DisplayUtil.setLanguage(getContext(), "ar");
    }

    @CallSuper
    @Override
    public void onDestroy() {
        // Drops the list and content-view references; fields that onDestroyView has already
        // cleared are simply set to null again.
        try {
            if (this.listView != null) {
                this.listView.setAdapter(null);
            }
            this.listView = null;
            this.expandableListView = null;
            if (this.contentView != null) {
                this.contentView.removeAllViews();
            }
            this.contentView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        // Releases view-bound objects while keeping what renderData needs later: the selected tab
        // and the first visible item are saved before their views are dropped.
        try {
            if (mBroadcastReceiver != null) {
                IntentUtil.unregisterReceiverOfUpdateChannels(getContext(), mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
            if (segmentedControl != null) {
                savedSelectedTabPosition = segmentedControl.getSelectedItemPosition();
                segmentedControl = null;
            }
            if (listView != null) {
                // Adapters of the app's base adapter type get destroyAds(null) before they are
                // detached.
                if (listView.getAdapter() instanceof BaseMelbeVioAdapter) {
                    ((BaseMelbeVioAdapter) listView.getAdapter()).destroyAds(null);
                }
                this.listView.setAdapter(null);
                listView = null;
            }
            if (expandableListView != null) {
                if (expandableListView.getAdapter() instanceof BaseMelbeVioAdapter) {
                    ((BaseMelbeVioAdapter) expandableListView.getAdapter()).destroyAds(null);
                }
                expandableListView = null;
            }
            if (recyclerView != null) {
                try {
                    if (layoutManager != null) {
                        savedScrollPosition = layoutManager.findFirstVisibleItemPosition();
                    } else {
                        savedScrollPosition = 0;
                    }
                    layoutManager = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recyclerView.setLayoutManager(null);
                recyclerView.setAdapter(null);
                recyclerView = null;
            }
            if (this.contentView != null) {
                this.contentView.removeAllViews();
            }
            loadingView = null;
            errorView = null;
            contentView = null;
            // After the tagged request is cancelled, an unfinished LOADING becomes NONE, so the
            // next onResume starts the load again instead of waiting for a reply that has no view
            // to fill.
            HttpClient.cancelRequest(mRequestTag);
            if (loadStatus == BaseFragment.LOADING) {
                loadStatus = BaseFragment.NONE;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If any teardown step throws, the status falls back to NONE, so the data is loaded
            // again later.
            loadStatus = BaseFragment.NONE;
        }
        super.onDestroyView();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
    }

    @CallSuper
    @Override
    public void onResume() {
        try {
            super.onResume();
            // Marked pending first; only a fragment that is showing clears the flag and acts now,
            // otherwise setShowing(true) does the work later.
            pendingRender = true;

            if (isShowing()) {
                pendingRender = false;
                switch (loadStatus) {
                    case BaseFragment.NONE: // load the data
                    case BaseFragment.FAILED: // retry load the data again
                        loadData();
                        break;
                    case BaseFragment.FAILED_NO_DATA: // DIsplay a NO data view
                        showNoDataErrorView();
                        break;
                    case BaseFragment.LOADING:
                        // A status still at LOADING restarts both the loading view and the fetch.
                        showLoadingView();
                        loadData();
                        break;
                    case BaseFragment.LOADED:
                        // With the data LOADED, a list that still has an adapter is already
                        // showing it, so nothing is redrawn; after onDestroyView has cleared the
                        // views, renderData rebuilds them.
                        if (this.recyclerView != null && this.recyclerView.getAdapter() != null) {
                            return;
                        }
                        if (this.listView != null && this.listView.getAdapter() != null) {
                            return;
                        }
                        if (this.expandableListView != null && this.expandableListView.getAdapter() != null) {
                            return;
                        }

                        renderData();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    public void onUpdateChannels() {
        // The default reaction to a channel-update broadcast is a full reload through the
        // subclass's retryAgain.
        retryAgain();
    }

    public void onUpdateFavChannels() {
    }

    public void onUpdateReadLaterArticles() {
    }

    @CallSuper
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs restoreState a second time, after the view is recreated, so fields a subclass
        // changed since onCreate are reset from the bundle.
        restoreState(savedInstanceState);
    }

    @CallSuper
    public void renderData() {
        try {
            showViewsForLoading();
            hideLoadingView();
            hideErrorView();
            loadStatus = BaseFragment.LOADED;
            if (this.recyclerView != null && this.layoutManager != null && savedScrollPosition > 0) {
                layoutManager.scrollToPosition(savedScrollPosition);
            }
            if (this.segmentedControl != null && savedSelectedTabPosition > 0) {
                segmentedControl.selectedTabAtPosition(savedSelectedTabPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass reload, called by the error view's retry button and by onUpdateChannels.
     */
    abstract public void retryAgain();

    /**
     * The setters return this so a fragment can be configured in one chain.
     */
    public BaseFragment setArticle(Article article) {
        this.article = article;
        return this;
    }

    public BaseFragment setCategory(Category category) {
        this.category = category;
        return this;
    }

    public BaseFragment setChannel(Channel channel) {
        this.channel = channel;
        return this;
    }

    public void setDisplayTopViewListener(DisplayTopViewListener displayTopViewListener) {
        this.displayTopViewListener = displayTopViewListener;
    }

    public BaseFragment setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    @CallSuper
    public void setShowing(boolean showing) {
        try {
            this.showing = showing;
            if (showing && pendingRender) {
                pendingRender = false;
                switch (loadStatus) {
                    case BaseFragment.NONE: // load the data
                    case BaseFragment.FAILED: // retry load the data again
                        loadData();
                        break;
                    case BaseFragment.FAILED_NO_DATA: // DIsplay a NO data view
                        showNoDataErrorView();
                        break;
                    case BaseFragment.LOADING:
                        showLoadingView();
                        loadData();
                        break;
                    case BaseFragment.LOADED:
                        renderData();
                        break;
                }
            }
            // Only the first non-null list, checked in the order recycler, expandable, plain, gets
            // the night background, along with the content view.
            if (SettingsUtil.isNightMode(getContext()) && contentView != null) {
                if (recyclerView != null) recyclerView.setBackgroundResource(R.color.colorNightModeTertiary);
                else if (expandableListView != null) expandableListView.setBackgroundResource(R.color.colorNightModeTertiary);
                else if (listView != null) listView.setBackgroundResource(R.color.colorNightModeTertiary);
                contentView.setBackgroundResource(R.color.colorNightModeTertiary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaseFragment setTopView(View topView) {
        this.topView = topView;
        return this;
    }

    public BaseFragment setTopic(Topic topic) {
        this.topic = topic;
        return this;
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            setShowing(isVisibleToUser);
            Log.d("gogo", "setUserVisibleHint: "+isVisibleToUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @CallSuper
    public void setupListView() {
    }

    public void showErrorView() {
        // Default failure: a retry button plus the generic failed-to-load message.
        showErrorView(true, R.string.failed_to_load_data);
    }

    /**
     * Records the error resources and the status first, then draws on the UI thread. A fragment
     * that fails while LOADING after losing its view is set to NONE rather than FAILED.
     */
    public void showErrorView(final int retryResId, final int iconResId, final int titleResId) {
        try {
            failedRetryResId = retryResId;
            failedIconResId = iconResId;
            failedTitleResId = titleResId;
            if (loadStatus == BaseFragment.LOADING && !isActive()) {
                loadStatus = BaseFragment.NONE;
            } else {
                loadStatus = FAILED;
            }
            if (isMainThread()) {
                handleErrorView(retryResId, iconResId, titleResId);
            } else {
                // Off the main thread nothing is drawn once onDestroyView has cleared contentView,
                // but the recorded status still applies.
                if (contentView == null) return;
                getAppCompatActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleErrorView(retryResId, iconResId, titleResId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showErrorView(boolean showRetryAgain, int messageResID) {
        // Without retry, -1 hides the button; the icon is always the generic error icon.
        showErrorView(showRetryAgain ? R.string.retry_again : -1, R.drawable.ic_error, messageResID);
    }

    public void showLoadingView() {
        try {
            // LOADING is set before any UI work, so the delayed reveal in handleErrorView sees it
            // and stays hidden; hideErrorView then hides any error view already showing.
            loadStatus = BaseFragment.LOADING;
            if (isMainThread()) {
                handleShowLoadingView();
            } else {
                if (contentView == null) return;
                getAppCompatActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleShowLoadingView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            hideErrorView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNoDataErrorView() {
        showErrorView(-1, R.drawable.ic_no_data, R.string.no_data);
        // Overwrites the FAILED that showErrorView set, so onResume and setShowing show this view
        // again instead of reloading; the delayed reveal still runs, since the status is neither
        // LOADING nor LOADED.
        loadStatus = BaseFragment.FAILED_NO_DATA;
    }

    /**
     * Counterpart of hideViewsForLoading, called by renderData to show the subclass's content.
     */
    abstract public void showViewsForLoading();

    public void viewImage(Article article) {
        viewImage(article, null);
    }

    /**
     * Builds three parallel lists: the poster first, then each extra media item whose type
     * contains image, every entry paired with the article title and sharing URL. The viewer opens
     * at the index of currentImageUrl, or at 0, the poster, when it is null. Without a poster it
     * shows a short toast and offers no extra media.
     */
    public void viewImage(Article article, String currentImageUrl) {
        try {
            if (article.PosterUrl != null) {
                ArrayList<String> urls = new ArrayList<>(), captions = new ArrayList<>(), sharingUrls = new ArrayList<>();
                captions.add(article.Title);
                urls.add(article.PosterUrl);
                sharingUrls.add(ShareUtil.getArticleSharingUrl(article));
                if (article.ExtraMedia != null) {
                    for (ExtraMedia media : article.ExtraMedia) {
                        // The type is lowercased first, so both IMAGE/JPEG and image/png match.
                        if (media.MediaType.toLowerCase().contains("image")) {
                            captions.add(article.Title);
                            urls.add(media.Url);
                            sharingUrls.add(ShareUtil.getArticleSharingUrl(article));
                        }
                    }
                }
                ImageUtil.showImage(getActivity(), captions, urls, sharingUrls, urls.indexOf(currentImageUrl == null ? article.PosterUrl : currentImageUrl));
            } else {
                Toast.makeText(getAppCompatActivity(), "لا يوجد صورة للمقالة", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prefers the fragment's own toolbar over the activity's
    protected Toolbar getToolbar() {
        try {
            Toolbar activityToolbar = null;
            Toolbar toolbar = null;
            if (getAppCompatActivity() != null) {
                activityToolbar = getAppCompatActivity().findViewById(R.id.toolbar);
            }
            if (contentView != null) {
                toolbar = contentView.findViewById(R.id.toolbar);
            }
            // Falls back to the activity's toolbar only when the content view has none.
            return toolbar == null ? activityToolbar : toolbar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
