/*
 * Loads pictures by URL for ImageViews. loadImage records the URL asked for each view and either
 * shows a bitmap from memory at once or starts a BitmapWorkerTask. The task reads the disk cache
 * or downloads, decodes the bytes scaled toward mImageSize, stores the bitmap in memory and posts
 * it back on the main thread. addImageCache must run before loadImage, fetch or closeCache.
 * mRequests and mExitTasksEarly are read when a task finishes, so a view shows only its latest URL
 * and nothing is set while tasks are told to exit early.
 */
package com.valneren.bibleapp.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from their URL off the main thread through the disk cache, scales them to
 * imageSize, keeps them in the memory cache and sets them on an ImageView.
 */
public class ImageFetcher {

    private static final String TAG = "ImageFetcher";

    /**
     * Target longest side, in pixels, passed to ImageUtility.sampleSize when decoding.
     */
    private final int mImageSize;
    /**
     * Null until addImageCache runs; every load goes through it.
     */
    private ImageCache mImageCache;
    /**
     * Checked only in onPostExecute: downloads still finish and fill the caches, but no bitmap is
     * set on a view while this is true.
     */
    private boolean mExitTasksEarly;
    // The URL each view was last asked to show, so a slower earlier load doesn't overwrite it.
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    /**
     * Only the image size is kept.
     */
    public ImageFetcher(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * The fragment manager is taken for the callers' signature; the cache lives as long as this
     * fetcher.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = new ImageCache(cacheParams);
    }

    public void loadImage(String url, ImageView imageView) {
        if (url == null || url.isEmpty()) {
            return;
        }
        // Recorded before any load starts, so an older task for this view finds a different URL
        // here and drops its result.
        mRequests.put(imageView, url);
        Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // The view keeps its current image until the task's result arrives on the main thread.
            new BitmapWorkerTask(url, imageView).execute();
        }
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
    }

    /**
     * Each entry is written and closed as one file when it is downloaded, so nothing is pending.
     */
    public void flushCache() {
    }

    public void closeCache() {
        mImageCache.close();
    }

    /**
     * Returns the raw bytes for url, taken from the disk cache file if one exists; otherwise they
     * are downloaded with 15-second connect and read timeouts and written to the cache. After
     * closeCache the file is null, so each call downloads and nothing is written.
     */
    private byte[] fetch(String url) throws IOException {
        File file = mImageCache.getDiskCacheFile(url);
        if (file != null && file.exists()) {
            return readAll(new FileInputStream(file));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        byte[] data;
        try {
            // Any HTTP error or timeout throws IOException up to doInBackground, which logs it and
            // returns null.
            data = readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        if (file != null) {
            // Bytes go to a .tmp file first and are renamed only after the stream closes, so the
            // exists check above sees a file under its final name only after its write is done.
            File temp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            temp.renameTo(file);
        }
        return data;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes in two passes: with inJustDecodeBounds the first only fills outWidth and outHeight,
     * and the second decodes with the sample size these give. For a 2000x1500 picture and
     * mImageSize 500 the sample size is 4, giving 500x375.
     */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = ImageUtility.sampleSize(options.outWidth, options.outHeight, mImageSize);
        options.inJustDecodeBounds = false;
        // Returns null when the bytes are not an image, which the task handles like a failed load.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
        private final String mUrl;
        private final ImageView mImageView;

        private BitmapWorkerTask(String url, ImageView imageView) {
            mUrl = url;
            mImageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Bitmap bitmap = decode(fetch(mUrl));
                if (bitmap != null) {
                    // Cached even if the view has moved on, so a later request for this URL is
                    // served from memory.
                    mImageCache.addBitmapToMemCache(mUrl, bitmap);
                }
                return bitmap;
            } catch (IOException e) {
                Log.e(TAG, "Error loading " + mUrl, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is set only if the load worked, tasks are not told to exit early, and
            // this URL is still the last one asked for this view.
            if (bitmap != null && !mExitTasksEarly && mUrl.equals(mRequests.get(mImageView))) {
                mImageView.setImageBitmap(bitmap);
            }
        }
    }
}
