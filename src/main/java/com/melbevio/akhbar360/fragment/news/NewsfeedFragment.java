/*
 * Shows a scrolling list of news articles for one channel, one category, one topic or one search
 * query, and pages further articles in as the user scrolls. A reload clears the adapter, fetches
 * the category list to refresh the header (unless hosted in HomeActivity), and then runs the
 * private loadData(newerId, olderId). That method serves read-later and history from local storage
 * and fetches every other feed from ArticlesService. Network results are posted back to the UI
 * thread and either build a new adapter or are appended to the current one. The loading flag,
 * articlesResponse and the stored request tag are shared between the loading paths, and the
 * loading flag blocks overlapping requests.
 */
package com.melbevio.akhbar360.fragment.news;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.adapter.listview.NewsAdapter;
import com.melbevio.akhbar360.adapter.recyclerview.NewsfeedAdapter;
import com.melbevio.akhbar360.adapter.recyclerview.SeparatorDecoration;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.ArticlesResponse;
import com.melbevio.akhbar360.service.news.response.CategoryResponse;
import com.melbevio.akhbar360.service.notification.PushService;
import com.melbevio.akhbar360.util.ColorUtil;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed screen whose content comes from the inherited category, channel, topic and query, and which
 * the adapter calls back into for browser opening and paging.
 */
public class NewsfeedFragment extends BaseFragment
        implements NewsAdapter.NewsAdapterListener {

    /* VIEWS */
    AppBarLayout appBarLayout;
    /**
     * Both this and the floating refresh button trigger retryAgain, so a pull and a tap follow the
     * same reload path.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    ImageButton backButton;
    /**
     * Null means the next renderData builds a new adapter, and loadData() and onCreateView set it
     * to null for that reason.
     */
    NewsfeedAdapter adapter;
    FloatingActionButton refreshButton;

    /**
     * When set, onCreateView shows the toolbar with a search title built from the query.
     */
    private boolean displayToolbar;
    /**
     * When set, renderData builds the adapter with the title view type instead of the default
     * constructor (history still takes the compact type first).
     */
    private boolean forceCompatRow;
    private ArrayList<Integer> channelsIds;

    /**
     * A non-null query makes getChannelsIds return null, so the search is not narrowed to
     * channels.
     */
    private String query;

    /**
     * Guard read by loadData(newerId, olderId): while true, any further load or page request
     * returns at once.
     */
    private boolean loading = false;
    /**
     * Holds the most recent result: the whole list for read-later and history, but only the latest
     * page for network loads, because each successful page replaces it.
     */
    ArticlesResponse articlesResponse;


    /**
     * runOnUiThread runs the block at once when called on the UI thread, so the flag is set before
     * return there; from another thread it changes only when the posted block runs. A null
     * activity or view throws and is only printed.
     */
    @SuppressLint("RestrictedApi")
    public void setLoading(final boolean loading) {
        try {
            getAppCompatActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NewsfeedFragment.this.loading = loading;
                        // The pull-to-refresh spinner is cleared for both true and false, so the
                        // swipe gesture never leaves it spinning.
                        swipeRefreshLayout.setRefreshing(false);
                        // Read-later and history are local lists, so the refresh button stays
                        // hidden for them; other feeds hide it only while a load runs.
                        if (isReadLaterCategory() || isHistoryCategory())
                            refreshButton.setVisibility(View.INVISIBLE);
                        else
                            refreshButton.setVisibility(NewsfeedFragment.this.loading ? View.INVISIBLE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isDisplayToolbar() {
        return displayToolbar;
    }

    /**
     * Returns this so the query and toolbar setters can be chained when the fragment is created.
     */
    public NewsfeedFragment setDisplayToolbar(boolean displayToolbar) {
        this.displayToolbar = displayToolbar;
        return this;
    }


    public NewsfeedFragment setQuery(String query) {
        this.query = query;
        return this;
    }

    public String getQuery() {
        return query;
    }


    public boolean isForceCompatRow() {
        return forceCompatRow;
    }

    public void setForceCompatRow(boolean forceCompatRow) {
        this.forceCompatRow = forceCompatRow;
    }

    /**
     * Only the all-subscribed-channels category sends category ids; every other case returns null.
     * A null category throws inside the try and also yields null.
     */
    public ArrayList<Integer> getCategoriesIds() {
        ArrayList<Integer> mCategoriesIds = null;
        try {
            if (category.Id == Category.CATEGORY_ALL_SUBSCRIBED_CHANNELS_ID)
                mCategoriesIds = CategoryService.getInstance()
                        .getSubscribedSubCatIds(getContext(), null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCategoriesIds;
    }

    /**
     * Chooses the channel filter in priority order: none for a search, the single current channel,
     * the category's followed channels if any, else all of the category's channels. The last line
     * needs category set when there is no channel.
     */
    public ArrayList<Integer> getChannelsIds() {
        if (getQuery() != null) return null;

        if (channel != null) {
            ArrayList<Integer> mChannelsIds = new ArrayList<Integer>();
            mChannelsIds.add(channel.Id);
            return mChannelsIds;
        }

        if (category != null && category.getFollowedChannelsIds().size() > 0)
            return category.getFollowedChannelsIds();

        return category.getChannelsIds();
    }


    /**
     * HomeActivity always gets the layout without a toolbar. Elsewhere, no channel and a missing
     * or non-positive category id (for example -2) pick the normal toolbar layout; a channel or a
     * positive category id picks the header layout.
     */
    protected int getLayoutId() {
        int layoutId = R.layout.fragment_news;
        if (getActivity() instanceof HomeActivity) layoutId = R.layout.fragment_news_no_toolbar;
        else if (channel == null && (category == null || category.Id <= 0))
            layoutId = R.layout.fragment_news_normal_toolbar;

        return layoutId;
    }

    protected boolean isReadLaterCategory() {
        return category != null && category.Id == Category.CATEGORY_READ_LATER_ID;
    }

    private boolean isHistoryCategory() {
        return category != null && category.Id == Category.CATEGORY_HISTORY_ID;
    }

    private boolean isFavCategory() {
        return category != null && category.Id == Category.CATEGORY_FAV_CHANNELS_ID;
    }


    private boolean isTopStoriesCategory() {
        return category != null && category.Id == Category.CATEGORY_TOP_STORIES_ID;
    }


    /**
     * The favourite-channels category is built from the category list, so it is rebuilt before
     * reloading; every other category just reloads.
     */
    @Override
    public void retryAgain() {
        if (isFavCategory())
            loadFavChannelsCategory();
        else
            loadData();
    }


    /**
     * Rebuilds the favourite-channels category from a fresh category list and then reloads. On
     * failure it still reloads with the category it already has.
     */
    protected void loadFavChannelsCategory() {
        CategoryService.getInstance().getCategories(getContext(), new HttpClientCallBack<CategoryResponse>() {
            @Override
            public void onFailure(Exception exception) {
                loadData();
            }

            @Override
            public void onSuccess(final CategoryResponse categories) {
                // The callback may arrive off the UI thread, so the category swap and reload are
                // posted to the content view.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        category = Category.CATEGORY_FAV_CHANNELS(getContext(), categories);
                        loadData();
                    }
                });
            }
        });
    }


    /**
     * Builds the adapter only once per load; later pages go through addNewArticles or
     * addOldArticles instead. With no response yet it starts a load rather than showing an empty
     * list.
     */
    @Override
    public void renderData() {
        try {
            recyclerView.setBackgroundColor(Color.WHITE);
            if (adapter == null) {
                if (articlesResponse != null) {
                    // History uses the compact view type, a forced compact row the title one, and
                    // everything else uses the adapter's default constructor.
                    adapter = isHistoryCategory() ? new NewsfeedAdapter(getAppCompatActivity(),
                            NewsfeedAdapter.VIEW_TYPE_COMPACT, articlesResponse.getArticles(), category, this) :
                            isForceCompatRow() ?
                                    new NewsfeedAdapter(getAppCompatActivity(),
                                            NewsfeedAdapter.VIEW_TYPE_TITLE,
                                            articlesResponse.getArticles(),
                                            category,
                                            this)
                                    :
                                    new NewsfeedAdapter(getAppCompatActivity(), articlesResponse.getArticles(), category, this);
                    recyclerView.setAdapter(adapter);
                } else {
                    // With no response to show, a full reload is started; the base renderData
                    // below still runs right after.
                    loadData();
                }
            }
            super.renderData();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }


    }

    /**
     * Articles without a URL cannot be opened, so a short toast is shown instead.
     */
    @Override
    public void openBrowser(Article article) {
        if (article.Url != null) {
            IntentUtil.openBrowser(getAppCompatActivity(), article.Url);
        } else
            Toast.makeText(getContext(), R.string.no_source_url, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the adapter when the list end is reached. Paging continues only if the last page
     * was full: with a page of MAX_PAGE_SIZE items it asks for articles older than that page's
     * last id, while any shorter page, including an empty one, ends paging.
     */
    @Override
    public void loadArticlesBefore(Article lastArticle) {
        try {
            if (articlesResponse == null || articlesResponse.getSize() != ArticlesService.MAX_PAGE_SIZE) return;


            // articlesResponse holds only the latest page, so its last item is the oldest article
            // loaded so far and becomes the older-than cursor.
            String olderId = articlesResponse.getArticles().get(articlesResponse.getSize() - 1).IdStr;

            loadData(null, olderId);
        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }
    }

    /**
     * The loading flag is also cleared so refresh and paging work again after an empty result.
     */
    @Override
    public void showNoDataErrorView() {
        try {
            super.showNoDataErrorView();
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the no-data case: an error ends the load, so the flag is cleared to let retryAgain
     * start a new one.
     */
    @Override
    public void showErrorView(int errorTitle, int errorDesc, int errorTitleButton) {
        try {
            super.showErrorView(errorTitle, errorDesc, errorTitleButton);
            setLoading(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is made visible again after loading; INVISIBLE in the matching hide keeps its
     * layout space.
     */
    @Override
    public void showViewsForLoading() {
        try {
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideViewsForLoading() {
        try {
            if (recyclerView != null) recyclerView.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Full reload: clears the current list, refreshes the header from the category list, and only
     * then requests the first page, so the header uses the freshest category or channel data.
     */
    @Override
    public void loadData() {
        try {

            super.loadData();

            // Clearing the adapter and response makes renderData build a new adapter from the next
            // response instead of reusing the old list.
            // A page request still running beside the shown list would keep the loading guard set
            // and skip this reload, so it is cancelled first.
            if (isLoading() && articlesResponse != null) {
                HttpClient.cancelRequest(mRequestTag);
                setLoading(false);
            }
            adapter = null;
            recyclerView.setAdapter(null);
            articlesResponse = null;


            // HomeActivity has no per-category header, so it skips the category request and loads
            // articles directly.
            if (!(getActivity() instanceof HomeActivity))
                CategoryService.getInstance()
                        .getCategories(getContext(), new HttpClientCallBack<CategoryResponse>() {
                            @Override
                            public void onFailure(Exception exception) {
                                exception.printStackTrace();
                                showErrorView();
                            }

                            @Override
                            public void onSuccess(final CategoryResponse categories) {
                                contentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {


                                            // The header is rendered before the first page is
                                            // requested so the category or channel lookup in
                                            // render happens before getChannelsIds reads them.
                                            render(categories);
                                            loadData(null, null);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showErrorView();
                                        }

                                    }
                                });
                            }
                        });
            else loadData(null, null);


        } catch (Exception e) {
            e.printStackTrace();
            showErrorView();
        }
    }

    /**
     * Only the favourite-channels feed depends on the favourite list, so other feeds ignore this
     * update.
     */
    @Override
    public void onUpdateFavChannels() {
        super.onUpdateFavChannels();
        if (isFavCategory())
            loadFavChannelsCategory();
    }

    /**
     * Reloads only when showing read-later, since its list is read from local storage on each
     * load.
     */
    @Override
    public void onUpdateReadLaterArticles() {
        super.onUpdateReadLaterArticles();

        if (isReadLaterCategory())
            loadData();
    }


    /**
     * Both ids null means a fresh first page; a newerId alone asks for articles newer than it; an
     * olderId asks for the next older page. The result is rendered, prepended or appended to
     * match.
     */
    private void loadData(final String newerId, final String olderId) {
        // Drops any call made while another load runs, so one scroll cannot start the same page
        // twice.
        if (isLoading()) return;


        // An empty favourite list would request an unfiltered feed, so an error view with a button
        // label is shown instead; -1 is passed for the title and description.
        if (isFavCategory() && getChannelsIds().size() == 0) {
            showErrorView(-1, -1, R.string.no_fav_channels);
            return;
        }
        else if (isReadLaterCategory()) {
            // Read-later is served from local storage with no request; the list is copied into a
            // new ArrayList owned by the response.
            List<Article> articles = ArticlesService.getInstance().loadReadLater();
            articlesResponse = new ArticlesResponse();
            articlesResponse.setArticles(new ArrayList<Article>(articles));

            // An empty saved list shows the no-data view; otherwise renderData builds the adapter
            // from the copied list.
            if (articlesResponse.getArticles().size() == 0)
                showNoDataErrorView();
            else renderData();
            setLoading(false);
            return;
        }
        else if (isHistoryCategory()) {
            // History follows the same local path as read-later, and renderData gives it the
            // compact row type.
            List<Article> articles = ArticleService.getInstance().loadHistory();
            articlesResponse = new ArticlesResponse();
            articlesResponse.setArticles(new ArrayList<Article>(articles));

            if (articlesResponse.getArticles().size() == 0)
                showNoDataErrorView();
            else renderData();
            setLoading(false);
            return;
        }


        // The full-screen loading view appears for a first or full load only; paging keeps the
        // current list on screen.
        if (articlesResponse == null || (newerId == null && olderId == null))
            showLoadingView();


        // Set before the request so the guard above rejects further calls until a callback clears
        // it.
        setLoading(true);


        // Only the breaking-news category asks the service for latest items.
        boolean isLatestCategory = category != null && category.Id == Category.CATEGORY_BREAKING_NEWS_FOR_SUBSCRIBED_CHANNELS_ID;
        // The page size must match the full-page check in loadArticlesBefore, or paging stops early
        // or runs on past the end.
        int limit = ArticlesService.MAX_PAGE_SIZE;
        // The user's summary setting is read on each request, so a change applies from the next
        // page.
        boolean summary = SettingsUtil.shouldDisplayNewsfeedSummary(getContext());

        ArrayList<Integer> topicsIds = null;

        // A topic is sent with its direct children only; grandchildren are not added. For a topic
        // with two children, three ids are sent.
        if (topic != null) {
            topicsIds = new ArrayList<>();
            topicsIds.add(topic.TopicId);
            if (topic.childs != null) {
                for (Topic itTopic : topic.childs)
                    topicsIds.add(itTopic.TopicId);
            }
        }


        // The returned tag is kept so loadData() can cancel this request if a full reload starts
        // while it runs.
        mRequestTag = ArticlesService.getInstance().getArticles(topicsIds, getCategoriesIds(), getChannelsIds(), newerId,
                olderId, isLatestCategory, getMediaType(), getQuery(), summary, limit, isTopStoriesCategory(), null, new HttpClientCallBack<ArticlesResponse>() {
                    @Override
                    public void onFailure(Exception exception) {
                        // A failed page load keeps the list already shown; only a failed full load
                        // replaces it with the error view.
                        if (newerId == null && olderId == null)
                            showErrorView();

                        try {
                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    setLoading(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(final ArticlesResponse articles) {
                        try {
                            // Stored on the callback thread before posting, so renderData and the
                            // add methods read this page when the posted block runs.
                            articlesResponse = articles;

                            contentView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // When nothing is listed yet, an empty page shows the
                                        // no-data view; with articles already listed, an empty
                                        // page goes to the add methods and simply adds nothing.
                                        if ((adapter != null && adapter.getItemCount() == 0)
                                                || adapter == null) {
                                            // Clearing the flag here lets the user retry at once;
                                            // the finally block clears it again.
                                            if (articles.getSize() == 0) {
                                                showNoDataErrorView();
                                                setLoading(false);
                                            } else if ((newerId == null && olderId == null))
                                                renderData();
                                            else if (olderId == null)
                                                addNewArticles();
                                            else
                                                addOldArticles();
                                        } else {
                                            // After loadData() the adapter is null, so a full
                                            // reload reaches renderData through the branch above
                                            // and builds a new adapter.
                                            if ((newerId == null && olderId == null))
                                                renderData();
                                            else if (olderId == null)
                                                addNewArticles();
                                            else
                                                addOldArticles();
                                        }
                                    } catch (Exception e) {
                                        showErrorView();
                                    } finally {
                                        // Every outcome of the posted block, including an
                                        // exception, ends the load, so the guard cannot stay set
                                        // after a reply.
                                        setLoading(false);
                                    }

                                }
                            });
                        } catch (Exception e) {
                            // Reached if posting to the content view fails, for example once the
                            // view is gone; the flag is cleared here because the finally block
                            // never ran.
                            showErrorView();
                            e.printStackTrace();
                            setLoading(false);
                        }
                    }
                });

    }

    /**
     * Passes only the latest page, which the adapter places ahead of the articles it already
     * holds.
     */
    private void addNewArticles() {
        try {
            adapter.addNewArticles(articlesResponse.getArticles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes only the latest page, which the adapter appends after the articles it already holds.
     */
    private void addOldArticles() {
        try {
            adapter.addOldArticles(articlesResponse.getArticles());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The videos category requests videos only, and every other category all media.
     */
    private int getMediaType() {
        if (category != null && category.Id == Category.CATEGORY_VIDEOS_FOR_SUBSCRIBED_CHANNELS_ID)
            return ArticlesService.MEDIA_TYPE_VIDEO;
        else
            return ArticlesService.MEDIA_TYPE_ALL;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized in onCreate so that it runs before onCreateView inflates any
        // views.
        Fresco.initialize(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned again on later calls, so listeners, decoration
        // and the adapter reset run only on the first call.
        if (contentView == null) {
            try {
                contentView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

                if (isDisplayToolbar()) {
                    // The title joins the search label and the query, so it is only meaningful
                    // when a query was set.
                    setupToolbarWithBack(getString(R.string.search) + " عن " + getQuery());
                    getToolbar().setVisibility(View.VISIBLE);
                }


                appBarLayout = contentView.findViewById(R.id.appbarlayout);

                recyclerView = contentView.findViewById(R.id.recyclerview_news);
                recyclerView.setHasFixedSize(true);

                layoutManager = new LinearLayoutManager(getContext());
                // The separator uses the bar colour from ColorUtil; the decoration is added once
                // because this block runs only once per fragment.
                recyclerView.addItemDecoration(new SeparatorDecoration(getContext(), ColorUtil.getBarColor(getContext()), 12f));


                recyclerView.setLayoutManager(layoutManager);

                // Clearing the adapter makes the first renderData build one for this new view.
                adapter = null;


                swipeRefreshLayout = contentView.findViewById(R.id.swiperefreshlayout_news);
                // A swipe goes through retryAgain, so the favourite-channels feed also rebuilds
                // its category.
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        retryAgain();
                    }
                });


                refreshButton = contentView.findViewById(R.id.floatingactionbutton_refresh);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryAgain();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        return contentView;
    }

    /**
     * Clears the loading flag and refresh state before the view goes, so a load cut short cannot
     * leave the guard set when the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        setLoading(false);
        super.onDestroyView();
    }


    /**
     * HomeActivity shows no header; a channel gets the channel header and anything else the
     * category header. Any exception is dropped so the article load that follows still runs.
     */
    private void render(CategoryResponse categoryResponse) {

        try {
            if (getActivity() instanceof HomeActivity) {

            } else if (getChannel() != null)
                setupChannel(categoryResponse);
            else setupCategory(categoryResponse);
        } catch (Exception e) {
        }
    }

    /**
     * Non-negative ids get the logo and title header; negative ids only get a toolbar titled with
     * the category name. An id of 0 shows the header but hides the notification toggle.
     */
    private void setupCategory(CategoryResponse categoryResponse) {
        try {

            if (category.Id >= 0) {

                // The category is replaced by the matching object from the fresh response so the
                // icon, name and channels shown are current; with no match the old object stays.
                for (Category itCategory : categoryResponse.Categories) {
                    if (itCategory.Id == category.Id) {
                        category = itCategory;
                        break;
                    }
                }

                ImageView imageView_logo = contentView.findViewById(R.id.imageview_logo);
                TextView textview_title = contentView.findViewById(R.id.textview_title);
                final ImageView imageView_follow = contentView.findViewById(R.id.imageview_follow);
                final ImageView imageView_notification = contentView.findViewById(R.id.imageview_notification);
                ImageView imageView_fav = contentView.findViewById(R.id.imageview_fav);

                setupToolbarWithBack("");


                Picasso.with(getContext())
                        .load(category.getIconURL())
                        .placeholder(R.drawable.photo_placeholder)
                        .into(imageView_logo);

                // With a topic the title reads category name, a dash, then topic name.
                textview_title.setText(category.getName() + ((topic != null) ? " - " + topic.getName() : ""));

                // Following and favourites apply only to channels, so both buttons are hidden on
                // category headers.
                imageView_follow.setVisibility(View.GONE);

                if (category.Id > 0) {
                    // The icon is read from PushService rather than kept locally, so it reflects
                    // the stored subscription state.
                    imageView_notification.setImageResource(PushService.getInstance().isSubscribedCategory(category) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);

                    // Each tap subscribes or unsubscribes based on the current state; failures
                    // leave the icon as it was.
                    imageView_notification.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                PushService.SubscriptionListener mListener = new PushService.SubscriptionListener() {
                                    @Override
                                    public void onSubscriptionSuccessful(String token) {
                                        try {
                                            imageView_notification.setImageResource(PushService.getInstance().isSubscribedCategory(category) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSubscriptionFailed(String error) {
                                    }

                                    @Override
                                    public void onUnsubscriptionSuccessful(String token) {
                                        try {
                                            imageView_notification.setImageResource(PushService.getInstance().isSubscribedCategory(category) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onUnsubscriptionFailed(String error) {
                                    }
                                };

                                if (PushService.getInstance().isSubscribedCategory(category))
                                    PushService.getInstance().unsubscribeCategory(category, mListener);
                                else
                                    PushService.getInstance().subscribeCategory(category, mListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }
                    });
                } else imageView_notification.setVisibility(View.INVISIBLE);


                imageView_fav.setVisibility(View.GONE);


                setupBackButton();

            } else setupToolbarWithBack(category.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the channel header and wires its follow, notification and favourite buttons.
     * followChannel calls it again after each follow change to refresh all three icons and
     * listeners.
     */
    private void setupChannel(final CategoryResponse categoryResponse) {
        try {
            ImageView imageView_logo = contentView.findViewById(R.id.imageview_logo);
            TextView textview_title = contentView.findViewById(R.id.textview_title);
            final ImageView imageView_follow = contentView.findViewById(R.id.imageview_follow);
            final ImageView imageView_notification = contentView.findViewById(R.id.imageview_notification);
            final ImageView imageView_fav = contentView.findViewById(R.id.imageview_fav);

            // The break leaves only the inner loop, so the search continues through later
            // categories and the last matching channel found is kept.
            for (Category itCategory : categoryResponse.Categories) {
                for (Channel itChannel : itCategory.Channels) {
                    if (itChannel.Id == channel.Id) {
                        channel = itChannel;
                        break;
                    }
                }
            }

            setupToolbarWithBack("");

            Picasso.with(getContext())
                    .load(channel.getIconURL())
                    .placeholder(R.drawable.photo_placeholder)
                    .into(imageView_logo);

            textview_title.setText(channel.getName());
            // A followed channel shows the unfollow icon, so the icon names the action a tap will
            // take.
            imageView_follow.setImageResource(channel.status == Channel.STATUS_FOLLOWED ? R.drawable.ic_unfollow : R.drawable.ic_follow);
            imageView_notification.setImageResource(PushService.getInstance().isSubscribedChannel(channel) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
            imageView_fav.setImageResource(CategoryService.getInstance().isFavChannel(channel) ? R.drawable.ic_fav_selected : R.drawable.ic_fav_unselected);

            imageView_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followChannel(categoryResponse, imageView_follow);
                }
            });
            imageView_notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PushService.SubscriptionListener mListener = new PushService.SubscriptionListener() {
                            @Override
                            public void onSubscriptionSuccessful(String token) {
                                try {
                                    imageView_notification.setImageResource(PushService.getInstance().isSubscribedChannel(channel) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onSubscriptionFailed(String error) {
                            }

                            @Override
                            public void onUnsubscriptionSuccessful(String token) {
                                try {
                                    imageView_notification.setImageResource(PushService.getInstance().isSubscribedChannel(channel) ? R.drawable.ic_notification_on : R.drawable.ic_notification_off);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onUnsubscriptionFailed(String error) {
                            }
                        };

                        // Notifications can only be toggled for followed channels; otherwise follow first
                        if (channel.status == Channel.STATUS_FOLLOWED) {
                            // Tapping the bell on a followed channel toggles its push
                            // subscription; the icon is re-read from PushService in both success
                            // callbacks.
                            if (PushService.getInstance().isSubscribedChannel(channel))
                                PushService.getInstance().unsubscribeChannel(channel, mListener);
                            else
                                PushService.getInstance().subscribeChannel(channel, mListener);
                        } else followChannel(categoryResponse, imageView_follow);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            imageView_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // saveFavChannel is called on every tap, and the icon is then re-read from
                        // CategoryService rather than flipped locally.
                        CategoryService.getInstance().saveFavChannel(getContext(), channel);
                        imageView_fav.setImageResource(CategoryService.getInstance().isFavChannel(channel) ? R.drawable.ic_fav_selected : R.drawable.ic_fav_unselected);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            setupBackButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs contentView to hold the back button, which the header layout supplies; a tap goes back
     * through the activity.
     */
    protected void setupBackButton() {
        backButton = contentView.findViewById(R.id.imagebutton_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppCompatActivity().onBackPressed();
            }
        });
    }

    /**
     * Each of the four outcomes, success or failure, rebuilds the whole channel header from the
     * same category response, so icons and listeners match the stored state.
     */
    protected void followChannel(final CategoryResponse categoryResponse, ImageView imageView_follow) {

        CategoryService.getInstance().saveSubscribedChannel(getContext(), channel, new PushService.SubscriptionListener() {
            @Override
            public void onSubscriptionSuccessful(String string) {
                setupChannel(categoryResponse);
            }

            @Override
            public void onSubscriptionFailed(String string) {
                setupChannel(categoryResponse);
            }

            @Override
            public void onUnsubscriptionSuccessful(String string) {
                setupChannel(categoryResponse);
            }

            @Override
            public void onUnsubscriptionFailed(String string) {
                setupChannel(categoryResponse);
            }
        });
        // Sets the icon from channel.status right after the call returns; the callbacks then
        // redraw the header again when the follow change completes.
        imageView_follow.setImageResource(channel.status == Channel.STATUS_FOLLOWED ? R.drawable.ic_unfollow : R.drawable.ic_follow);
    }


}
