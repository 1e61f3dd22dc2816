/*
 * Process-wide singleton that holds shared services. These are a lazily created PreferenceManager,
 * a lazily created Volley RequestQueue and a static SQLiteDatabase handle. onCreate publishes the
 * instance, sets the database directory and file path, and erases the database once per
 * DatabaseHelper.DB_VERSION using a preference flag. It also installs a default Calligraphy font.
 * openDatabase records the version of the file already on disk in dbOldVersion. restoreDatabase
 * then compares the open database's version with it, which means openDatabase must run first.
 */
package com.valneren.bibleapp.application;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valneren.bibleapp.constants.Constants;
import com.valneren.bibleapp.db.DatabaseHelper;
import com.valneren.bibleapp.utils.PreferenceManager;
import com.valneren.malayalees.en.R;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {
    public static final String MY_AD_IT_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    /**
     * Shared static handle. It is null until a method here opens it, and null again after
     * closeDatabase.
     */
    public static SQLiteDatabase sqLiteDatabase = null;
    private static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in onCreate; getInstance returns null before that runs.
     */
    private static MyApplication mInstance;
    private String dbPath;
    private RequestQueue mRequestQueue;
    private PreferenceManager pref;
    /**
     * Remains 0 until openDatabase runs, so any opened version above 0 counts as newer.
     */
    private int dbOldVersion = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Stores the directory on DatabaseHelper's static field with a trailing separator, so the
        // file name can be appended next. This must happen before any DatabaseHelper is used.
        DatabaseHelper.DB_PATH = getDatabasePath(Constants.DATABASE_NAME).getParent() + File.separator;
        dbPath = DatabaseHelper.DB_PATH + Constants.DATABASE_NAME;


        // The flag is keyed by version, so raising DatabaseHelper.DB_VERSION triggers exactly one
        // erase on the next launch.
        if (!getPreferenceManager().isDatabaseErasedForVersion(DatabaseHelper.DB_VERSION)) {
            // Erase the database once for each database version
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            db.DeleteDB();
            db.close();

            getPreferenceManager().setDatabaseErasedForVersion(true, DatabaseHelper.DB_VERSION);

        }

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Rachana.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Created on first use and reused afterwards. onCreate calls it, so the same instance is
     * shared from startup on.
     */
    public PreferenceManager getPreferenceManager() {
        if (pref == null) {
            pref = new PreferenceManager(this);
        }
        return pref;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries some tag that
        // cancelPendingRequests can target.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing when no request was ever queued, because the queue is created lazily.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void openDatabase(Context context) {

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        File database = new File(dbPath);

        // For an existing file, the version is read through a separate connection and closed
        // before DatabaseHelper opens it. Without a file, the version comes from the handle
        // DatabaseHelper just opened.
        if (database.exists()) {

            // Read the version of the existing database file
            SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
            dbOldVersion = oldDatabase.getVersion();

            oldDatabase.close();
            db.close();
            //Open the database
            sqLiteDatabase = db.openDataBase();

        } else {
            sqLiteDatabase = db.openDataBase();
            dbOldVersion = sqLiteDatabase.getVersion();
        }
    }

    public void closeDatabase() {
        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
        sqLiteDatabase = null;
    }

    public void restoreDatabase() {

        DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        if(isRestoreRequired()) {
            // The open connection's file is about to be replaced.
            closeDatabase();
            try {

                // An exception from the restore is caught and ignored, and the database is
                // reopened below either way.
                db.restoreDatabase();
            } catch (Exception e) {
            }

        }
        sqLiteDatabase = db.openDataBase();
    }


    /**
     * Static variant that only reopens the shared handle through a helper built on the given
     * context. It does no version check or restore and leaves dbOldVersion untouched.
     */
    public static void restoreDatabase(Context context) {

        DatabaseHelper db = new DatabaseHelper(context);
        sqLiteDatabase = db.openDataBase();
    }


    /**
     * Requires sqLiteDatabase to be open. For example, an open version of 6 against a recorded 5
     * returns true, while equal versions return false.
     */
    public boolean isRestoreRequired() {
        if (sqLiteDatabase.getVersion() > dbOldVersion)
            return true;
        else
            return false;
    }

}
