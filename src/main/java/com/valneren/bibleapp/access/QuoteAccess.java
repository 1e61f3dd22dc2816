/*
 * Maps rows of the quotes table to Quote objects and back by overriding the AbstractDb hooks for
 * table name, primary key and columns. loadColumns reads id, text and verse from a cursor into a
 * list. buildColumns writes only the text and verse.
 */
package com.valneren.bibleapp.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.valneren.bibleapp.db.AbstractDb;
import com.valneren.bibleapp.model.Quote;

import java.util.ArrayList;

public class QuoteAccess extends AbstractDb {
    private static final String KEY_QUOTE_ID = "_id";
    private static final String KEY_QUOTE = "quote";
    private static final String KEY_QUOTES_VERSE = "quote_verse";
    private static final String TABLE_NAME = "quotes";


    @Override
    protected String getPrimaryKey() {
        // Quotes are keyed by the integer _id column.
        return KEY_QUOTE_ID;
    }

    @Override
    protected String[] getColumns() {
        return new String[]{
                KEY_QUOTE_ID,
                KEY_QUOTE,
                KEY_QUOTES_VERSE
        };
    }

    @Override
    protected String getTablename() {
        return TABLE_NAME;
    }

    @Override
    protected Object loadColumns(Cursor crs) {
        // A null cursor or one with no rows yields an empty list.
        ArrayList<Quote> quotes = new ArrayList<>();
        if(crs != null && crs.getCount() > 0){
            crs.moveToFirst();
            do{
                Quote quote = new Quote();
                // The id is read as an int from _id.
                quote.setId(crs.getInt(crs.getColumnIndex(KEY_QUOTE_ID)));
                quote.setQuote(crs.getString(crs.getColumnIndex(KEY_QUOTE)));
                quote.setQuoteVerse(crs.getString(crs.getColumnIndex(KEY_QUOTES_VERSE)));
                quotes.add(quote);
            }while(crs.moveToNext());
        }
        return quotes;
    }

    @Override
    protected ContentValues buildColumns(Object object) {
        Quote qut = (Quote)object;
        ContentValues qutCv = new ContentValues();
        // The id is not put, so writes carry only the quote text and its verse.
        qutCv.put(KEY_QUOTE,qut.getQuote());
        qutCv.put(KEY_QUOTES_VERSE,qut.getQuoteVerse());
        return  qutCv;
    }
}
