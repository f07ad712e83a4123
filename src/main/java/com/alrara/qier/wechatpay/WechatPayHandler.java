package com.alrara.qier.wechatpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrara.qier.Config;

import java.util.Collections;

/**
 * Pays through WeChat's H5 pay page, opened in a WebView of its own so the app's page stays. The
 * page's weixin:// link goes to the WeChat app, whose result (request code 2) ends the payment.
 */
public class WechatPayHandler {

    public static WechatPayHandler handler;

    public static final int REQUEST_CODE_PAY = 2;

    public interface PayResult {
        void onFinish();
    }

    private PayResult payResult;
    WebView payView;

    /**
     * The webView's context must be an Activity, because both the pay view and the WeChat start
     * use it.
     */
    public void pay(final String url, final WebView webView, PayResult result) {
        payResult = result;
        // called on the bridge's thread: the WebViews are used on their own
        webView.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = (Activity) webView.getContext();
                payView = new WebView(activity);
                payView.getSettings().setJavaScriptEnabled(true);
                payView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String link) {
                        if (link.startsWith("weixin://")) {
                            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), REQUEST_CODE_PAY);
                            return true;
                        }
                        return false;
                    }
                });
                // WeChat serves the pay page only to the merchant's own domain
                payView.loadUrl(url, Collections.singletonMap("Referer", Config.APIHost));
            }
        });
    }

    public void handleResult() {
        PayResult result = payResult;
        // Cleared before the call so a repeated result cannot answer twice; with no payment
        // pending, it only tidies up the view.
        payResult = null;
        if (payView != null) {
            payView.destroy();
            payView = null;
        }
        if (result != null) {
            result.onFinish();
        }
    }
}
