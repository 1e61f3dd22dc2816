/*
 * Holds a user's account fields and a logged-in flag, and offers a static check that an email
 * matches the pattern in Constants.regEx.
 */
package com.valneren.bibleapp.model;

import com.valneren.bibleapp.constants.Constants;

import java.util.regex.Pattern;

public class User {
    /**
     * Compiled once when the class loads, so each isEmailValid call reuses it.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(Constants.regEx);

    private String uid;
    private String name;
    private String email;
    private String picture;
    private String password;
    private String status;
    /**
     * False until setLoggedIn is called.
     */
    private boolean loggedIn;

    public User() {
    }

    /**
     * Sets only the four given fields; uid and status stay null and loggedIn stays false.
     */
    public User(String name, String email, String picture, String password) {
        this.name = name;
        this.email = email;
        this.picture = picture;
        this.password = password;
    }

    public static boolean isEmailValid(String email) {
        // Returns false for null without using the pattern; matches needs the whole string to fit
        // the pattern, not just a part of it.
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
