/*
 * Plain holder for one quote row: a numeric id, the quote text and its verse reference, which
 * QuoteFragment shows.
 */
package com.valneren.bibleapp.model;

public class Quote {
    private int id;
    private String quote;
    private String quoteVerse;

    /**
     * Leaves id at 0 and both strings null until they are set.
     */
    public Quote() {
    }

    public Quote(int id, String quote, String quoteVerse) {
        this.id = id;
        this.quote = quote;
        this.quoteVerse = quoteVerse;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuote() {
        return quote;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuoteVerse() {
        return quoteVerse;
    }

    public void setQuoteVerse(String quoteVerse) {
        this.quoteVerse = quoteVerse;
    }
}
