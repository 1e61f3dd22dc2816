package com.valneren.bibleapp.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A memory cache of decoded bitmaps and a disk cache of downloaded files, one file per URL, in
 * the folder that ImageCacheParams names.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Volatile so a close() on one thread is seen by pool threads asking for files.
     */
    private volatile File mDiskCacheDir;

    public ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in kilobytes to match memCacheSize, at least 1 so tiny bitmaps still
                // count; 100x100 ARGB_8888 is 40000 bytes, or 39.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // The result is not checked; an uncreatable folder shows up later when writing files.
        params.diskCacheDir.mkdirs();
        mDiskCacheDir = params.diskCacheDir;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /**
     * The file that holds (or will hold) the URL's data, or null once the cache is closed.
     */
    public File getDiskCacheFile(String url) {
        // Read once into a local so a close() between the check and the use can't turn it null.
        File dir = mDiskCacheDir;
        return dir == null ? null : new File(dir, hashKey(url));
    }

    public void close() {
        mDiskCacheDir = null;
    }

    private static String hashKey(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // Hex of the MD5 digest; BigInteger drops leading zeros, so names can be under 32
            // characters.
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // This fallback can give two URLs the same file.
            return String.valueOf(url.hashCode());
        }
    }

    public static class ImageCacheParams {
        private final File diskCacheDir;
        // In kilobytes, like the LruCache's sizeOf.
        private int memCacheSize = 4 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
        }

        /**
         * Sizes the memory cache as a fraction of the VM's maximum memory.
         */
        public void setMemCacheSizePercent(float percent) {
            // 0.25 of a 64 MB maximum gives 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
