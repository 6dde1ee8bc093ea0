/*
 * Drives the article screen in Robolectric. openArticle asks IntentUtil to open an article, starts
 * the ContainerActivity that results and waits until the loading view is hidden and the title
 * shows. Tests begin from a finished onboarding and the home screen, then check media, topics and
 * related rows, the error view, the feed row's popup menu, the image pager with its permission
 * step, both video players and the share, browser and comments actions. Each action's result is
 * read from the intent it starts, taken from the application's started-activity queue.
 */
package com.melbevio.akhbar360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melbevio.akhbar360.activity.ContainerActivity;
import com.melbevio.akhbar360.activity.HomeActivity;
import com.melbevio.akhbar360.activity.YoutubeActivity;
import com.melbevio.akhbar360.fragment.common.CommentsFragment;
import com.melbevio.akhbar360.fragment.news.ArticleFragment;
import com.melbevio.akhbar360.model.news.Article;
import com.melbevio.akhbar360.service.news.ArticleService;
import com.melbevio.akhbar360.service.news.ArticlesService;
import com.melbevio.akhbar360.service.news.CategoryService;
import com.melbevio.akhbar360.util.IntentUtil;
import com.melbevio.akhbar360.util.PermissionUtil;
import com.melbevio.akhbar360.util.ShareUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5, 6, 14, 15 and 16: the article screen, the row menu, images, videos, sharing and links.
 */
public class ArticleTest extends NewsAppTestBase {

    /**
     * Several tests rely on this article having six images, one topic and related articles.
     */
    private static final String MEDIA_ARTICLE = "اجتماع في بيروت حول الانتخابات رقم 22";

    private ContainerActivity openArticle(Activity from, Article article) {
        IntentUtil.openArticle(from, article);
        ContainerActivity activity = startNextActivity(ContainerActivity.class);
        // Both checks are needed: the title must be on screen as well as the loading view gone
        // before the test reads the article.
        waitUntil("the article's details", () -> !activity.findViewById(R.id.customview_loading).isShown()
                && visibleTexts(activity).contains(article.Title));
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity takes the intent off the queue, so successive calls see
        // successive starts; the assert fails the test when nothing was started.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    @Test
    public void articleShowsItsDetailsMediaTopicsAndRelatedArticlesAndGoesIntoHistory() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        Article article = fetchArticle(MEDIA_ARTICLE);
        ContainerActivity activity = openArticle(home, article);

        LinearLayout media = activity.findViewById(R.id.linearlayout_extra_medias);
        // Six children are the five first media plus the continue button.
        waitUntil("the first five media and the continue button", () -> media.getChildCount() == 6);
        // Rendered again, as a resume does, the screen shows the first batch again.
        ((ArticleFragment) activity.getSupportFragmentManager().getFragments().get(0)).renderData();
        // Rendering again must leave the first batch at six children, not add to it.
        assertEquals(6, media.getChildCount());
        // Clicking the sixth child, the continue button, makes seven children.
        media.getChildAt(5).performClick();
        assertEquals(7, media.getChildCount());

        LinearLayout topics = activity.findViewById(R.id.linearlayout_topics);
        assertEquals(1, topics.getChildCount());
        assertEquals("الانتخابات", visibleTexts(topics).get(0));

        LinearLayout related = activity.findViewById(R.id.linearlayout_read_more);
        waitUntil("related articles", () -> related.getChildCount() == 5);
        // The related list must leave out the open article itself.
        assertFalse(visibleTexts(related).contains(MEDIA_ARTICLE));
        assertTrue(visibleTexts(activity).contains("نص الخبر كاملاً: " + MEDIA_ARTICLE + "."));

        // The history entry is waited for because it is not written at once.
        waitUntil("the history entry", () -> ArticleService.getInstance().isHistoryArticle(article));
    }

    @Test
    public void unknownArticleShowsTheErrorView() {
        finishOnboardingFollowing(1);
        Article article = fetchArticle(MEDIA_ARTICLE);
        // An id the service does not know makes the article load fail, so the screen shows its
        // retry button.
        article.IdStr = "999999";
        HomeActivity home = startHome();
        IntentUtil.openArticle(home, article);
        ContainerActivity activity = startNextActivity(ContainerActivity.class);
        waitUntil("the error view", () -> activity.findViewById(R.id.button_error_retry).isShown());
    }

    @Test
    public void rowMenuActsOnTheArticleAndLongPressTogglesReadLater() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        RecyclerView list = findShown(home.getWindow().getDecorView(), R.id.recyclerview_news);
        View row = list.getChildAt(0);
        // The article at adapter position 0 is taken as the one behind the first child row.
        Article article = (Article) ((com.melbevio.akhbar360.adapter.recyclerview.NewsfeedAdapter) list.getAdapter()).getItem(0);

        row.findViewById(R.id.imageview_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();

        // Each item is chosen through the menu's click listener, without showing the popup.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_read_later));
        waitUntil("the read later entry", () -> ArticlesService.getInstance().isReadLaterArticle(article));

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_add_to_fav_channels));
        assertTrue(CategoryService.getInstance().isFavChannel(article.getChannel()));
        assertEquals(app.getString(R.string.fav_message_ch_is_added_successfully), ShadowToast.getTextOfLatestToast());

        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_open_article));
        // Each nextStarted call takes the intent started by the item just chosen, so the items
        // must be checked in this order.
        assertEquals(article, nextStarted(home).getParcelableExtra(ContainerActivity.ARTICLE));
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_open_channel));
        assertEquals(article.ChannelId, ((com.melbevio.akhbar360.model.news.Channel) nextStarted(home).getParcelableExtra(ContainerActivity.CHANNEL)).Id);
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_open_in_browser));
        assertEquals(Uri.parse(article.Url), nextStarted(home).getData());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_share));
        // The share item starts a chooser, and the actual share intent sits in its EXTRA_INTENT.
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(ShareUtil.getArticleSharingUrl(article)));
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_view_image));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.menuitem_unfollow));
        // After unfollow the channel's status must be 0.
        assertEquals(0, article.getChannel().status);

        // A long press on the row removes the read later entry added through the menu above.
        row.performLongClick();
        waitUntil("the read later entry to go", () -> !ArticlesService.getInstance().isReadLaterArticle(article));
    }

    @Test
    public void articleImagesShowInAPagerAndShareAfterThePermission() {
        finishOnboardingFollowing(1);
        ContainerActivity activity = openArticle(startHome(), fetchArticle(MEDIA_ARTICLE));
        waitUntil("the media", () -> ((LinearLayout) activity.findViewById(R.id.linearlayout_extra_medias)).getChildCount() > 0);

        activity.findViewById(R.id.imageview_logo).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        ViewPager pager = viewer.findViewById(R.id.viewpager_images);
        // The pager holds six pages, one per image.
        assertEquals(6, pager.getAdapter().getCount());

        viewer.findViewById(R.id.imagebutton_share).performClick();
        // The share first asks for the storage permission, which shows up as a started permission
        // request intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(activity).getAction());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made and the result delivered by the test itself before the share can go
        // on.
        activity.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE_WRITE_EXTERNAL_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The image share is waited for because it starts only after the permission result is
        // handled.
        waitUntil("the image share", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // A content scheme shows the image is passed as a content Uri and not as a file path.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void videosPlayInTheVideoScreenOrTheYoutubePlayer() {
        finishOnboardingFollowing(2);
        HomeActivity home = startHome();
        ContainerActivity article = openArticle(home, fetchArticle("ملخص مباريات الدوري"));
        article.findViewById(R.id.imageview_logo).performClick();
        // An mp4 video plays in a VideoView inside another ContainerActivity.
        ContainerActivity player = startNextActivity(ContainerActivity.class);
        VideoView video = player.findViewById(R.id.videoview);
        assertEquals("http://media.news-service.example/videos/highlights.mp4", shadowOf(video).getVideoURIString());

        ContainerActivity youtubeArticle = openArticle(home, fetchArticle("الهلال يفوز في الدوري"));
        youtubeArticle.findViewById(R.id.imageview_logo).performClick();
        // A YouTube video instead opens YoutubeActivity, whose first content child is a WebView
        // loading the embed address for the video id.
        YoutubeActivity youtube = startNextActivity(YoutubeActivity.class);
        WebView embedded = (WebView) ((ViewGroup) youtube.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/Zx1Yw2Xv3Ut", shadowOf(embedded).getLastLoadedUrl());
    }

    @Test
    public void articleIsSharedAndOpensInTheBrowserAndItsComments() {
        finishOnboardingFollowing(1);
        HomeActivity home = startHome();
        Article article = fetchArticle(MEDIA_ARTICLE);
        ContainerActivity activity = openArticle(home, article);

        activity.findViewById(R.id.imagebutton_share).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(ShareUtil.getArticleSharingText(article), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.button_open_in_briwser).performClick();
        assertEquals(Uri.parse(article.Url), nextStarted(activity).getData());

        activity.findViewById(R.id.imagebutton_comments).performClick();
        Uri comments = nextStarted(activity).getData();
        // The comments intent carries the article id and title as query parameters.
        assertEquals(article.IdStr, comments.getQueryParameter("id"));
        assertEquals(article.Title, comments.getQueryParameter("title"));

        // The comments screen loads its page in its own WebView and opens no browser.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CommentsFragment().setIdentifier(article.IdStr)).commitNow();
        assertEquals("http://api.news-portal.example/pages/comments.html?id=" + article.IdStr,
                shadowOf((WebView) host.findViewById(R.id.webview_comments)).getLastLoadedUrl());
        // Null proves the fragment started no activity, so no browser opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
