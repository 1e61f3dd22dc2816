/*
 * Helpers for picture files. A per-app singleton names an images folder in the cache dir, and
 * static methods decode files sampled down, rotate bitmaps through a Matrix, and turn a content
 * URI into a file path through MediaStore's _data column. sampleSize is shared with ImageFetcher's
 * decode.
 */
package com.valneren.bibleapp.imageutils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ImageUtility {

    private static final String TAG = "ImageUtility";
    /**
     * Subfolder name under the app's cache dir.
     */
    private static final String CACHE_FOLDER = "images";
    /**
     * Longest side, in pixels, that decodeBitmapFromFile samples toward.
     */
    private static final int MAX_DECODE_SIZE = 1024;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ImageUtility sInstance;
    private final Context mContext;

    private ImageUtility(Context context) {
        // Holds the application context, not the caller's, so the singleton does not keep an
        // activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageUtility(context);
        }
        return sInstance;
    }

    /**
     * A folder under the app's cache dir, created if needed.
     */
    public File getCacheDir() {
        File dir = new File(mContext.getCacheDir(), CACHE_FOLDER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Decodes the file sampled down so its longest side is about MAX_DECODE_SIZE; null if it
     * can't be decoded.
     */
    public static Bitmap decodeBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the file is not an image, the first pass leaves outWidth and outHeight at -1,
        // sampleSize returns 1, and the second decodeFile returns null.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_DECODE_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest power of two that keeps the longest side at or above maxSize.
     */
    static int sampleSize(int width, int height, int maxSize) {
        int sampleSize = 1;
        while (Math.max(width, height) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap; filter true smooths the rotated pixels.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Resolves a document uri ("image:42") through MediaStore's _data column; a file:// uri gives
     * its own path.
     */
    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // getDocumentId works only on a document URI. The part after the colon is the MediaStore
        // row id, so "image:42" gives "42"; an id with no colon is kept whole, since indexOf then
        // returns -1.
        String documentId = DocumentsContract.getDocumentId(uri);
        String id = documentId.substring(documentId.indexOf(':') + 1);
        return queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?", new String[]{id});
    }

    /**
     * Queries the URI itself for _data, and falls back to the URI's own path if that gives
     * nothing.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        String path = queryDataColumn(context, uri, null, null);
        return path != null ? path : uri.getPath();
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "No _data for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
