/*
 * Shows a web page inside the app. launch packs a title and a URL into the intent, and onCreate
 * puts the title on the toolbar and loads the URL into a WebView. The up arrow simply finishes the
 * screen.
 */
package com.valneren.bibleapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valneren.malayalees.en.R;

/**
 * Shows a web page inside the app under the given title.
 */
public class ExternalLinkActivity extends AppCompatActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    /**
     * Builds the intent with the two extras this activity reads in onCreate; a null title or URL
     * is passed on as it is.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, ExternalLinkActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_link);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links followed on the page stay in this screen.
        webView.setWebViewClient(new WebViewClient());
        // Loading starts only after the client is set, so links on the first page are already
        // handled inside this WebView.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to whatever screen started this one, the same as back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
