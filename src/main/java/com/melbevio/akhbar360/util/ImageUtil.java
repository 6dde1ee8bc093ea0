/*
 * Loads remote images into ImageViews through Picasso, shows a list of images in a full-screen
 * pager dialog, and writes a bitmap to the cache so it can be shared by a content Uri. Both public
 * load methods go through the private load, which adds the placeholder. The viewer's pages use the
 * large load, and its share button passes the current page's entries to ShareUtil.shareImage.
 * captions, urls and sharingUrls are read by the same position, and urls alone sets the page
 * count.
 */
package com.melbevio.akhbar360.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melbevio.akhbar360.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ImageUtil {
    /**
     * Side in pixels of the square box that small images are scaled into; centerInside keeps the
     * aspect ratio, so a 400x200 image comes out 128x64.
     */
    private static final int SMALL_IMAGE_SIZE = 128;

    /**
     * A null or blank URL loads nothing and leaves the placeholder in the view.
     */
    private static RequestCreator load(Context context, String url) {
        return Picasso.with(context)
                .load(url != null && url.trim().length() > 0 ? url : null)
                .placeholder(R.drawable.photo_placeholder);
    }

    public static void picassoLoadLargeImage(Context context, String url, ImageView imageView) {
        // An exception thrown while building or starting the request is only printed; the view
        // keeps what it showed and the caller is not told.
        try {
            load(context, url).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void picassoLoadSmallImage(Context context, String url, ImageView imageView) {
        try {
            // Picasso needs a target size before centerInside, so resize must come first in this
            // chain.
            load(context, url).resize(SMALL_IMAGE_SIZE, SMALL_IMAGE_SIZE).centerInside().into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the images full screen in a pager that starts at index (the first image when index is
     * -1), with the caption of the current image and a button that shares it.
     */
    public static void showImage(final Activity activity, final ArrayList<String> captions, final ArrayList<String> urls,
                                 final ArrayList<String> sharingUrls, int index) {
        // This theme makes the dialog cover the whole screen with no title bar.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Inflated without a parent because setContentView below attaches it to the dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_image_viewer, null, false);
        final ViewPager pager = view.findViewById(R.id.viewpager_images);
        final TextView captionView = view.findViewById(R.id.textview_caption);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The count follows urls only, so captions and sharingUrls need at least as many
                // entries, or selecting or sharing a later page throws.
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is the ImageView itself, so the match is by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // The pager builds pages on demand and removes distant ones through destroyItem,
                // so an image is loaded again when its page is rebuilt.
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                picassoLoadLargeImage(activity, urls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the caption in step as the user swipes; the starting page's caption is set
                // directly below.
                captionView.setText(captions.get(position));
            }
        });
        // Any negative index, such as -1, opens the first image; index 3 opens the fourth.
        pager.setCurrentItem(Math.max(index, 0));
        // Reads the position back from the pager, so the caption matches the page actually shown.
        captionView.setText(captions.get(pager.getCurrentItem()));

        view.findViewById(R.id.imagebutton_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so sharing follows any swipes made since the
                // dialog opened.
                int position = pager.getCurrentItem();
                ShareUtil.shareImage(activity, captions.get(position), urls.get(position), sharingUrls.get(position));
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Saves the bitmap as a PNG in the app's cache and returns a content Uri that other apps may
     * read through the app's FileProvider. Null when saving fails.
     */
    public static Uri getLocalBitmapUri(Activity activity, Bitmap bitmap) {
        try {
            // FileProvider.getUriForFile throws when the file lies outside the paths set for that
            // authority; the catch turns that into null.
            File folder = new File(activity.getCacheDir(), "images");
            folder.mkdirs();
            // The timestamp gives each save its own file name; files are not deleted here.
            File file = new File(folder, "share_image_" + System.currentTimeMillis() + ".png");
            // The stream is closed before the Uri is built, so the PNG is fully written when
            // another app reads it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
