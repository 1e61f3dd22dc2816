package com.valneren.bibleapp.service;

import android.view.View;
import android.widget.TextView;

import com.valneren.bibleapp.AppTestRunner;
import com.valneren.bibleapp.Host;
import com.valneren.bibleapp.access.QuoteAccess;
import com.valneren.bibleapp.activity.MainActivity;
import com.valneren.bibleapp.application.MyApplication;
import com.valneren.bibleapp.fragment.QuoteFragment;
import com.valneren.bibleapp.model.Quote;
import com.valneren.malayalees.en.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class DownloadQuoteTest {

    @Test
    public void fillsTheQuotesTableThatQuoteFragmentLists() throws Exception {
        List<String[]> server = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/quotes.tsv"))) {
            if (line.split("\t").length >= 3) server.add(line.split("\t"));
        }
        MyApplication.sqLiteDatabase = null;
        Robolectric.buildService(DownloadQuote.class).create().startCommand(0, 1);
        Host.waitUntil("quotes stored", () -> quotes().size() == server.size());
        // a second download updates the rows it already has instead of adding them again
        MyApplication.sqLiteDatabase.execSQL("UPDATE quotes SET quote = ? WHERE _id = ?", new Object[]{"old", 1});
        Robolectric.buildService(DownloadQuote.class).create().startCommand(0, 2);
        Host.waitUntil("quote 1 updated", () -> !"old".equals(quotes().get(0).getQuote()));
        List<Quote> rows = quotes();
        assertEquals(server.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(Integer.parseInt(server.get(i)[0].trim()), rows.get(i).getId());
            assertEquals(server.get(i)[1], rows.get(i).getQuote());
            assertEquals(server.get(i)[2], rows.get(i).getQuoteVerse());
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuoteFragment page = Host.listPage(main, QuoteFragment.class);
        assertEquals(server.size(), page.getListAdapter().getCount());
        View row = Host.row(page, 1);
        assertEquals(server.get(1)[1], ((TextView) row.findViewById(R.id.quote_text)).getText().toString());
        assertEquals(server.get(1)[2], ((TextView) row.findViewById(R.id.quote_verse)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static List<Quote> quotes() {
        return MyApplication.sqLiteDatabase == null ? new ArrayList<>() : (List<Quote>) new QuoteAccess().selectAll("_id");
    }
}
