package com.alrara.qier.wechatpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alrara.qier.Config;
import com.alrara.qier.MainActivity;
import com.alrara.qier.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WechatPayHandlerTest {

    @Test
    public void payGoesThroughWeChatAndAnswersThePageWhenItReturns() {
        MainActivity page = Pages.launch();
        String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        Pages.bridge(page).wechatPay(url, "paid");
        // Runs the work queued on the main looper, so the pay view exists before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        WebView payView = WechatPayHandler.handler.payView;
        assertEquals(url, shadowOf(payView).getLastLoadedUrl());
        assertEquals(Config.WEB_INITIAL_URL, shadowOf(page.webView).getLastLoadedUrl());

        // The pay page redirecting to WeChat's scheme is what starts WeChat.
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=wx1");
        ShadowActivity.IntentForResult weChat = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(2, weChat.requestCode);
        assertEquals(Intent.ACTION_VIEW, weChat.intent.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", weChat.intent.getDataString());

        // The result carries no data, and the callback is called with no argument.
        shadowOf(page).receiveResult(weChat.intent, Activity.RESULT_OK, null);
        assertEquals("javascript:paid()", shadowOf(page.webView).getLastEvaluatedJavascript());
    }
}
