/*
 * Plain holder for one comment: id, author, author picture, time stamp and text, all kept as
 * strings.
 */
package com.valneren.bibleapp.model;

public class Comment {
    private String id;
    private String author;
    private String authorPicture;
    private String timeStamp;
    private String text;

    /**
     * Leaves every field null, for code that fills it in through the setters.
     */
    public Comment() {
    }

    /**
     * Takes the arguments in field order: id, author, picture, time stamp, text.
     */
    public Comment(String id, String author, String authorPicture, String timeStamp, String text) {
        this.id = id;
        this.author = author;
        this.authorPicture = authorPicture;
        this.timeStamp = timeStamp;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorPicture(String authorPicture) {
        this.authorPicture = authorPicture;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
