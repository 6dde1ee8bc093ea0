/*
 * Downloads a bitmap for one ImageView on a background thread. Each result is kept in a static map
 * keyed by URL and shared by every task, so a repeat request reuses it until cleanMemoryCache
 * empties the map. doInBackground fills the map, and onPostExecute then reads the map by the
 * view's tag rather than using the returned bitmap. The caller must therefore set the view's tag
 * to the same URL string it passes to execute.
 */
package com.melbevio.akhbar360.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {
    ImageView imageView;
    String url;
    /**
     * A synchronized map is used because many tasks read and write it from background threads at
     * the same time.
     */
    static Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public ImageLoader(ImageView imageView){
        this.imageView = imageView;
    }

    public static void cleanMemoryCache(){
        memoryCache.clear();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            url = strings[0];
            synchronized (url){
                // On a cache hit no network request is made, and the stored bitmap is returned as
                // is.
                if (memoryCache.containsKey(url)){
                    return memoryCache.get(url);
                }

                InputStream in = new URL(url).openConnection().getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                memoryCache.put(url, bitmap);

                return bitmap;
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, yields null, and nothing is
            // put in the cache for that URL.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The bitmap is looked up by the view's current tag. If the view was rebound to another
        // URL before this task ended, it shows that URL's cached bitmap, or null, instead of this
        // task's result.
        imageView.setImageBitmap(memoryCache.get(imageView.getTag()));
    }
}
