/*
 * Builds filtered article-list requests and keeps a read-later list in a local file. The long
 * getArticles overload turns its filters into a JSON body, picks the headlines, by-topic or
 * by-category endpoint, and posts through HttpClient. It returns the request key so the caller can
 * cancel the request. Read-later changes start a new thread that calls a synchronized method,
 * which loads, edits and saves the list, then shows a Toast and sends an update broadcast on the
 * UI thread.
 */
package com.melbevio.akhbar360.service.news;

import android.content.Context;
import android.widget.Toast;

import com.melbevio.akhbar360.NewsApp;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.service.BaseServiceInterface;
import com.melbevio.akhbar360.service.net.HttpClient;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.response.ArticlesResponse;
import com.melbevio.akhbar360.util.DateTimeUtil;
import com.melbevio.akhbar360.util.FileUtil;
import com.melbevio.akhbar360.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Articles Service for getting list of articles
 */
public class ArticlesService extends BaseService {
    /**
     * Values for the mediaType filter; MEDIA_TYPE_ALL means no filter is sent.
     */
    public static final int MEDIA_TYPE_ALL = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;

    /**
     * Default page size for the short getArticles overload.
     */
    public static final int MAX_PAGE_SIZE = 20;

    private static final String READ_LATER_FILE_NAME = "readLater.dat";
    private static ArticlesService service;

    private ArticlesService() {
    }

    public static ArticlesService getInstance() {
        if (service == null) {
            service = new ArticlesService();
        }
        return service;
    }

    private synchronized boolean saveReadLaterArticleInBG(final Context context, final Article article, final boolean remove) {
        boolean saved = false;
        try {
            List<Article> articles = loadReadLater();
            if (remove) {
                if (article == null) {
                    articles.clear();
                } else {
                    articles.remove(article);
                }
            } else {
                // New entries go to the front. The list has no size cap, and an article that is
                // already present stays where it is.
                if (!articles.contains(article)) {
                    articles.add(0, article);
                }
            }
            saved = FileUtil.saveListToFile(READ_LATER_FILE_NAME, articles, true, BaseServiceInterface.CACHE_PERIOD_ONE_WEEK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean finalSaved = saved;
        NewsApp.getNewsApp().getTopActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Picks the message. On success it reports removing one article, clearing all
                    // of them, or adding one, and the add message shows even when the article was
                    // already present. On failure it shows a long "failed to add" toast, whatever
                    // the action was.
                    Toast toast = finalSaved ? remove ? article != null ? Toast.makeText(context, R.string.has_removed_article_from_read_later_sccussfully, Toast.LENGTH_SHORT) : Toast.makeText(context, R.string.has_removed_all_articles_from_read_later_sccussfully, Toast.LENGTH_SHORT) : Toast.makeText(context, R.string.has_added_article_to_read_later_sccussfully, Toast.LENGTH_SHORT) : Toast.makeText(context, R.string.failed_to_add, Toast.LENGTH_LONG);
                    toast.show();

                    // The broadcast goes out after any outcome, success or failure.
                    IntentUtil.sendBroadcastOfUpdateReadLater(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return saved;
    }

    @Override
    public String getAPIName() {
        return "article/headlines";
    }

    /**
     * Get List of article by channels
     */
    public String getArticles(ArrayList<Integer> channels, String newerThanId, String olderThanId, boolean isBreaking, boolean includeSummary, final HttpClientCallBack<ArticlesResponse> callBack) {
        // Headline list filtered by channels only: all media types, no keyword, topics or
        // categories, MAX_PAGE_SIZE items, no latest ordering and no similarity filter.
        return getArticles(null, null, channels, newerThanId, olderThanId, isBreaking, MEDIA_TYPE_ALL, null, includeSummary, MAX_PAGE_SIZE, false, null, callBack);
    }

    /**
     * Get List of article by topic or category and provide some filters
     */
    public String getArticles(ArrayList<Integer> topicIds, ArrayList<Integer> catIds, ArrayList<Integer> channelIds, String newerThanId, String olderThanId, boolean breakingNewsOnly, int mediaType, String keyword, boolean includeSummary, int pageSize, boolean latest, String similarity, HttpClientCallBack<ArticlesResponse> callBack) {

        HashMap<String, Object> parameters = new HashMap<>();
        try {
            int cachePeriod;
            String url;

            // One minute by default; only breaking requests on the headline or topic endpoints
            // change it below.
            cachePeriod = CACHE_PERIOD_1M;

            if (keyword != null) {
                parameters.put("keyword", keyword);
            }

            if (channelIds != null) {
                List<Integer> channelIdsList = new ArrayList<>();
                for (Integer channelId : channelIds) {
                    channelIdsList.add(channelId);
                }
                // Channels go out as a JSONArray, which HttpClient sorts, so [5, 2] and [2, 5]
                // build the same request.
                parameters.put("channels", new JSONArray(channelIdsList));
            }

            // Category IDs go in the query string rather than the body. catIds [4, 7] give
            // "?categoryIds=4,7", and an empty list gives "?categoryIds=". The string is used only
            // for the category endpoint.
            String paramCategoryIds = "?";
            if (catIds != null) {
                paramCategoryIds += "categoryIds=";
                for (int i = 0; i < catIds.size(); i++) {
                    Integer catId = catIds.get(i);
                    paramCategoryIds += (i > 0 ? "," : "") + catId;
                }
            }

            if (topicIds != null) {
                List<Integer> topicIdsList = new ArrayList<Integer>();
                for (Integer id : topicIds) {
                    topicIdsList.add(id);
                }
                parameters.put("TopicIds", new JSONArray(topicIdsList));
            }

            // The same page size is sent under both maxArticles and pageSize.
            parameters.put("maxArticles", pageSize);
            parameters.put("pageSize", pageSize);
            parameters.put("includeSummary", includeSummary);
            parameters.put("breakingNewsOnly", breakingNewsOnly);

            if (similarity != null) {
                parameters.put("Similarity", similarity);
            }

            if (newerThanId != null && !newerThanId.isEmpty()) {
                // The ID is lowered by one, so "120" is sent as 119. A non-numeric value throws
                // NumberFormatException, which the catch turns into onFailure and a null return.
                parameters.put("newerThanId", Long.parseLong(newerThanId) - 1);
            }
            if (olderThanId != null && !olderThanId.isEmpty()) {
                // Unlike newerThanId, this is sent as the string it was given.
                parameters.put("olderThanId", olderThanId);
            }

            if (mediaType != MEDIA_TYPE_ALL) {
                parameters.put("mediaType", mediaType);
            }

            // Latest mode sends orderBy "1" and a pubDate of yesterday as a UTC string from
            // DateTimeUtil.
            if (latest) {
                parameters.put("orderBy", "1");
                parameters.put("pubDate", DateTimeUtil.utcStringFromDate(DateTimeUtil.yesterday()));
            }

            if (catIds == null) {
                url = topicIds == null ? getFullURL() : getFullURL("article/articlesbytopic");
                // Breaking-only requests on the headline or topic endpoints get
                // CACHE_PERIOD_DISABLED; the category branch keeps one minute.
                if (breakingNewsOnly) {
                    cachePeriod = CACHE_PERIOD_DISABLED;
                }
                return HttpClient.post(url, parameters, ArticlesResponse.class, callBack, cachePeriod);
            } else {
                url = getFullURL("article/articlesbycat") + paramCategoryIds;
                // The paging and filters go in the body, as for the other lists.
                return HttpClient.post(url, parameters, ArticlesResponse.class, callBack, cachePeriod);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the callback is told directly and null is returned, so there is no key to
            // cancel.
            callBack.onFailure(e);
        }

        return null;
    }

    /**
     * Get if it's read later article or not
     */
    public boolean isReadLaterArticle(Article article) {
        try {
            List<Article> articles = loadReadLater();
            return articles.contains(article);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Never returns null: a missing or unreadable file yields an empty list that the caller may
     * modify.
     */
    public List<Article> loadReadLater() {
        List<Article> articles = null;
        try {
            articles = (List<Article>) FileUtil.loadSavedList(READ_LATER_FILE_NAME, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return articles;
    }

    /**
     * Store or remove article from read later list
     */
    public void saveReadLaterArticle(final Context context, final Article article, final boolean remove) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveReadLaterArticleInBG(context, article, remove);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
