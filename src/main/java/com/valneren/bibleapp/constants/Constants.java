/*
 * Static configuration values: an email-matching pattern, site links, web service endpoints, image
 * upload and download locations, two task codes, the database file name and version, and network
 * type labels.
 */
package com.valneren.bibleapp.constants;

public class Constants {

    /**
     * Matches an email-like token inside word boundaries: a local part, an "@", a domain, then a
     * final part of 2 to 4 letters.
     */
    public static final String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";
    public static final String WEBSITE = "http://site.example/";
    public static final String PRIVACY = "http://site.example/PrivacyPolicy.html";


    /**
     * Every WEB_SERVICE_URL_* endpoint below is this base plus a path, so changing it moves all of
     * them together.
     */
    private static final String WEB_SERVICE_URL = "https://api.example/BibleAppProject/BibleEnglish/index/index.php";
    public static final String WEB_SERVICE_URL_LOGIN_USER = WEB_SERVICE_URL + "/user/login";
    public static final String WEB_SERVICE_URL_REGISTER_USER = WEB_SERVICE_URL + "/user/register";
    /**
     * This one and the other single-item endpoints carry a literal _ID_ segment in their paths.
     */
    public static final String WEB_SERVICE_URL_USER = WEB_SERVICE_URL + "/user/_ID_";
    public static final String WEB_SERVICE_URL_USERS = WEB_SERVICE_URL + "/users";
    public static final String WEB_SERVICE_URL_POST = WEB_SERVICE_URL + "/post/_ID_";
    public static final String WEB_SERVICE_URL_POSTS = WEB_SERVICE_URL + "/posts";
    public static final String WEB_SERVICE_URL_POST_COMMENTS = WEB_SERVICE_URL + "/post/comments/_ID_";
    public static final String WEB_SERVICE_URL_QUOTES = WEB_SERVICE_URL + "/quotes";

    public static final String WEB_SERVICE_URL_CREATE_COMMENT = WEB_SERVICE_URL + "/comment/create";
    public static final String WEB_SERVICE_URL_CREATE_POST = WEB_SERVICE_URL + "/post/create";


    public static final String DOWNLOAD_IMAGE_URL = "http://api.example/BibleAppProject/user_picture/";
    public static final String UPLOAD_URL = "http://api.example/BibleAppProject/BibleEnglish/index/upload_file.php";
    /**
     * Distinct integer codes naming the comment-fetch and comment-post tasks.
     */
    public static final int GET_COMMENTS_TASK = 0;
    public static final int POST_COMMENT_TASK = 1;

    public static final String DATABASE_NAME = "bible.sqlite";
    public static final int DATABASE_NEW_VERSION = 6;


    /**
     * Network type labels kept as plain strings.
     */
    public static final String MOBILE = "MOBILE";
    public static final String WIFI = "WIFI";

}
