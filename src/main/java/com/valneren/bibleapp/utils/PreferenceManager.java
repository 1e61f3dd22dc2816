/*
 * Keeps settings in one private SharedPreferences file, written asynchronously with apply. Each
 * user field has its own key, and getUser rebuilds a User only when a uid is stored. The logged-in
 * flag is kept apart from the user fields, so signing out and deleting the user are separate
 * steps.
 */
package com.valneren.bibleapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneren.bibleapp.model.User;

/**
 * The app's stored settings: the database-erased flag of each database version and the signed-in
 * user.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "bible_app";
    /**
     * The version number is appended to this prefix, so version 3 reads key database_erased_3 and
     * each version keeps its own flag.
     */
    private static final String KEY_DB_ERASED = "database_erased_";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_UID = "user_uid";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_EMAIL = "user_email";
    private static final String KEY_PICTURE = "user_picture";
    private static final String KEY_STATUS = "user_status";

    private final SharedPreferences pref;

    public PreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDatabaseErasedForVersion(int version) {
        // Defaults to false, so a version never recorded counts as not erased.
        return pref.getBoolean(KEY_DB_ERASED + version, false);
    }

    public void setDatabaseErasedForVersion(boolean erased, int version) {
        pref.edit().putBoolean(KEY_DB_ERASED + version, erased).apply();
    }

    public void storeUser(User user) {
        // All fields go in one edit so they are applied together; putString with a null value
        // removes that key instead.
        pref.edit()
                .putString(KEY_UID, user.getUid())
                .putString(KEY_NAME, user.getName())
                .putString(KEY_EMAIL, user.getEmail())
                .putString(KEY_PICTURE, user.getPicture())
                .putString(KEY_STATUS, user.getStatus())
                .putBoolean(KEY_LOGGED_IN, user.isLoggedIn())
                .apply();
    }

    /**
     * The stored user, or null when none is stored.
     */
    public User getUser() {
        // The uid alone decides whether a stored user exists; the other fields may still be null.
        if (pref.getString(KEY_UID, null) == null) {
            return null;
        }
        // The fourth constructor argument is always null, so the rebuilt user carries nothing for
        // it.
        User user = new User(pref.getString(KEY_NAME, null), pref.getString(KEY_EMAIL, null),
                pref.getString(KEY_PICTURE, null), null);
        user.setUid(pref.getString(KEY_UID, null));
        user.setStatus(pref.getString(KEY_STATUS, null));
        user.setLoggedIn(isLoggedIn());
        return user;
    }

    /**
     * Leaves the logged-in flag as it was; setSignOut clears that flag.
     */
    public void deleteUser() {
        pref.edit().remove(KEY_UID).remove(KEY_NAME).remove(KEY_EMAIL).remove(KEY_PICTURE)
                .remove(KEY_STATUS).apply();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setSignOut() {
        pref.edit().putBoolean(KEY_LOGGED_IN, false).apply();
    }
}
