/*
 * Drives a RecyclerView news feed. It keeps one mixed list of Article objects and numeric String
 * markers, where "0" and "1" stand for native ad rows and "5" for a topics strip. The constructors
 * and the two add methods all run incoming articles through getSortedArticles and then rebuild the
 * marker layout in setup. getItemViewType turns each position into a row kind. onCreateViewHolder
 * builds an ad, topics or article view for that kind, and onBindViewHolder fills article rows
 * through getViewCard. Row menus, clicks and long clicks reach the shared services and IntentUtil
 * through the soft-referenced context and listener.
 */
package com.melbevio.akhbar360.adapter.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melbevio.akhbar360.NewsApp;
import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.adapter.listview.NewsAdapter;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.util.AdUtil;
import com.melbevio.akhbar360.util.DisplayUtil;
import com.melbevio.akhbar360.util.ImageUtil;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.SettingsUtil;
import com.melbevio.akhbar360.util.ShareUtil;
import com.melbevio.akhbar360.widget.SPTopicsView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The VIEW_TYPE_* values are layout modes chosen for the whole feed. The ITEM_* and AD_* values
 * are per-row kinds. getItemViewType returns VIEW_TYPE_* numbers, which onCreateViewHolder reads
 * as the ITEM_* kinds with the same numbers, so 2, 3, 4 and 5 must stay aligned across both
 * groups.
 */
public class NewsfeedAdapter extends RecyclerView.Adapter<NewsfeedAdapter.MyViewHolder> {
    public static final int VIEW_TYPE_SMART =0 ;
    public static final int VIEW_TYPE_COMPACT = 1;
    public static final int VIEW_TYPE_CARD_SIMPLE = 2;
    public static final int VIEW_TYPE_CARD_FULL = 3;
    public static final int VIEW_TYPE_TITLE = 4;
    public static final int VIEW_TYPE_TOPICS = 5;
    /**
     * Channel-date sorting groups articles by channel (see getSortedArticles); date sorting keeps
     * the incoming order.
     */
    public static final int SORTING_BY_CHANNEL_DATE =0;
    public static final int SORTING_BY_DATE =1;
    /**
     * AD_COMPACT and AD_CARD are stored in items as the Strings "0" and "1", and getItemViewType
     * parses them back to ints.
     */
    public static final int AD_COMPACT =0;
    public static final int AD_CARD =1;
    public static final int ITEM_COMPACT =2;
    public static final int ITEM_CARD =3;
    public static final int ITEM_TITLE =4;
    public static final int ITEM_TOPICS =5;
    /**
     * Context, listener and category are held softly, so each get() may return null once memory is
     * reclaimed.
     */
    final SoftReference<Context> contextRef;
    final SoftReference<NewsAdapter.NewsAdapterListener> listenerRef;
    final SoftReference<Category> categoryRef;
    int viewType=VIEW_TYPE_SMART;
    int sortingType=SORTING_BY_CHANNEL_DATE;
    final LayoutInflater inflater;
    /**
     * Holds Articles mixed with String markers for ads and topics; setup strips and re-inserts the
     * markers on every rebuild.
     */
    ArrayList<Object> items;
    /**
     * Comment counts keyed by article IdStr; a missing key or a value of 0 shows the plain
     * comments icon.
     */
    HashMap<String,Integer> commentsCounts = new HashMap<>();
    /**
     * usableWidth is the screen width minus 20dp, and screenHeight caps poster height in
     * getViewCard; both are in pixels.
     */
    float density,usableWidth,screenHeight;
    /**
     * Default poster container height: 200dp converted to pixels, e.g. 400 px at density 2.
     */
    int posterHeight;
    /**
     * Takes the view type from the saved settings. Both constructors set sortingType before
     * getSortedArticles and viewType before setup, because those calls read them.
     */
    public NewsfeedAdapter(Context context, List<Article> items, Category category, NewsAdapter.NewsAdapterListener listener) {
        this.viewType = SettingsUtil.getNewsfeedViewType(context);
        this.sortingType = SettingsUtil.getNewsfeedSortingType(context);
        this.categoryRef =new SoftReference(category);
        this.contextRef =new SoftReference(context);
        // items is still null here, so getSortedArticles also drops duplicate Similarity values
        // within this first batch.
        this.items=new ArrayList<>(getSortedArticles(items));
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = new SoftReference<>(listener);
        // Screen metrics come from the app's top activity, not from the passed context.
        this.density= DisplayUtil.getDensity(NewsApp.getNewsApp().getTopActivity());
        this.usableWidth=DisplayUtil.getScreenWidthPixels(NewsApp.getNewsApp().getTopActivity())-(20*density);
        this.screenHeight=DisplayUtil.getScreenHeightPixels(NewsApp.getNewsApp().getTopActivity());
        this.posterHeight=(int)(200*density);
        // Inserts the ad and topics markers and notifies observers.
        setup();
    }
    /**
     * Same as the other constructor, except the caller picks the view type instead of the
     * settings.
     */
    public NewsfeedAdapter(Context context,int viewType, List<Article> items, Category category, NewsAdapter.NewsAdapterListener listener) {
        this.viewType = viewType;
        this.sortingType = SettingsUtil.getNewsfeedSortingType(context);
        this.categoryRef =new SoftReference(category);
        this.contextRef =new SoftReference(context);
        this.items=new ArrayList<>(getSortedArticles(items));
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = new SoftReference<>(listener);
        this.density= DisplayUtil.getDensity(NewsApp.getNewsApp().getTopActivity());
        this.usableWidth=DisplayUtil.getScreenWidthPixels(NewsApp.getNewsApp().getTopActivity())-(20*density);
        this.screenHeight=DisplayUtil.getScreenHeightPixels(NewsApp.getNewsApp().getTopActivity());
        this.posterHeight=(int)(200*density);
        setup();
    }
    /**
     * Binds the row's overflow icon, if the layout has one, to a popup menu of actions for this
     * article. Menu titles are set each time the popup opens, so the favourite and read-later
     * entries show add or remove according to the current state.
     */
    private void addMoreMenu(Article article, View itemView) {

        ImageView moreView = itemView.findViewById(R.id.imageview_more);

        if (moreView != null) {
            moreView.setOnClickListener(new View.OnClickListener() {

                protected void setFavTitle(PopupMenu popup) {
                    if (CategoryService.getInstance().isFavChannel(article.getChannel())) {
                        popup.getMenu().findItem(R.id.menuitem_add_to_fav_channels).setTitle(R.string.remove_from_fav_channels);
                    } else {
                        popup.getMenu().findItem(R.id.menuitem_add_to_fav_channels).setTitle(R.string.add_to_fav_channels);
                    }
                }

                protected void setReadLaterTitle(PopupMenu popup) {
                    if (ArticlesService.getInstance().isReadLaterArticle(article)) {
                        popup.getMenu().findItem(R.id.menuitem_read_later).setTitle(R.string.remove_from_read_later);
                    } else {
                        popup.getMenu().findItem(R.id.menuitem_read_later).setTitle(R.string.add_to_read_later);
                    }
                }

                @Override
                public void onClick(View v) {
                    try {
                        // Wraps the context in the MyPopupMenu style so the popup uses that theme.
                        Context wrapper = new ContextThemeWrapper(contextRef.get(), R.style.MyPopupMenu);
                        final PopupMenu popup = new PopupMenu(wrapper, v);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.newsfeed_row_menu, popup.getMenu());
                        setFavTitle(popup);
                        setReadLaterTitle(popup);
                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    Toast msg;
                                    // Each branch returns true, so every menu selection is
                                    // consumed, including failures caught below.
                                    switch (item.getItemId()) {
                                        case R.id.menuitem_open_article:
                                            IntentUtil.openArticle((Activity) contextRef.get(), article);
                                            return true;
                                        case R.id.menuitem_open_channel:
                                            IntentUtil.openNewsfeed((Activity) contextRef.get(), article.getChannel());
                                            return true;
                                        case R.id.menuitem_unfollow:
                                            // Passing null as the third argument is how
                                            // unfollowing is requested from CategoryService.
                                            CategoryService.getInstance().saveSubscribedChannel(contextRef.get(), article.getChannel(), null);
                                            return true;
                                        case R.id.menuitem_add_to_fav_channels:
                                            // The toast shows only when saveFavChannel returns
                                            // true. The state is read again after saving, so the
                                            // message tells whether the channel ended up added or
                                            // removed.
                                            if (CategoryService.getInstance().saveFavChannel(contextRef.get(), article.getChannel())) {
                                                if (CategoryService.getInstance().isFavChannel(article.getChannel())) {
                                                    msg = Toast.makeText(contextRef.get(), R.string.fav_message_ch_is_added_successfully, Toast.LENGTH_SHORT);
                                                } else {
                                                    msg = Toast.makeText(contextRef.get(), R.string.fav_message_ch_is_removed_successfully, Toast.LENGTH_SHORT);
                                                }
                                                msg.show();
                                            }
                                            // Retitles the entry for the new state, in case the
                                            // same popup object is shown again.
                                            setFavTitle(popup);
                                            return true;
                                        case R.id.menuitem_open_in_browser:
                                            if (article.Url != null) {
                                                IntentUtil.openBrowser((Activity) contextRef.get(), article.Url);
                                            } else {
                                                Toast.makeText(contextRef.get(), R.string.no_source_url, Toast.LENGTH_LONG).show();
                                            }
                                            return true;
                                        case R.id.menuitem_share:
                                            ShareUtil.share((Activity) contextRef.get(), article);
                                            return true;
                                        case R.id.menuitem_view_image:
                                            // Viewing the image needs a poster URL; otherwise a
                                            // toast reports that there is none.
                                            if (article.PosterUrl != null) {
                                                listenerRef.get().viewImage(article);
                                            } else {
                                                Toast.makeText(contextRef.get(), R.string.no_image_url, Toast.LENGTH_LONG).show();
                                            }
                                            return true;
                                        case R.id.menuitem_read_later:
                                            // Passes the current read-later state, the same call
                                            // the long-click handler uses.
                                            ArticlesService.getInstance().saveReadLaterArticle(contextRef.get(), article, ArticlesService.getInstance().isReadLaterArticle(article));

                                            return true;
                                        default:
                                            Toast.makeText(contextRef.get(), "under development :)", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return true;
                            }
                        });
                        popup.show();//showing popup menu
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Builds a click handler that opens a channel feed from a Channel assembled from the article's
     * channel id, publisher image and publisher name, so no channel lookup is needed.
     */
    @NonNull
    private View.OnClickListener getOnClickAtPublisherLogo(Article article) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Channel channel =new Channel();
                    channel.Id=article.ChannelId;
                    channel.ImageUrl=article.PublisherImgUrl;
                    channel.Name=article.PublisherName;
                    IntentUtil.openNewsfeed(contextRef.get(),channel);
                }catch (Exception ex){

                    ex.printStackTrace();
                }
            }
        };
    }
    /**
     * Fills a card row for the article at position and returns the same view. When isTitleOnly is
     * true the poster area is hidden. It sets visibility on many optional parts, sizes the poster,
     * asks for older articles near the end of the list, and attaches click handlers. Every branch
     * sets visibility both ways because recycled views keep whatever state a previous article left
     * on them.
     */
    @NonNull
    private View getViewCard(final int position, View itemView, boolean isTitleOnly) {
        // Inflation happens only for a null view; the RecyclerView path always passes the holder's
        // existing view.
        if (itemView==null) {
            itemView= inflater.inflate(R.layout.custom_row_news_item_card, null, false);
            ImageView logoView = itemView.findViewById(R.id.imageview_logo);
            if(SettingsUtil.isNightMode(contextRef.get()))
                logoView.setBackgroundResource(R.color.colorNightModePrimary);
        }
        final Article article = (Article) getItem(position);
        final ConstraintLayout constraintLayout = itemView.findViewById(R.id.constraintlayout_news_photo);
        final ImageView logoView = itemView.findViewById(R.id.imageview_logo);
        final ImageView breakingView = itemView.findViewById(R.id.imageview_breaking);
        final ImageView playIconView = itemView.findViewById(R.id.imageview_play_icon);
        final ImageButton imageButton = itemView.findViewById(R.id.imagebutton_view_image);
        final ImageButton shareButton = itemView.findViewById(R.id.imagebutton_share);
        final ImageButton commentsButton = itemView.findViewById(R.id.imagebutton_comments);
        final TextView commentsCount = itemView.findViewById(R.id.textview_comments_count);
        final TextView viewCount = itemView.findViewById(R.id.textview_view_count);
        final LinearLayout viewCountLayout = itemView.findViewById(R.id.linearlayout_view_counts);
        final ImageView tweetView = itemView.findViewById(R.id.imageview_tweet);
        final ImageView shareView = itemView.findViewById(R.id.imageview_share);
        addMoreMenu(article, itemView);

        // The view-count block shows only for counts above 0, though the text is set either way.
        if (viewCount!=null&&viewCountLayout!=null) {
            if(article.ViewCount>0)
                viewCountLayout.setVisibility(View.VISIBLE);
            else
                viewCountLayout.setVisibility(View.GONE);
            viewCount.setText(article.ViewCount+"");
        }
        if (article.hasExtraMedia()) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        listenerRef.get().viewImage(article);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }  else{
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between rows.
            imageButton.setVisibility(View.INVISIBLE);
        }
        if (commentsButton!=null){
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntentUtil.openComments(contextRef.get(),article);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        }
        final TextView titleView = itemView.findViewById(R.id.textview_title);
        final TextView summaryView = itemView.findViewById(R.id.textview_summary);
        final ProgressBar progressBarText = itemView.findViewById(R.id.progressbar_text);

        // The breaking-news badge is INVISIBLE, not GONE, when the article is not breaking news.
        if(!article.IsBreakingNews){
            breakingView.setVisibility(View.INVISIBLE);
        }else{
            breakingView.setVisibility(View.VISIBLE);
        }

        // Tapping the publisher logo opens that channel's feed.
        final ImageView publisherLogoView = itemView.findViewById(R.id.imageview_pub_logo);
        publisherLogoView.setOnClickListener(getOnClickAtPublisherLogo(article));
        final TextView publisherNameView = itemView.findViewById(R.id.textview_pub_name);
        final TextView dateTimeView = itemView.findViewById(R.id.textview_datetime);

        if(shareView!=null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ShareUtil.share((Activity) contextRef.get(), article);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
        // The tweet icon appears only when TweetUrl is set and opens that URL in a browser.
        if(article.TweetUrl!=null) {
            tweetView.setVisibility(View.VISIBLE);
            tweetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntentUtil.openBrowser((Activity) contextRef.get(), article.TweetUrl);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }else{
            tweetView.setVisibility(View.INVISIBLE);
        }
        // A poster URL shorter than 5 characters counts as no poster, and the whole photo area is
        // removed.
        if (!isTitleOnly && article.PosterUrl != null&&article.PosterUrl.length()>=5) {
            constraintLayout.setVisibility(View.VISIBLE);
            ImageUtil.picassoLoadLargeImage(contextRef.get(), article.PosterUrl, logoView);
            // Rows of the compact kind keep their layout's own poster size; only other kinds get a
            // computed height.
            if (getItemViewType(position) != ITEM_COMPACT) {
                // Starts from the 200dp default, which is what stays applied if an exception
                // interrupts the block below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, posterHeight);
                try {

                    // Dimensions of 10 or less are treated as unknown, and the container then
                    // wraps its content.
                    if(article.PosterWidth>10&&article.PosterHeight>10){
                        //this is the ratio
                        float ratio =(float) article.PosterHeight/article.PosterWidth;
                        // Keeps the poster's aspect ratio at full usable width. Example:
                        // usableWidth 1040 with an 800x600 poster gives a ratio of 0.75 and a
                        // height of 780 px.
                        float height=usableWidth*ratio;
                        // Caps height at three fifths of the screen. Example: screen height 1920
                        // gives a cap of 1152, so a 600x1200 poster (ratio 2, height 2080) is cut
                        // to 1152 px.
                        if(height>(screenHeight*3/5)){
                            layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)((screenHeight*3/5)));
                        }else{
                            layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(height));
                        }
                    }else{
                        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    constraintLayout.setLayoutParams(layoutParams);
                }catch (Exception ex){
                    // Applies whichever params were built before the failure.
                    constraintLayout.setLayoutParams(layoutParams);
                    ex.printStackTrace();
                }
            }
        } else {
            constraintLayout.setVisibility(View.GONE);
        }
        // The play icon marks articles whose video URL has at least 5 characters.
        if (article.VideoUrl != null&&article.VideoUrl.length()>=5) {
            playIconView.setVisibility(View.VISIBLE);
        } else {
            playIconView.setVisibility(View.INVISIBLE);
        }
        titleView.setText(article.Title);
        if(summaryView!=null) {
            if (article.Summary != null) {
                summaryView.setText(article.Summary);
                summaryView.setVisibility(View.VISIBLE);
            } else if (summaryView!=null) {
                summaryView.setVisibility(View.GONE);
            }
        }
        // The text progress bar follows the article's loading state.
        if (progressBarText != null) {
            if (article.isLoading()) {
                progressBarText.setVisibility(View.VISIBLE);
            } else {
                progressBarText.setVisibility(View.GONE);
            }
        }
        ImageUtil.picassoLoadSmallImage(contextRef.get(), article.PublisherImgUrl, publisherLogoView);
        publisherNameView.setText(article.PublisherName);
        dateTimeView.setText(article.getDateTime());
        // Infinite scroll: binding any of the last five positions asks the listener for articles
        // older than the last Article. With 30 items, positions 25 to 29 trigger it, and each such
        // bind calls the listener again.
        if (listenerRef!=null&&listenerRef.get()!=null&& position >= items.size() - 5 ) {
            try {
                // The last entry may be an ad marker String, in which case the one before it is
                // used. Any failure here is only logged.
                Object articleObj = items.get(items.size() - 1);
                if(!(articleObj instanceof Article))
                    articleObj = items.get(items.size() - 2);
                listenerRef.get().loadArticlesBefore((Article) articleObj);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if(commentsCount!=null) {
            Integer count=null;
            // Reads the count once into count and shows the badge only when it is above 0.
            if(commentsCounts.get(article.IdStr)!=null&&(count=commentsCounts.get(article.IdStr))>0) {
                commentsCount.setVisibility(View.VISIBLE);
                commentsCount.setText("" + count);
                commentsCount.setBackgroundResource(R.drawable.comments_background);
                commentsButton.setImageResource(R.drawable.ic_comments_found);
            }else {
                commentsCount.setVisibility(View.GONE);
                commentsButton.setImageResource(R.drawable.ic_comments);
            }
            // After either branch, these three lines hide the share button, comments button and
            // count badge on every card row.
            shareButton.setVisibility(View.GONE);
            commentsButton.setVisibility(View.GONE);
            commentsCount.setVisibility(View.GONE);

        }
        // Click and long-click handlers are attached last, for the whole row.
        setOnClickListener(position, itemView);
        return itemView;
    }

    /**
     * Fills a compact row: title, publisher and date, a thumbnail of the poster or the publisher
     * logo, the overflow menu and row clicks. It uses the same near-end paging trigger as
     * getViewCard.
     */
    @NonNull
    private View getViewCompact(final int position, View itemView) {
        if (itemView==null)
            itemView= inflater.inflate(R.layout.custom_row_news_item_compact, null, false);
        final Article article = (Article) getItem(position);
        final ImageView logoView = itemView.findViewById(R.id.imageview_logo);
        final TextView titleView = itemView.findViewById(R.id.textview_title);
        final ImageView publisherLogoView = itemView.findViewById(R.id.imageview_pub_logo);
        final TextView publisherNameView = itemView.findViewById(R.id.textview_pub_name);
        final TextView dateTimeView = itemView.findViewById(R.id.textview_datetime);
        addMoreMenu(article, itemView);
        titleView.setText(article.Title);
        ImageUtil.picassoLoadSmallImage(contextRef.get(), article.PublisherImgUrl, publisherLogoView);
        publisherNameView.setText(article.PublisherName);
        dateTimeView.setText(article.getDateTime());
        publisherLogoView.setOnClickListener(getOnClickAtPublisherLogo(article));
        // A poster URL with at least 5 characters is used for the thumbnail; otherwise the
        // publisher image fills it.
        if (article.PosterUrl != null&&article.PosterUrl.length()>=5) {
            Log.e("article.PosterUrl", article.PosterUrl);
            ImageUtil.picassoLoadSmallImage(contextRef.get(), article.PosterUrl, logoView);
        } else {
            ImageUtil.picassoLoadSmallImage(contextRef.get(), article.PublisherImgUrl, logoView);
        }
        // Tapping the thumbnail asks the listener to show the article's image.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    listenerRef.get().viewImage(article);
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Same paging rule as in getViewCard: binding one of the last five positions requests
        // articles older than the last Article.
        if (listenerRef != null&&listenerRef.get()!=null && position >= items.size() - 5 ) {
            try {
                Object articleObj = items.get(items.size() - 1);
                if(!(articleObj instanceof Article))
                    articleObj = items.get(items.size() - 2);
                listenerRef.get().loadArticlesBefore((Article) articleObj);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        setOnClickListener(position, itemView);
        return itemView;
    }

    /**
     * Attaches row-wide handlers. A click opens the article and a long click toggles read-later.
     * They capture the position at bind time, which stays current because each rebuild calls
     * notifyDataSetChanged and rows are bound again.
     */
    private void setOnClickListener( final int position, View itemView) {

        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only compact ad markers are skipped here; failures of the cast are caught
                    // and logged.
                    if (getItemViewType(position) != AD_COMPACT) {
                        Article article = (Article) getItem(position);
                        IntentUtil.openArticle(contextRef.get(), article);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (getItemViewType(position) != AD_COMPACT) {

                        Article article = (Article) getItem(position);
                        ArticlesService.getInstance().saveReadLaterArticle(contextRef.get(), article, ArticlesService.getInstance().isReadLaterArticle(article));
                        // Returning true consumes the long press so the normal click does not also
                        // fire.
                        return true;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Returning false lets the system handle the long press as unconsumed.
                return false;
            }
        };
        itemView.setOnClickListener(onClickListener);
        itemView.setOnLongClickListener(onLongClickListener);
    }


    /**
     * Rebuilds items from its Articles alone, dropping old markers, and re-inserts ad markers. The
     * size check counts the markers already added. Example: 50 articles give ads at indexes 3, 23
     * and 43, after the 3rd, 22nd and 41st article, with 9 articles after the last ad.
     */
    private void setup() {
        ArrayList<Object> bns = new ArrayList<>();
        // The first ad goes after three entries, and each later one after 20 more entries,
        // counting the ads.
        int counter=3;
        for (Object obj : items) {
            if(obj instanceof Article)
                bns.add(obj);
            if (bns.size() == counter) {
                // Compact and title layouts get the compact ad; every other mode gets the card ad.
                if(viewType==VIEW_TYPE_COMPACT){
                    bns.add(AD_COMPACT+"");
                }else  if(viewType==VIEW_TYPE_TITLE){
                    bns.add(AD_COMPACT+"");
                }else {
                    bns.add(AD_CARD+ "");
                }
                counter += 20;
            }
        }
        // A topics strip leads the list only when there is a category with an Id above 0; it
        // shifts every other position by one.
        if (categoryRef!=null&&categoryRef.get()!=null&&categoryRef.get().Id>0) {
          bns.add(0,ITEM_TOPICS+"");
        }
        // Replaces the list wholesale, so the adapter's structure is rebuilt on every add.
        items = bns;
        notifyDataSetChanged();
    }

    /**
     * Puts new articles at the top. Since items is not empty, getSortedArticles does no Similarity
     * filtering for this batch.
     */
    public void addNewArticles(List<Article> nArticleList) {
        items.addAll(0,getSortedArticles(nArticleList));
        setup();
    }

    /**
     * Appends older articles, skipping any whose Similarity matches an article already in the feed
     * or an earlier one in the same batch. Articles with a null Similarity are always kept.
     */
    public void addOldArticles(List<Article> nArticleList) {
        // Similarity values of articles already in the feed; marker Strings are ignored.
        ArrayList<String> Similarities=new ArrayList<>();
        ArrayList<Article> nonRepetitiveArticles=new ArrayList<>();
        for (Object obj :  items) {
            if(obj instanceof Article) {
                Article vArticle = ((Article) obj);
                if(vArticle.Similarity!=null) {
                    Similarities.add(vArticle.Similarity);
                }

            }
        }
        // Filters against the feed and the batch at once, by adding each kept Similarity to the
        // same list.
        for (Article article :nArticleList){
            if(article.Similarity!=null&&Similarities.contains(article.Similarity)) {
                Log.d("coco",article.Similarity+":"+article.Title);
            }else{
                if(article.Similarity!=null)
                    Similarities.add(article.Similarity);
                nonRepetitiveArticles.add(article);
            }

        }
        // Only the kept articles are sorted and appended; setup then re-places the markers.
        items.addAll( getSortedArticles(nonRepetitiveArticles));
        setup();
    }

    /**
     * Returns an Article or a marker String; callers cast according to the row kind.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Marker Strings map straight to their ad or topics kind. Article rows get a kind from the
     * feed's view mode, and the number returned also picks the layout in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj instanceof String) {
            return Integer.parseInt((String)obj );
        }
        final Article article = (Article) getItem(position);
        // In smart mode, every fifth position and the first article row get the full card, but
        // only when a publisher image URL exists; all other rows get the simple kind.
        if(viewType==VIEW_TYPE_SMART) {

            // The first article sits at position 1 when a marker String (the topics strip)
            // occupies position 0, and at position 0 otherwise.
            boolean isFirstItem= (items.get(0) instanceof String);
            if( (viewType==VIEW_TYPE_COMPACT)||(article.PublisherImgUrl!=null&&((position%5)==0||position==(isFirstItem?1:0))))
                return VIEW_TYPE_CARD_FULL;
            else
                return VIEW_TYPE_CARD_SIMPLE;
        }
        else if(viewType==VIEW_TYPE_COMPACT) {
            // Compact mode returns 2, which onCreateViewHolder builds with the compact layout.
            return VIEW_TYPE_CARD_SIMPLE;
        }else if(viewType==VIEW_TYPE_CARD_SIMPLE){
            // Simple-card mode still returns the full-card kind, the same as full-card mode.
            return VIEW_TYPE_CARD_FULL;
        }else if(viewType==VIEW_TYPE_CARD_FULL){
            return VIEW_TYPE_CARD_FULL;
        }else if(viewType==VIEW_TYPE_TITLE){
            return VIEW_TYPE_TITLE;
        }else if(viewType==VIEW_TYPE_TOPICS){
            return VIEW_TYPE_TOPICS;
        }else{

            // For any other mode, a poster URL or summary of at least 3 characters earns the full
            // card.
            if((article.PosterUrl!=null&&article.PosterUrl.length()>=3)||(article.Summary!=null&&article.Summary.length()>=3)) {
                return VIEW_TYPE_CARD_FULL;
            }else
                return VIEW_TYPE_CARD_SIMPLE;
        }
    }
    /**
     * Takes a batch of articles and returns it in display order. Duplicates by Similarity are
     * removed only when the feed is still empty. Date sorting then returns the list unchanged,
     * while channel-date sorting groups it by channel.
     */
    public List<Article> getSortedArticles(List<Article> articles){
        List<Article> nonRepetitiveArticles=articles;
        // The filter runs only on the first load; later calls reuse the input list as is.
        if(items==null||items.size()==0) {
            ArrayList<String> Similarities = new ArrayList<>();
            nonRepetitiveArticles=new ArrayList<>();
            for (Article article : articles) {
                if (article.Similarity != null && Similarities.contains(article.Similarity)) {
                    Log.d("coco", article.Similarity + ":" + article.Title);
                } else {
                    if (article.Similarity != null)
                        Similarities.add(article.Similarity);
                    nonRepetitiveArticles.add(article);
                }

            }
        }
        // Date order is the incoming order, so no regrouping happens.
        if(sortingType==SORTING_BY_DATE){
            return nonRepetitiveArticles;
        }
        // Channel groups appear in the order each channel first appears in the batch.
        List<Article> sortedArticles=new ArrayList<>();
        ArrayList<Integer> channelIds=new ArrayList<>();
        for (Article article:nonRepetitiveArticles){
            if(!channelIds.contains(article.ChannelId))
                channelIds.add(article.ChannelId);
        }
        Article prevArticle =null;
        int counter =0;
        // counter marks where the current channel's group starts in sortedArticles.
        for (Integer channelId:channelIds){
            counter = sortedArticles.size();
            prevArticle =null;
            for (Article article:nonRepetitiveArticles){
                // Each article is compared only with the previous article of its own channel, in
                // input order.
                if(article.ChannelId==channelId){
                    if (prevArticle ==null)
                        sortedArticles.add(article);
                    else if(prevArticle.ViewCount>=article.ViewCount){
                        // When the view count does not grow, the article goes to the end of its
                        // group.
                        sortedArticles.add(article);
                    }else {
                        // A higher count than the previous article moves it to the front of the
                        // group. Example: counts 5, 3, 8 give 5,3 and then 8,5,3; counts 2, 9, 1
                        // give 9,2 and then 9,2,1.
                        sortedArticles.add(counter, article);
                    }
                    prevArticle =article;
                }
            }
        }
        return sortedArticles;
    }
    /**
     * Only article rows are bound here. Ad and topics views get their content when they are
     * created in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        View v = holder.mItemView;
        // Ad rows keep the content AdUtil gave them when they were created.
        if (holder.getItemViewType() == AD_COMPACT||holder.getItemViewType() == AD_CARD) {
        } else if (holder.getItemViewType() == ITEM_COMPACT||holder.getItemViewType() == ITEM_CARD) {
            // Compact and card rows both go through getViewCard, which fills the holder's existing
            // view in place, so the returned view needs no further handling.
            v = getViewCard(position, v, false);
        }  else if (holder.getItemViewType() == ITEM_TITLE) {
            // Title rows use the card layout with the poster area hidden.
            v = getViewCard(position, v, true);
        } else if (holder.getItemViewType() == ITEM_TOPICS) {
        }
    }

    /**
     * Builds a view for each row kind. Ads come from AdUtil, article kinds inflate the compact or
     * card layout, and night mode gives the image a dark background. The topics kind builds an
     * SPTopicsView and loads it for the current category right away.
     */
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=null;
        if(viewType == AD_CARD)
            view=AdUtil.getNativeAdCardView(contextRef.get());
        else if(viewType == AD_COMPACT)
            view=AdUtil.getNativeAdCompactView(contextRef.get());
        else if(viewType == ITEM_COMPACT) {
            view= inflater.inflate(R.layout.custom_row_news_item_compact, null, false);
            ImageView logoView = view.findViewById(R.id.imageview_logo);
            if(SettingsUtil.isNightMode(contextRef.get()))
                logoView.setBackgroundResource(R.color.colorNightModePrimary);
        }else if(viewType == ITEM_CARD) {
            view= inflater.inflate(R.layout.custom_row_news_item_card, null, false);
            ImageView logoView = view.findViewById(R.id.imageview_logo);
            if(SettingsUtil.isNightMode(contextRef.get()))
                logoView.setBackgroundResource(R.color.colorNightModePrimary);
        }else if(viewType == ITEM_TITLE) {
            // Title rows share the card layout; getViewCard hides the poster for them at bind
            // time.
            view= inflater.inflate(R.layout.custom_row_news_item_card, null, false);
            ImageView logoView = view.findViewById(R.id.imageview_logo);
            if(SettingsUtil.isNightMode(contextRef.get()))
                logoView.setBackgroundResource(R.color.colorNightModePrimary);
        }else if(viewType == ITEM_TOPICS) {
            // The topics view needs the context as an Activity and is loaded once here, never in
            // onBindViewHolder.
            SPTopicsView topicsView=new SPTopicsView(contextRef.get());
            topicsView.loadData((Activity)contextRef.get(),categoryRef.get());
            view=topicsView;
        }
        // Every view gets full-width, wrap-height params in the holder, since inflating with a
        // null parent leaves none.
        return new MyViewHolder(view);
    }

    /**
     * Keeps the row view in mItemView, which onBindViewHolder passes to getViewCard.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {
        public View mItemView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mItemView=itemView;
            // Rows inflated without a parent have no layout params, so full width and content
            // height are set here for every kind.
            mItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
