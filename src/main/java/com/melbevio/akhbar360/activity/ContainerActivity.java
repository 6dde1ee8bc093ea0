/*
 * Hosts a single screen fragment, chosen by an integer type carried in the launching intent.
 * replace reads that type, builds the matching fragment from the intent's parcelable and string
 * extras, and swaps it into framelayout_content. Back presses, menu inflation and menu item
 * handling all go to the current fragment. When the write-storage permission is granted, an image
 * share is started.
 */
package com.melbevio.akhbar360.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.fragment.BaseFragment;
import com.melbevio.akhbar360.fragment.news.ArticleFragment;
import com.melbevio.akhbar360.fragment.news.NewsfeedFragment;
import com.melbevio.akhbar360.fragment.settings.NotificationsFragment;
import com.melbevio.akhbar360.fragment.sources.RecommendedChannelsFragment;
import com.melbevio.akhbar360.fragment.sources.SourcesFragment;
import com.melbevio.akhbar360.fragment.video.VideoViewFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.model.news.Category;
import com.melbevio.akhbar360.model.news.Channel;
import com.melbevio.akhbar360.model.news.Topic;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.util.PermissionUtil;
import com.melbevio.akhbar360.util.ShareUtil;

public class ContainerActivity extends AppCompatActivity {

    /**
     * Type codes passed through the FRAGMENT_TYPE extra; a value outside 1 to 7 matches no case in
     * replace.
     */
    public static final int FRAGMENT_NEWSFEED = 1;

    public static final int FRAGMENT_ARTICLE = 2;

    public static final int FRAGMENT_SOURCES = 3;

    public static final int FRAGMENT_RECOMMENDED_SOURCES = 4;

    public static final int FRAGMENT_VIDEO_PLAYER = 5;

    public static final int FRAGMENT_SEARCH_ARTICLES = 6;

    public static final int FRAGMENT_BREAKING_NEWS = 7;

    /**
     * Intent extra keys read by replace to configure the chosen fragment.
     */
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";

    public static final String CATEGORY = "CATEGORY";

    public static final String CHANNEL = "CHANNEL";

    public static final String TOPIC = "TOPIC";

    public static final String VIDEO_URL = "VIDEO_URL";

    public static final String ARTICLE = "ARTICLE";

    /**
     * Equal to the system search key, so the query of a system ACTION_SEARCH intent is found under
     * this name.
     */
    public static final String SEARCH_QUERY = SearchManager.QUERY;

    /**
     * The fragment currently shown; replace sets it and the back and menu handlers delegate to it.
     */
    private BaseFragment mFragmentBase;

    private Category mCategory;

    private Channel mChannel;

    private Topic mTopic;

    private String mVideoUrl;

    private Article mArticle;

    private String mQuery;

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled back itself; only otherwise does the activity
        // finish as usual.
        if (!mFragmentBase.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setExitTransition(new Explode());
            }
            setContentView(R.layout.activity_container_coordinator);
            // Passing -1 makes replace take the fragment type from the FRAGMENT_TYPE extra, or
            // force the search fragment for a search intent.
            replace(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater mi = getMenuInflater();
            if (mFragmentBase != null) {
                // Each fragment supplies its own menu resource; with no fragment set the menu
                // stays empty but is still shown.
                mi.inflate(mFragmentBase.getMenuResourceId(), menu);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true; //Returning false won't show the menu
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Refresh asks the fragment to retry and then hides the refresh item, consuming the
            // event.
            if (item.getItemId() == R.id.action_refresh) {
                if (mFragmentBase != null) {
                    mFragmentBase.retryAgain();
                }
                item.setVisible(false);
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any other item is left to the current fragment to handle.
        return mFragmentBase.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checking grantResults.length guards against the empty arrays sent when a permission
        // request is cancelled; sharing then runs only if the first permission was granted.
        if (requestCode == PermissionUtil.REQUEST_CODE_WRITE_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                ShareUtil.shareImage(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A fragmentType of zero or less means the type is read from the FRAGMENT_TYPE extra. An
     * ACTION_SEARCH intent always forces the search fragment, whatever type was given.
     */
    public void replace(int fragmentType) {

        if (fragmentType <= 0) {
            fragmentType = getIntent().getIntExtra(FRAGMENT_TYPE, 0);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            fragmentType = ContainerActivity.FRAGMENT_SEARCH_ARTICLES;
        }

        switch (fragmentType) {
            case FRAGMENT_NEWSFEED: {

                // Only when exactly one fragment is attached is it removed first; with zero or
                // several attached, nothing is removed here.
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }

                // Each of channel, category and topic is passed on only if its extra is present,
                // so a newsfeed can be filtered by any combination of them.
                mFragmentBase = new NewsfeedFragment();


                mChannel = getIntent().getParcelableExtra(ContainerActivity.CHANNEL);
                mCategory = getIntent().getParcelableExtra(ContainerActivity.CATEGORY);
                mTopic = getIntent().getParcelableExtra(ContainerActivity.TOPIC);

                if (mChannel != null) {
                    mFragmentBase.setChannel(mChannel);
                }

                if (mCategory != null) {
                    mFragmentBase.setCategory(mCategory);
                }

                if (mTopic != null) {
                    mFragmentBase.setTopic(mTopic);
                }
                break;
            }
            case FRAGMENT_ARTICLE: {
                //check if the fragment already loaded
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    // The cast expects the single attached fragment to be an ArticleFragment.
                    ArticleFragment articleFragment = (ArticleFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(articleFragment).commit();
                }

                mArticle = getIntent().getParcelableExtra(ContainerActivity.ARTICLE);
                mCategory = getIntent().getParcelableExtra(ContainerActivity.CATEGORY);
                // Without a CATEGORY extra, the category is looked up from the article's channel,
                // so the ARTICLE extra must be present here.
                if (mCategory == null) {
                    mCategory = CategoryService.getInstance().getCategoryOfChannel(mArticle.getChannel());
                }
                mFragmentBase = new ArticleFragment()
                        .setArticle(mArticle)
                        .setCategory(mCategory);
                break;
            }
            case FRAGMENT_SOURCES: {
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }

                mFragmentBase = new SourcesFragment();
                break;
            }
            case FRAGMENT_RECOMMENDED_SOURCES: {
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }

                mFragmentBase = new RecommendedChannelsFragment();
                break;
            }
            case FRAGMENT_VIDEO_PLAYER: {
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }
                mVideoUrl = getIntent().getStringExtra(ContainerActivity.VIDEO_URL);

                // The video address comes only from the VIDEO_URL extra.
                mFragmentBase = new VideoViewFragment().setVideoUrl(mVideoUrl);
                break;
            }
            case FRAGMENT_SEARCH_ARTICLES: {
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }

                // The query is read under the system search key, so the search box and internal
                // launches share one path.
                mQuery = getIntent().getStringExtra(SearchManager.QUERY);

                mFragmentBase = new NewsfeedFragment()
                        .setDisplayToolbar(true)
                        .setQuery(mQuery);
                break;
            }
            case FRAGMENT_BREAKING_NEWS: {
                if (getSupportFragmentManager().getFragments().size() == 1) {
                    mFragmentBase = (BaseFragment) getSupportFragmentManager().getFragments().get(0);
                    getSupportFragmentManager().beginTransaction().remove(mFragmentBase).commit();
                }
                // The breaking-news type is served by the notifications fragment.
                mFragmentBase = new NotificationsFragment();
                break;
            }
        }
        // Whichever case ran, the chosen fragment replaces the content container; when no case
        // matched, the fragment already held in mFragmentBase is used.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_content, mFragmentBase).commit();
    }
}
