/*
 * Hosts one page of the web app in a WebView. onCreate turns on JavaScript and DOM storage,
 * attaches this page's bridge and loads the page named in the intent; onNewIntent reloads the page
 * for a newer intent. loadPage turns the JSON params extra into a URL against
 * Config.WEB_INITIAL_URL, and falls back to that URL. Activity results are passed on to the
 * bridge. DelayRunnable removes the splash later without keeping the activity alive.
 */
package com.alrara.qier;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.net.URI;

/**
 * One page of the web app. The page reaches the app through the bridge registered as "qier".
 */
public class MainActivity extends BaseActivity {

    private static final String EXTRA_PARAMS = "params";

    public WebView webView;
    /**
     * Each page has its own bridge, and its host is set before any page content can run.
     */
    private final WebViewBridge bridge = new WebViewBridge();

    /**
     * An intent for the page named by params' "url" (JSON), resolved against Config.WEB_INITIAL_URL.
     */
    public static Intent createIntent(Context context, String params) {
        return new Intent(context, MainActivity.class).putExtra(EXTRA_PARAMS, params);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());

        // Set before addJavascriptInterface and loadPage, so no script on the page can call the
        // bridge before the bridge knows its activity.
        bridge.host = this;
        webView.addJavascriptInterface(bridge, "qier");
        loadPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one, not the intent
        // the activity was created with.
        setIntent(intent);
        loadPage(intent);
    }

    private void loadPage(Intent intent) {
        String url = Config.WEB_INITIAL_URL;
        String params = intent.getStringExtra(EXTRA_PARAMS);
        if (params != null) {
            try {
                // optString gives an empty string when "url" is absent, which keeps the initial
                // URL; params that are not JSON keep it too.
                String path = new JSONObject(params).optString("url");
                if (!path.isEmpty()) {
                    // An absolute path keeps the initial URL's scheme and host and replaces its
                    // path, so {"url":"/web/orders"} loads /web/orders on that host. A relative
                    // path resolves against the initial URL's directory.
                    url = URI.create(Config.WEB_INITIAL_URL).resolve(path).toString();
                }
            } catch (JSONException e) {
                // not a page to open: stay on the initial one
            }
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the bridge can finish work that left this page to wait for another
        // activity's result.
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the splash screen away once the first page has had time to load.
     */
    public static class DelayRunnable implements Runnable {
        /**
         * Held weakly so a pending run does not keep a closed activity in memory; if the activity
         * is gone or finishing, the splash is left alone.
         */
        private final WeakReference<BaseActivity> activity;
        private final SplashFragment splashFragment;

        public DelayRunnable(BaseActivity activity, SplashFragment splashFragment) {
            this.activity = new WeakReference<>(activity);
            this.splashFragment = splashFragment;
        }

        @Override
        public void run() {
            BaseActivity activity = this.activity.get();
            if (activity != null && !activity.isFinishing()) {
                // commitAllowingStateLoss is used because the delay may end after the activity's
                // state was saved, where commit would throw.
                activity.getFragmentManager().beginTransaction().remove(splashFragment).commitAllowingStateLoss();
            }
        }
    }
}
