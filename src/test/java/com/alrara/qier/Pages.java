package com.alrara.qier;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;

/** Starts the app's first page as the launcher would, and reaches its bridge as the web page does. */
public class Pages {

    public static MainActivity launch() {
        BaseActivity.backStack.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static WebViewBridge bridge(MainActivity page) {
        return (WebViewBridge) shadowOf(page.webView).getJavascriptInterface("qier");
    }

    public static String lastCallback(MainActivity page) {
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }
}
