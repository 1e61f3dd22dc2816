/*
 * Plain holder for a post row, filled in through setters; PostFragment reads author, body, created
 * and count to draw each list row.
 */
package com.valneren.bibleapp.model;

public class Post {
    private String id;
    private String body;
    private String author;
    private String authorPicture;
    /**
     * Stays 0 until set, and that 0 is what PostFragment shows for a post whose count was never
     * filled in.
     */
    private int count;
    /**
     * Kept as text, which PostFragment shows as it is.
     */
    private String created;
    /**
     * Keeps the underscore name, and its accessors getUser_id and setUser_id follow it.
     */
    private String user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorPicture() {
        return authorPicture;
    }

    public void setAuthorPicture(String authorPicture) {
        this.authorPicture = authorPicture;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
