/*
 * Builds share and contact intents for articles, for the app itself and for article images.
 * Article shares use a public link built from the article's IdStr, and share offers every
 * text/plain ACTION_SEND handler as its own labelled entry. Image sharing depends on storage
 * permission. When the permission is missing, the title and urls are kept in static fields so a
 * later shareImage(activity) call can resume after the grant. When it is present, Picasso
 * downloads the image and the share sheet opens from its callback. Because the state is static,
 * only one image share can be pending at a time.
 */
package com.melbevio.akhbar360.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.melbevio.akhbar360.R;
import com.melbevio.akhbar360.model.news.Article;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    /**
     * getArticleSharingUrl replaces the {$id} token with the article's IdStr.
     */
    final static private String URL = "http://share.newsportal.example/a/{$id}";

    /**
     * These hold a pending image share and are set only while storage permission is missing. A
     * null mTitle means nothing is pending.
     */
    public static String mTitle;
    public static String mImageUrl;
    public static String mArticleUrl;
    /**
     * Picasso holds a Target only weakly, so the image download's target is kept here until it
     * answers.
     */
    private static Target mTarget;

    public static void contactUs(Activity activity) {
        try {
            Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "info@newsportal.example", null));
            email.putExtra(Intent.EXTRA_SUBJECT, "أخبار 360 - أندرويد");
            email.putExtra(Intent.EXTRA_TEXT, "");
            // ACTION_SENDTO with a mailto Uri limits the chooser to email handlers.
            activity.startActivity(Intent.createChooser(email, activity.getString(R.string.contact_us)));
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static String getArticleSharingText(Article article) {
        // For example, title "X" and IdStr "42" give "X", a CRLF line break, then the share link
        // with 42 in place of {$id}.
        String shareFormat = "%s\r\n".concat("%s");

        String title   = article.Title;
        String link    = getArticleSharingUrl(article);
        return String.format(shareFormat, title, link);
    }

    public static String getArticleSharingUrl(Article article) {
        // A null IdStr makes String.replace throw NullPointerException.
        return URL.replace("{$id}", article.IdStr);
    }

    public static void share(Activity activity, Article article) {
        String title   = null;
        String message = null;
        // A null article returns without showing anything.
        if (article == null) {
            return;
        }

        title   = article.Title;
        message = getArticleSharingText(article);
        Resources resources = activity.getResources();
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        emailIntent.setType("text/plain");
        final PackageManager pm = activity.getPackageManager();
        // This intent carries no extras. It only serves as the query that finds each activity able
        // to receive a text/plain ACTION_SEND.
        final Intent matches = new Intent(Intent.ACTION_SEND);
        matches.setType("text/plain");
        Intent chooser = Intent.createChooser(emailIntent, resources.getString(R.string.app_name));
        final List<ResolveInfo> infos = pm.queryIntentActivities(matches, 0);
        final List<LabeledIntent> intents = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            ResolveInfo info = infos.get(i);
            String packageName = info.activityInfo.packageName;
            Intent intent = new Intent();
            // Each entry targets one exact activity by component, so the chooser lists it as a
            // separate choice with that app's label and icon.
            intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // Only packages whose name contains android.gm also get the subject. All others get
            // the text alone.
            if (packageName.contains("android.gm")) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon);
            intents.add(labeledIntent);
        }

        // EXTRA_INITIAL_INTENTS adds these entries to the chooser next to the targets it resolves
        // for emailIntent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new LabeledIntent[intents.size()]));
        activity.startActivity(chooser);
    }

    public static void shareApp(Context context) {
        String title = "أخبار 360\u200e";
        String subject = "السلام عليكم...\n\nأتمنى أن ينال تطبيق أخبار 360 إعجابكم\n\nأندرويد\nhttps://bit.ly/2pSxNgX\n\nأيفون\nhttps://apple.co/2tMG3nK";

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, subject);
        intent.setType("text/plain");
        // No chooser is used, so the system resolves ACTION_SEND directly. If no app accepts
        // text/plain, startActivity throws ActivityNotFoundException to the caller.
        context.startActivity(intent);
    }

    /**
     * Resumes the share that the four-argument overload saved when permission was missing, so call
     * it once the grant arrives. With nothing pending it returns at once.
     */
    public static void shareImage(final Activity activity) {
        if (mTitle == null) {
            return;
        }

        // The overload clears the saved values first and stores them again if permission is still
        // missing.
        shareImage(activity, mTitle, mImageUrl, mArticleUrl);
    }

    public static void shareImage(final Activity activity, String title, String imageUrl, String articleUrl) {
        // Reset
        mTitle      = null;
        mImageUrl   = null;
        mArticleUrl = null;

        // A failed check also starts the system permission request.
        if (PermissionUtil.WRITE_EXTERNAL_STORAGE(activity)) {
            Target target = new Target() {
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // If the download fails, the reference is dropped and the user sees nothing.
                    mTarget = null;
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    mTarget = null;
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("application/octet-stream");
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_TITLE, activity.getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + articleUrl);
                        // ImageUtil turns the bitmap into a local Uri that is attached as the
                        // stream. Any exception while building or starting the share shows a short
                        // toast instead.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, ImageUtil.getLocalBitmapUri(activity, bitmap));
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_image)));
                    }
                    catch (Exception exp) {
                        Toast.makeText(activity, R.string.failed_to_share_image, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Set before into() because Picasso can call onBitmapLoaded synchronously for a
            // memory-cached image, and that callback clears the field. Setting it afterwards would
            // leave a stale target behind.
            mTarget = target;
            Picasso.with(activity).load(imageUrl).into(target);
        }
        else {
            // Keep the request until the permission is granted
            mTitle      = title;
            mImageUrl   = imageUrl;
            mArticleUrl = articleUrl;
        }
    }
}
