/*
 * Shows one news article: it binds the header views once, fills them from the current article,
 * adds the article's extra media in batches of five and lists related articles underneath.
 * onCreateView inflates the layout only the first time and calls bindHeaderView, which stores view
 * references, wires click handlers, starts the comment-count request and then calls fillData.
 * loadData fetches the full article by its id string, stores it with setArticle and calls
 * renderData on the UI thread, which refills the views and requests the related list. The article,
 * contentView and category come from the base class, and the fields below must be bound before
 * fillData runs.
 */
package com.melbevio.akhbar360.fragment.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.service.net.HttpClientCallBack;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.service.news.response.ArticleResponse;
import com.melbevio.akhbar360.service.news.response.ArticlesResponse;
import com.melbevio.akhbar360.util.AdUtil;
import com.melbevio.akhbar360.util.DisplayUtil;
import com.melbevio.akhbar360.util.DisqusUtil;
import com.melbevio.akhbar360.util.ImageUtil;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.melbevio.akhbar360.util.ShareUtil;
import com.melbevio.akhbar360.widget.SPButton;
import com.melbevio.akhbar360.widget.SPTopicsView;

import java.util.ArrayList;

/**
 * Apart from articleCountRequest and readMoreContainer, the view fields stay null until
 * bindHeaderView first runs and then keep pointing into the same inflated contentView.
 */
public class ArticleFragment extends BaseFragment {

    /**
     * A non-null headerView marks that binding has already happened, so later bindHeaderView calls
     * skip the lookups and only refill.
     */
    View headerView;

    LinearLayout headerLayout;

    RelativeLayout newsPhotoLayout;

    ImageView logoImage;

    ImageView publisherLogo;

    ImageView playIcon;

    TextView titleView;

    TextView summaryView;

    TextView publisherNameView;

    TextView dateTimeView;

    LinearLayout adContainer;

    ImageButton shareButton;

    Button openInBrowserButton;

    LinearLayout readMoreContainer;

    /**
     * Holds the WebView returned by DisqusUtil.getArticleCount until the count callback arrives
     * and clears it.
     */
    WebView articleCountRequest;


    /**
     * Each call adds up to five more items and depends on every item adding exactly one child.
     * Example with 12 items: the first call adds items 0 to 4 plus the button (6 children). The
     * next removes the button, starts at 5 and adds items 5 to 9 plus the button. The third starts
     * at 10 and adds items 10 and 11, and since 12 children is not below 12, no button is added.
     */
    private void addExtraMedia() {
        LinearLayout extraMediaLayout = contentView.findViewById(R.id.linearlayout_extra_medias);

        int startIndex = 0;
        if (extraMediaLayout.getChildCount() > 0) {
            // On a repeat call the last child is the continue button, so it is removed before the
            // remaining child count is used as the next item index.
            extraMediaLayout.removeViewAt(extraMediaLayout.getChildCount() - 1);
            startIndex = extraMediaLayout.getChildCount();
        }
        int endIndex = startIndex + 5;

        final float density = DisplayUtil.getDensity(getAppCompatActivity());

        final float hMargin = 32 * density;
        // Each cell is the screen width minus 32dp on each side, for example 1080 px at density 3
        // gives a margin of 96 and a cell width of 888.
        final float cellWidth = DisplayUtil.getScreenWidthPixels(getAppCompatActivity()) - 2 * hMargin;
        final int vMargin = (int) (16 * density);

        if (getArticle().hasExtraMedia()) {
            for (int i = startIndex; i < Math.min(endIndex, getArticle().ExtraMedia.size()); i++) {
                final ExtraMedia media = getArticle().ExtraMedia.get(i);
                final float width = media.Width;
                final float height = media.Height;
                Log.d("ExtraMedia", "Width: " + media.Width + " ,Height: " + media.Height + ",MediaType: "
                        + media.MediaType + " ,Url: " + media.Url);
                // The ratio falls back to 0.56 unless both sizes are positive. With a cell width
                // of 888, that fallback gives a height of 497, and a 1920 by 1080 item gives
                // 0.5625 and a height of 499 after truncation.
                float ratio = 0.56f;
                if (width > 0 && height > 0)
                    ratio = height / width;

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        (int) cellWidth, ratio > 0 ? (int) (cellWidth * ratio) : LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, vMargin, 0, vMargin);

                // The type is matched by substring, so any type containing "image", "html" or
                // "video" matches. A type matching none of them adds an empty view, so the child
                // count still follows the item index.
                if (media.MediaType.contains("image")) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap opens the image viewer for the article, starting from this
                            // item's URL.
                            viewImage(getArticle(), media.Url);
                        }
                    });
                    extraMediaLayout.addView(imageView, layoutParams);
                    ImageUtil.picassoLoadLargeImage(getContext(), media.Url, imageView);
                } else if (media.MediaType.contains("html")) {
                    WebView webView = new WebView(getContext());
                    webView.loadUrl(media.Url);

                    // JavaScript is enabled for embedded HTML, and the client below keeps every
                    // navigation inside this WebView.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning false lets the WebView load the URL itself instead of
                            // handing it to another app.
                            return false;
                        }
                    });
                    // Full-screen content from the page is shown by wrapping the supplied view in
                    // a black, centred container laid over the whole contentView. Each WebView
                    // gets its own client, so this container state is not shared between items.
                    webView.setWebChromeClient(new WebChromeClient() {
                        View customView;
                        LinearLayout customViewContainer;

                        @Override
                        public void onHideCustomView() {
                            // Relies on the container created in onShowCustomView and discards it
                            // after removing it from contentView.
                            contentView.removeView(customViewContainer);
                            customViewContainer.removeAllViews();
                            customViewContainer = null;
                        }

                        @Override
                        public void onShowCustomView(View view,
                                                     WebChromeClient.CustomViewCallback callback) {
                            customViewContainer = new LinearLayout(getContext());
                            customViewContainer.setGravity(Gravity.CENTER);
                            customViewContainer.setBackgroundColor(Color.BLACK);

                            this.customView = view;
                            customViewContainer.addView(customView);

                            contentView.addView(customViewContainer, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    });

                    extraMediaLayout.addView(webView, layoutParams);
                } else if (media.MediaType.contains("video")) {
                    VideoView videoView = new VideoView(getContext());
                    // The video only gets its URI here and shares the same computed cell size as
                    // the other media.
                    videoView.setVideoURI(Uri.parse(media.Url));
                    extraMediaLayout.addView(videoView, layoutParams);
                } else
                    extraMediaLayout.addView(new View(getContext()));
            }

            // The button is added last, so it is the child that the next call removes before
            // continuing.
            if (extraMediaLayout.getChildCount() < getArticle().ExtraMedia.size()) {
                SPButton continueButton = new SPButton(getAppCompatActivity());
                continueButton.setText("متابعة العرض");
                extraMediaLayout.addView(continueButton);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The button runs the same method again, which picks up at the first item
                        // not yet shown.
                        addExtraMedia();
                    }
                });
            }
        }

        // The whole section is hidden when the article has no extra media, including after the
        // batches have been added.
        extraMediaLayout.setVisibility(getArticle().hasExtraMedia() ? View.VISIBLE : View.GONE);
    }

    private void addTopics() {
        SPTopicsView topicsView = contentView.findViewById(R.id.topicsview);
        // Passes the article's topics together with the category held by the base class.
        topicsView.setData(getContext(), getArticle().Topics, category);
    }

    /**
     * Inflates a new read-more row when no view is given and otherwise refills the one passed in.
     * The poster is used when it is at least 5 characters long, and the publisher image otherwise.
     * A tap opens that article, and the row gets 4dp margins on every side.
     */
    private View getViewCompact(final Article article, View view) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.custom_view_read_more, null, false);
        }

        ImageView logoImageView = view.findViewById(R.id.imageview_logo);
        TextView titleTextView = view.findViewById(R.id.textview_title);
        TextView dateTextView = view.findViewById(R.id.textview_datetime);

        titleTextView.setText(article.Title);
        dateTextView.setText(article.getDateTime());

        ImageUtil.picassoLoadLargeImage(getContext(),
                article.PosterUrl != null && article.PosterUrl.length() >= 5 ? article.PosterUrl : article.PublisherImgUrl, logoImageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.openArticle(getActivity(), article);
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int margin = (int) (DisplayUtil.getDensity(getActivity()) * 4);
        layoutParams.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(layoutParams);

        return view;
    }

    /**
     * Builds the related-articles query from the current article and fills the read-more list when
     * the response arrives.
     */
    private void loadReadMore() {
        ArrayList<Integer> channelsIds = new ArrayList<>();

        ArrayList<Integer> topics = null;

        if (getArticle().Topics != null && getArticle().Topics.size() > 0) {
            topics = new ArrayList<>();
            // Takes topic ids from the last one down to the middle index. For example, 5 topics
            // give indexes 4, 3 and 2 (5 / 2 = 2), and a single topic gives index 0.
            for (int i = getArticle().Topics.size() - 1; i >= getArticle().Topics.size() / 2; i--) {
                topics.add(getArticle().Topics.get(i).TopicId);
            }
            if (topics.size() == 0) {
                for (int i = getArticle().Topics.size() - 1; i >= 0; i--) {
                    topics.add(getArticle().Topics.get(i).TopicId);
                }
            }
        }


        // With a Similarity value, the search covers every channel of the category that owns the
        // article's channel, or the subscribed channels when there is no category or it has no
        // channel list. Otherwise only the article's own channel is searched.
        if (getArticle().Similarity != null) {
            Category category = CategoryService.getInstance().getCategoryOfChannel(
                    CategoryService.getInstance().getChannelByID(getArticle().ChannelId));
            channelsIds.addAll(category != null && category.getChannelsIds() != null ?
                    category.getChannelsIds() : CategoryService.getInstance().getSubscribedChannelsIds(getContext())
            );
        }
        else
            channelsIds.add(getArticle().ChannelId);

        // The current article is excluded from the results only when Similarity is null.
        String excludeArticleId = getArticle().Similarity == null ? getArticle().IdStr : null;
        ArticlesService.getInstance().getArticles(topics, null, channelsIds,
                null, excludeArticleId, false, 1, null,
                false, 5, false, null,
                new HttpClientCallBack<ArticlesResponse>() {
                    @Override
                    public void onSuccess(final ArticlesResponse articlesResponse) {
                        try {
                            // The response arrives in a callback and the views are changed through
                            // runOnUiThread. If the fragment is detached, getActivity returns null
                            // and the outer catch prints the exception.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LinearLayout linearlayoutReadMoreContainer =
                                                contentView.findViewById(R.id.linearlayout_read_more_container);
                                        // The outer container is hidden when the response is
                                        // empty, and the rows are rebuilt from scratch so repeat
                                        // renders do not stack old entries.
                                        linearlayoutReadMoreContainer.setVisibility(
                                                articlesResponse.getSize() > 0 ? View.VISIBLE : View.GONE);
                                        readMoreContainer.removeAllViews();
                                        for (Article article : articlesResponse.getArticles()) {
                                            readMoreContainer.addView(getViewCompact(article, null));
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // A failure is only logged, and the read-more section keeps whatever it
                        // showed before.
                        Log.d("Akhbar320", String.valueOf(exception.getMessage()));
                    }
                }
        );
    }

    /**
     * Refills every header view from the current article. It runs from bindHeaderView and again
     * from renderData after loadData replaces the article. An exception stops the rest of the
     * filling and is printed.
     */
    private void fillData() {
        try {
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ShareUtil.share((Activity) getContext(), getArticle());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // In night mode the logo gets the night primary colour as its background behind any
            // loaded image.
            if (SettingsUtil.isNightMode(getActivity()))
                logoImage.setBackgroundResource(R.color.colorNightModePrimary);

            try {
                logoImage.setVisibility(View.VISIBLE);
                // The poster is used only when it is longer than 5 characters, then the publisher
                // image as a small image under the same rule, and otherwise the logo is hidden.
                if (getArticle().PosterUrl == null || getArticle().PosterUrl.length() <= 5) {
                    if (getArticle().PublisherImgUrl != null && getArticle().PublisherImgUrl.length() > 5)
                        ImageUtil.picassoLoadSmallImage(getContext(), getArticle().PublisherImgUrl, logoImage);
                    else
                        logoImage.setVisibility(View.GONE);
                } else
                    ImageUtil.picassoLoadLargeImage(getContext(), getArticle().PosterUrl, logoImage);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The play icon shows only for a video URL of at least 5 characters, overriding the
            // visibility set in bindHeaderView.
            if (playIcon != null)
                playIcon.setVisibility(getArticle().VideoUrl != null && getArticle().VideoUrl.length() >= 5 ?
                        View.VISIBLE : View.GONE);

            titleView.setText(getArticle().Title);
            // Text is preferred over Summary, and a whitespace-only value counts as empty.
            if (getArticle().Text != null && getArticle().Text.trim().length() > 0) {
                summaryView.setText(getArticle().Text);
                summaryView.setVisibility(View.VISIBLE);
            } else if (getArticle().Summary != null && getArticle().Summary.trim().length() > 0) {
                summaryView.setText(getArticle().Summary);
                summaryView.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
            }
            publisherNameView.setText(getArticle().PublisherName);
            dateTimeView.setText(getArticle().getDateTime());
            ImageUtil.picassoLoadSmallImage(getContext(), getArticle().PublisherImgUrl, publisherLogo);
            // The handler is set again here because the article may have changed since binding,
            // and at tap time Url is preferred over TweetUrl.
            if (getArticle().Url != null || getArticle().TweetUrl != null) {
                openInBrowserButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            IntentUtil.openBrowser(getContext(), getArticle().Url != null ?
                                    getArticle().Url : getArticle().TweetUrl);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                openInBrowserButton.setVisibility(View.VISIBLE);
            } else
                openInBrowserButton.setVisibility(View.GONE);

            // Each render shows the current article's media from the first batch again.
            ((LinearLayout) contentView.findViewById(R.id.linearlayout_extra_medias)).removeAllViews();
            addExtraMedia();

            addTopics();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds views and wires handlers only on the first call. Every call, including later ones,
     * ends in fillData.
     */
    protected View bindHeaderView() {
        try {
            if (headerView == null) {
                headerView = contentView.findViewById(R.id.linearlayout_container);
                headerLayout = headerView.findViewById(R.id.linearlayout_header);
                newsPhotoLayout = headerView.findViewById(R.id.relativelayout_news_photo);
                logoImage = contentView.findViewById(R.id.imageview_logo);
                playIcon = contentView.findViewById(R.id.imageview_play_icon);
                titleView = headerView.findViewById(R.id.textview_title);
                summaryView = headerView.findViewById(R.id.textview_summary);
                adContainer = contentView.findViewById(R.id.linearlayout_ad);
                // The banner ad is added inside the one-time block, so repeated calls do not add
                // it twice.
                adContainer.addView(AdUtil.getBannerAdView(getAppCompatActivity()));
                publisherLogo = headerView.findViewById(R.id.imageview_pub_logo);
                publisherNameView = headerView.findViewById(R.id.textview_pub_name);
                dateTimeView = headerView.findViewById(R.id.textview_datetime);
                shareButton = headerView.findViewById(R.id.imagebutton_share);
                openInBrowserButton = headerView.findViewById(R.id.button_open_in_briwser);

                if (getArticle().Url == null && getArticle().TweetUrl == null)
                    openInBrowserButton.setVisibility(View.GONE);
                else {
                    openInBrowserButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                IntentUtil.openBrowser(getContext(), getArticle().Url != null ?
                                        getArticle().Url : getArticle().TweetUrl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                final ImageButton commentsButton = headerView.findViewById(R.id.imagebutton_comments);
                commentsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            IntentUtil.openComments(getContext(), getArticle());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // The title colour is forced to black here, whatever the night-mode setting.
                titleView.setTextColor(Color.BLACK);

                logoImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // Any non-null video URL plays the video, and otherwise the tap opens
                            // the image viewer.
                            if (getArticle().VideoUrl != null)
                                IntentUtil.playVideoArticle(getAppCompatActivity(), getArticle());
                            else
                                viewImage(getArticle());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                final TextView commentsCountView = headerView.findViewById(R.id.textview_comments_count);

                // Only a positive count shows the badge and switches the comments icon, and the
                // stored request is released once the count callback runs.
                articleCountRequest =
                        DisqusUtil.getArticleCount(getContext(), getArticle().IdStr, new DisqusUtil.DisqusUtilCallBack() {
                            @Override
                            public void onReceivedCount(String articleId, int count) {
                                if (count > 0) {
                                    commentsCountView.setText("" + count);
                                    commentsCountView.setBackgroundResource(R.drawable.comments_background);
                                    commentsButton.setImageResource(R.drawable.ic_comments_found);
                                }
                                articleCountRequest = null;
                            }
                        });

                playIcon.setVisibility(getArticle().VideoUrl != null ? View.VISIBLE : View.INVISIBLE);

            }
            // Runs whether or not the binding block above was skipped.
            fillData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return headerView;
    }

    @Override
    public void showViewsForLoading() {

    }

    @Override
    public void hideViewsForLoading() {

    }

    @Override
    public void loadData() {
        try {
            showLoadingView();
            ArticleService.getInstance().getArticle(getArticle().IdStr, new HttpClientCallBack<ArticleResponse>() {
                @Override
                public void onSuccess(ArticleResponse articleResponse) {
                    try {
                        setArticle(articleResponse.getArticle());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    renderData();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(Exception e) {
                    showErrorView();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void retryAgain() {
        loadData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null)
            try {
                contentView = (ViewGroup) inflater.inflate(R.layout.fragment_article, container, false);

                bindHeaderView();

                CollapsingToolbarLayout collapsingToolbarLayout = contentView.findViewById(R.id.collapsing_toolbar);
                collapsingToolbarLayout.setTitle(getArticle().PublisherName);
                setupToolbarWithBack(getArticle().PublisherName);
                readMoreContainer = contentView.findViewById(R.id.linearlayout_read_more);

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    getActivity().finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        return contentView;
    }

    @Override
    public void renderData() {
        super.renderData();
        fillData();
        loadReadMore();
    }
}
