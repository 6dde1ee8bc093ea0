/*
 * Fetches article details and keeps a reading history in a local file. getArticle requests an
 * article by ID, forwards the result, then records the article in the history and reports a view
 * to the server. Each history update starts a new thread that calls a synchronized method, which
 * loads the saved list, changes it and writes it back, so concurrent updates do not interleave.
 * loadHistory and isHistoryArticle read the file directly on the calling thread.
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
import com.melbevio.akhbar360.service.news.response.ArticleResponse;
import com.melbevio.akhbar360.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Article Service loads article details and keeps the reading history
 */
public class ArticleService extends BaseService {

    private static final String HISTORY_FILE_NAME = "history.dat";
    /**
     * ID of the last article whose view was reported, so the same article is not counted twice in
     * a row.
     */
    private static String lastCalledIDForViewCount;
    private static ArticleService service;

    private ArticleService() {
    }

    /**
     * Lazily created singleton; only this accessor constructs an instance.
     */
    public static ArticleService getInstance() {
        if (service == null) {
            service = new ArticleService();
        }
        return service;
    }

    private synchronized boolean saveHistoryArticleInBG(final Context context, final Article article, final boolean remove) {
        boolean saved = false;
        try {
            List<Article> articles = loadHistory();
            // remove with a null article clears the whole history, and remove with an article
            // drops it according to its equals.
            if (remove) {
                if (article == null) {
                    articles.clear();
                } else {
                    articles.remove(article);
                }
            } else {
                // New entries go to the front, and an article that is already present is neither
                // duplicated nor moved.
                if (!articles.contains(article)) {
                    articles.add(0, article);
                }
            }

            // Drops just the last entry, so adding to a full 20-item list brings it from 21 back
            // to 20.
            if (articles.size() > 20) {
                articles.remove(articles.size() - 1);
            }

            final boolean finalSaved = FileUtil.saveListToFile(HISTORY_FILE_NAME, articles, true, BaseServiceInterface.CACHE_PERIOD_ONE_DAY);

            // Posted to the top activity's UI thread because this method runs on a background
            // thread; the message appears only when clearing the whole history succeeded.
            NewsApp.getNewsApp().getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (finalSaved && remove && article == null) {
                            Toast.makeText(context, R.string.has_removed_all_articles_from_history_sccussfully, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            saved = finalSaved;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return saved;
    }

    @Override
    public String getAPIName() {
        return "article/details/";
    }

    /**
     * Get details of an article by id
     */
    public void getArticle(String id, final HttpClientCallBack<ArticleResponse> callBack) {
        try {
            String url = getFullURL() + id;
            HttpClient.get(url, ArticleResponse.class, new HttpClientCallBack<ArticleResponse>() {
                @Override
                public void onSuccess(ArticleResponse response) {
                    try {
                        callBack.onSuccess(response);
                        // The history update and the view count run only after the caller's
                        // onSuccess returns, and an exception there skips both.
                        saveHistoryArticle(NewsApp.getNewsApp().getApplicationContext(), response.getArticle(), false);
                        viewCount(response.getArticle().IdStr);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    callBack.onFailure(exception);
                }
            }, CACHE_PERIOD_1H);
        } catch (Exception e) {
            e.printStackTrace();
            callBack.onFailure(e);
        }
    }

    public String getViewCountAPIName() {
        return "article/increaseviews/";
    }

    public String getViewCountFullURL() {
        // This service's getAPIName is a relative path, so the result is BASE_URL +
        // "/article/increaseviews/", to which viewCount appends the ID.
        return getAPIName().startsWith("http") ? getAPIName() : BASE_URL + "/" + getViewCountAPIName();
    }

    /**
     * Get is the article stored in history list or not
     *
     * @return true if the article is already stored in the history
     */
    public boolean isHistoryArticle(Article article) {
        try {
            List<Article> articles = loadHistory();
            return articles.contains(article);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns an empty mutable list when the file is missing or fails to load, so callers never
     * get null.
     */
    public List<Article> loadHistory() {
        List<Article> articles = null;
        try {
            articles = (List<Article>) FileUtil.loadSavedList(HISTORY_FILE_NAME, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (articles == null) {
            articles = new ArrayList<>();
        }
        return articles;
    }

    /**
     * Save or remove an article in the history list in the background
     */
    public void saveHistoryArticle(final Context context, final Article article, final boolean remove) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveHistoryArticleInBG(context, article, remove);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void viewCount(String idStr) {
        try {
            // IDs are compared case-insensitively, so calling twice in a row with the same ID
            // sends one request.
            if (lastCalledIDForViewCount != null && idStr.equalsIgnoreCase(lastCalledIDForViewCount)) {
                return;
            }else{
                lastCalledIDForViewCount = idStr;
            }

            String url = getViewCountFullURL() + idStr;
            // A null callback makes HttpClient skip parsing and caching of the reply.
            HttpClient.get(url, ArticleResponse.class, null, BaseService.CACHE_PERIOD_1H);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
