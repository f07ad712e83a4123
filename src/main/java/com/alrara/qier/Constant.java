/*
 * Identifiers for third-party SDKs; WebViewBridge passes WX_APP_ID when it creates and registers
 * the WeChat API.
 */
package com.alrara.qier;

public class Constant {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String MI_APP_ID = "YOUR_MI_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_APP_KEY";

}
