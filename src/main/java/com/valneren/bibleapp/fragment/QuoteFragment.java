/*
 * Shows the quotes table as a list ordered by the _id column, read again through QuoteAccess at
 * each onResume into a new adapter. Each row shows the quote and its verse.
 */
package com.valneren.bibleapp.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneren.bibleapp.access.QuoteAccess;
import com.valneren.bibleapp.model.Quote;
import com.valneren.malayalees.en.R;

import java.util.List;

/**
 * Lists the quotes table, read again each time the page is shown.
 */
public class QuoteFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Sorts by the literal "_id" column name.
        List<Quote> quotes = (List) new QuoteAccess().selectAll("_id");
        setListAdapter(new ArrayAdapter<Quote>(getActivity(), R.layout.item_quote, R.id.quote_text, quotes) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView inflates item_quote and sets the item's toString into quote_text,
                // which the next line overwrites with the quote itself.
                View view = super.getView(position, convertView, parent);
                Quote quote = getItem(position);
                ((TextView) view.findViewById(R.id.quote_text)).setText(quote.getQuote());
                ((TextView) view.findViewById(R.id.quote_verse)).setText(quote.getQuoteVerse());
                return view;
            }
        });
    }
}
