/*
 * Feeds a ListView with a mixed list of articles and ad-marker strings, drawing each row as a
 * native ad, a large card or a compact row. Incoming articles are first grouped by channel, then
 * setAds rebuilds the list with ad markers at fixed positions, and getItemViewType makes the first
 * article of each channel run a card and the rest compact. Binding any row within five of the end
 * asks the listener for older articles, which come back through addOldArticles. Taps open images,
 * comments, sharing or a publisher's feed, and comment counts arrive in commentsCounts from a
 * callback and are read while binding cards.
 */
package com.melbevio.akhbar360.adapter.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.adapter.BaseMelbeVioAdapter;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.ShareUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsAdapter extends BaseMelbeVioAdapter {

    /**
     * View-type ids returned by getItemViewType; ListView needs them to lie in
     * 0..getViewTypeCount()-1, so all three fit a count of 3. AD is also the string value stored
     * in items as the ad marker.
     */
    public static final int AD = 0;
    public static final int ITEM_COMPACT = 1;
    public static final int ITEM_CARD = 2;
    /**
     * Comment counts keyed by article IdStr, written by NewsAdapterCommentsCallback and read only
     * when a card is bound; a missing key shows the no-comments icon.
     */
    HashMap<String,Integer> commentsCounts = new HashMap<>();
    /**
     * Soft reference, so once the context is cleared every contextRef.get() returns null and the
     * try blocks in the click handlers catch the resulting exceptions.
     */
    SoftReference<Context> contextRef;
    ArrayList<Object> items;
    LayoutInflater inflater;
    /**
     * Held softly as well; each call goes through get(), and a cleared listener makes taps raise a
     * NullPointerException that the surrounding try catches, so the tap does nothing.
     */
    SoftReference<NewsAdapterListener> listenerRef;
    public interface NewsAdapterListener{
        void viewImage(Article article);
        void openBrowser(Article article);
        void loadArticlesBefore(Article article);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad markers are stored as the string "0", so parsing it yields AD without a separate type
        // table.
        Object object = getItem(position);
        if(object instanceof String){
            return Integer.parseInt((String) object);
        }

        // Looks back one row, or two when the row just above is an ad marker. setAds only puts a
        // marker straight after an article, so position-2 is then an article.
        Object object1 = position -2 >=0 ? getItem(position-2):null;
        Object object2 = position -1 >=0 ? getItem(position-1):null;
        Article article = null;

        if(object2 != null && object2 instanceof Article) {
            article = (Article) object2;
        }else if(object1 != null && object1 instanceof Article){
            article = (Article) object1;
        }
        Article currentArticle = (Article) getItem(position);
        // A card starts each channel run. Example: channels A,A,ad,A,B give card, compact, ad,
        // compact, card, because the ad is skipped when comparing.
        if (position == 0 || (article!=null && currentArticle.ChannelId != article.ChannelId)){
            return ITEM_CARD;
        }
        return ITEM_COMPACT;
    }

    @NonNull
    private View.OnClickListener getOnClickAtPublisherLogo(Article article) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Channel channel = new Channel();
                    channel.Id = article.ChannelId;
                    channel.ImageUrl = article.PublisherImgUrl;
                    channel.Name = article.PublisherName;
                    IntentUtil.openNewsfeed(contextRef.get(),channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @NonNull
    private View getViewCard(int position, View convertView) {
        View view;
        if(convertView == null){
            view = inflater.inflate(R.layout.custom_row_news_item_card,null,false);
        }else{
            view = convertView;
        }
        Article article = (Article) getItem(position);
        RelativeLayout relativeLayout = view.findViewById(R.id.relativelayout_news_photo);
        ImageView imageViewLogo = view.findViewById(R.id.imageview_logo);
        ImageView imageViewVideoIcon = view.findViewById(R.id.imageview_play_icon);
        ImageButton imageButtonDetectImgTxt = view.findViewById(R.id.imagebutton_view_image);
        ImageButton imageButtonShare = view.findViewById(R.id.imagebutton_share);
        ImageButton imageButtonComment = view.findViewById(R.id.imagebutton_comments);
        TextView textViewCommentCount = view.findViewById(R.id.textview_comments_count);

        imageButtonDetectImgTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listenerRef.get().viewImage(article);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if(imageButtonComment != null) {
            imageButtonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        IntentUtil.openComments(contextRef.get(), article);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        TextView textViewTitle = view.findViewById(R.id.textview_title);
        TextView textViewSummary = view.findViewById(R.id.textview_summary);
        ProgressBar progressBar = view.findViewById(R.id.progressbar_text);
        ImageView imageViewPublisherLogo = view.findViewById(R.id.imageview_pub_logo);
        imageViewPublisherLogo.setOnClickListener(getOnClickAtPublisherLogo(article));

        TextView textViewPubName = view.findViewById(R.id.textview_pub_name);
        TextView textViewDateTime = view.findViewById(R.id.textview_datetime);

        if(imageButtonShare != null) {
            imageButtonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ShareUtil.share((Activity) contextRef.get(),article);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Poster and video URLs shorter than five characters count as absent, as null does, and
        // their image area is hidden.
        if(article.PosterUrl != null && article.PosterUrl.length() >= 5) {
            relativeLayout.setVisibility(View.VISIBLE);
            Picasso.with(contextRef.get()).load(article.PosterUrl).placeholder(R.drawable.photo_placeholder).into(imageViewLogo);
        }else{
            relativeLayout.setVisibility(View.GONE);
        }
        if(article.VideoUrl != null && article.VideoUrl.length() >= 5) {
            imageViewVideoIcon.setVisibility(View.VISIBLE);
        }else{
            imageViewVideoIcon.setVisibility(View.INVISIBLE);
        }

        textViewTitle.setText(article.Title);

        // Article text wins over the summary; when both are null the summary view is hidden
        // instead of keeping text from a recycled row.
        int visibility = View.GONE;
        if(article.Text != null){
            textViewSummary.setText(article.Text);
            visibility = View.VISIBLE;
        }
        else if(article.Summary != null){
            textViewSummary.setText(article.Summary);
            visibility = View.VISIBLE;
        }
        textViewSummary.setVisibility(visibility);
        progressBar.setVisibility(article.isLoading() ? View.VISIBLE:View.GONE);

        Picasso.with(contextRef.get()).load(article.PublisherImgUrl).into(imageViewPublisherLogo);
        textViewPubName.setText(article.PublisherName);
        textViewDateTime.setText(article.getDateTime());

        //try to load extra articles if position close to last position
        if (listenerRef != null && listenerRef.get() != null && position >= this.items.size() - 5) {
            try {
                // This runs on every bind within the last five positions, so the listener can get
                // repeated requests for the same article. When the last item is an ad marker, the
                // one before it is always an article, because setAds adds a marker only right
                // after one.
                Object object = this.items.get(this.items.size() - 1);
                if (!(object instanceof Article)) {
                    object = this.items.get(this.items.size() - 2);
                }
                listenerRef.get().loadArticlesBefore((Article) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(textViewCommentCount != null) {
            Integer Comments = null;
            // Only positive counts show the badge; zero and unknown both show the plain icon.
            if (commentsCounts.get(article.IdStr) != null && (Comments = commentsCounts.get(article.IdStr)) != null && Comments > 0) {
                textViewCommentCount.setVisibility(View.VISIBLE);
                textViewCommentCount.setText(Comments+"");
                textViewCommentCount.setBackgroundResource(R.drawable.comments_background);
                imageButtonComment.setImageResource(R.drawable.ic_comments_found);
            } else {
                textViewCommentCount.setVisibility(View.GONE);
                imageButtonComment.setImageResource(R.drawable.ic_comments);
            }

            //Share and comment controls are always hidden in the end
            imageButtonShare.setVisibility(View.GONE);
            imageButtonComment.setVisibility(View.GONE);
            textViewCommentCount.setVisibility(View.GONE);
        }

        return view;
    }

    @NonNull
    private View getViewCompact(int position,View convertView) {
        // Like the card path, this relies on ListView returning only compact-type views here.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.custom_row_news_item_compact,null,false);
        }
        Article article = (Article) getItem(position);
        ImageView imageViewLogo = convertView.findViewById(R.id.imageview_logo);
        TextView textViewTitle = convertView.findViewById(R.id.textview_title);
        ImageView imageViewPublisherLogo = convertView.findViewById(R.id.imageview_pub_logo);
        TextView textViewPubName = convertView.findViewById(R.id.textview_pub_name);
        TextView textViewDateTime = convertView.findViewById(R.id.textview_datetime);

        textViewTitle.setText(article.Title);

        Picasso.with(contextRef.get()).load(article.PublisherImgUrl).into(imageViewPublisherLogo);
        textViewPubName.setText(article.PublisherName);
        textViewDateTime.setText(article.getDateTime());


        imageViewPublisherLogo.setOnClickListener(getOnClickAtPublisherLogo(article));

        if(article.PosterUrl != null && article.PosterUrl.length() >= 5) {
            imageViewLogo.setVisibility(View.VISIBLE);
            Picasso.with(contextRef.get()).load(article.PosterUrl).placeholder(R.drawable.photo_placeholder).into(imageViewLogo);
        }else{
            imageViewLogo.setVisibility(View.GONE);
        }
        imageViewLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    listenerRef.get().viewImage(article);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        //try to load extra articles if position close to last position
        if (listenerRef != null && listenerRef.get() != null && position >= this.items.size() - 5) {
            try {
                Object object = this.items.get(this.items.size() - 1);
                if (!(object instanceof Article)) {
                    object = this.items.get(this.items.size() - 2);
                }
                listenerRef.get().loadArticlesBefore((Article) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    public NewsAdapter(Context context, List<Article> articles,NewsAdapterListener listener, ListView listView,Channel channel){
        // prepareNativeAds runs before the items exist, and setAds must come after sorting because
        // it walks this.items to build the final list.
        prepareNativeAds(context);
        contextRef = new SoftReference<>(context);
        this.items = new ArrayList<>(getSortedArticles(articles));
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listenerRef = new SoftReference<>(listener);
        setAds();

        loadSubArticlesCommentsCount(articles);
    }
    private void loadCommentsCount(List<Article> articles) {
    }

    private void loadSubArticlesCommentsCount(final List<Article> articles) {
    }

    /**
     * Rebuilds items from articles only, dropping old ad markers, and puts a marker after the 2nd
     * article and then after every 20 more rows. Trace: size hits 2, marker at index 2, next
     * target 22; size hits 22, marker at index 22, next 42. So markers always sit at positions 2,
     * 22, 42 and so on.
     */
    private void setAds() {
        ArrayList<Object> items =  new ArrayList<>();
        int i = 2;
        for (Object item : this.items) {
            if(item instanceof Article){
                items.add(item);
            }
            if(items.size() == i){
                items.add(AD+"");
                i += 20;
            }
        }
        this.items = items;
        // Also runs from the constructor, so the list is refreshed as soon as it is built.
        notifyDataSetChanged();
    }

    public void addNewArticles(List<Article>articles){
        // New articles go to the top as one group per channel, and setAds then recomputes the ad
        // positions for the whole list.
        this.items.addAll(0,getSortedArticles(articles));
        setAds();

        loadSubArticlesCommentsCount(articles);
    }

    public void addOldArticles(List<Article>articles){
        // Older articles are added to the end, normally in answer to loadArticlesBefore.
        this.items.addAll(getSortedArticles(articles));
        setAds();

        loadSubArticlesCommentsCount(articles);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever articles are prepended.
        return position;
    }

    /**
     * Groups articles by channel in the order each channel first appears, keeping the original
     * order within a channel and keeping duplicates. Example: channels A,B,A,C become A,A,B,C.
     */
    public ArrayList<Article> getSortedArticles(List<Article> articles){
        ArrayList<Article>sortedArticles = new ArrayList<>();
        ArrayList<Integer>channelIds = new ArrayList<>();
        for (Article article:articles) {
            if(!channelIds.contains(article.ChannelId)){
                channelIds.add(article.ChannelId);
            }
        }
        for (Integer id:channelIds){
            for (Article article : articles) {
                if(article.ChannelId == id){
                    sortedArticles.add(article);
                }
            }
        }
        return sortedArticles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad rows are drawn by the base class's getViewAd; other rows go to the card or compact
        // binder by type.
        if(getItemViewType(position) == AD){
            return getViewAd(contextRef.get(),convertView);
        }
        if(getItemViewType(position) == ITEM_CARD){
            return getViewCard(position,convertView);
        }
        return getViewCompact(position,convertView);
    }

}
