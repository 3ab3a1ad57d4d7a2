/*
 * Shows the project's feedback map as a web page inside a WebView, with JavaScript on, under a
 * toolbar that has an Up button.
 */
package eu.ixdanix.gokarlsruhe.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.ixdanix.gokarlsruhe.app.util.DebugSettings;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;

/**
 * The map of all feedbacks, a web page of the project.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(DebugSettings.setDebugTitle(getResources().getString(R.string.title_activity_map)));
        }

        WebView webView = (WebView) findViewById(R.id.map_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // Loads the default map URL constant from SharedPrefs.
        webView.loadUrl(SharedPrefs.SP_APP_MAP_VIEW_URL_DEFAULT_VALUE);
    }
}
