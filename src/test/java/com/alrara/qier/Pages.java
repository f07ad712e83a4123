/*
 * Test helpers that drive the app the way the launcher and the web page would. Call launch first,
 * then pass its page to bridge to make calls, then to callbackArgument to read what the bridge
 * answered.
 */
package com.alrara.qier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONException;
import org.json.JSONTokener;
import org.robolectric.Robolectric;

/** Starts the app's first page as the launcher would, and reaches its bridge as the web page does. */
public class Pages {

    public static MainActivity launch() {
        // backStack is static, so pages left from an earlier test would otherwise still be in it
        // when this one starts.
        BaseActivity.backStack.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static WebViewBridge bridge(MainActivity page) {
        return (WebViewBridge) shadowOf(page.webView).getJavascriptInterface("qier");
    }

    /** The value the bridge last handed to the page's callback, read back as the page's JavaScript would. */
    public static String callbackArgument(MainActivity page, String callback) throws JSONException {
        String js = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:" + callback + "(\"") && js.endsWith("\")"));
        // The text between "callback(" and the final ")" is a JSON string literal, which nextValue
        // unquotes; javascript:picked("[1]") gives [1].
        return (String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.length() - 1)).nextValue();
    }
}
