/*
 * Loads one news entry from the local database by the id in the intent and fills in its date,
 * title and content. The web view is shown only when the entry has a URL, and the entry's own
 * flags set JavaScript and link handling.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.model.MNews;
import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news entry, given by its id under "LIST_ITEM_ID": date, title and content, and its web page
 * when it has one, with JavaScript and links as the entry allows.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_news)));
        }

        MNews news = DBHelper.getInstance(this).getNewsById(getIntent().getLongExtra("LIST_ITEM_ID", -1L));
        // The date and time use German day/month/year order with a 24-hour clock and two spaces
        // between them. The time shown is the entry's last-modified timestamp.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy  HH:mm", Locale.GERMANY);
        ((TextView) findViewById(R.id.news_date)).setText(df.format(new Date(news.getEntityHeader().getTimestampLastModified())));
        ((TextView) findViewById(R.id.news_title)).setText(news.getTitle());
        ((TextView) findViewById(R.id.news_content)).setText(news.getContent());

        // A null URL and an empty URL both leave the web view hidden.
        if (news.getUrl() != null && !news.getUrl().isEmpty()) {
            WebView webView = (WebView) findViewById(R.id.news_web);
            webView.setVisibility(View.VISIBLE);
            // JavaScript is turned on per entry, not for every page.
            webView.getSettings().setJavaScriptEnabled(news.isWithJs());
            // Copied into a final local so the anonymous client can read it.
            final boolean withLinks = news.isWithLinks();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Without links the page stays where it is; with links they open in place.
                    return !withLinks;
                }
            });
            webView.loadUrl(news.getUrl());
        }
    }
}
