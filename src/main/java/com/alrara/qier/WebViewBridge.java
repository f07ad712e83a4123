/*
 * Exposes native actions to a web page's JavaScript through @JavascriptInterface methods, acting
 * on the hosting MainActivity. Each method takes a params string and the name of a JavaScript
 * function to call back. Navigation and push binding act on host at once. Login, scanning, payment
 * and contact selection hand off to SDK handlers or activities and answer later through observers
 * or through onActivityResult, which the host must call with its own results. All answers go
 * through callback(), which builds a javascript: URL and evaluates it in host.webView.
 */
package com.alrara.qier;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.alrara.qier.module.contact.ContactsActivity;
import com.alrara.qier.module.contact.SelectContact;
import com.alrara.qier.push.PushHandler;
import com.alrara.qier.qq.QQAPIHandler;
import com.alrara.qier.wechatpay.WechatPayHandler;
import com.alrara.qier.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewBridge {

    /**
     * Set from outside; every bridge method dereferences it, so it must be assigned before the
     * page can call in.
     */
    MainActivity host;

    /**
     * Created and registered on the first wechat call, then reused.
     */
    private IWXAPI WXAPI;
    final int REQUEST_CODE_SELECT_CONTACTS = 101;
    /**
     * Only one contact selection can be pending; a new call overwrites the callback name of the
     * earlier one.
     */
    private String selectContactsCallback;

    @JavascriptInterface
    public void selectContacts(String data, final String callback) {
        selectContactsCallback = callback;

        Intent intent = new Intent(host, ContactsActivity.class);
        host.startActivityForResult(intent, REQUEST_CODE_SELECT_CONTACTS);
    }

    @JavascriptInterface
    public void wechat(String params, final String callback) {
        if (WXAPI == null) {
            WXAPI = WXAPIFactory.createWXAPI(host, Constant.WX_APP_ID, true);
            WXAPI.registerApp(Constant.WX_APP_ID);
        }
        if (!WXAPI.isWXAppInstalled()) {
            Toast.makeText(host, "请先安装微信客户端", Toast.LENGTH_LONG).show();
        } else {
            // Static observer on WXEntryActivity; each login call replaces any earlier observer,
            // and the response string is passed to the page unchanged.
            WXEntryActivity.observer = new WXEntryActivity.WXLoginObserver() {
                @Override
                public void onFinish(String resp) {
                    callback(callback, resp);
                }
            };
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "qier_wx_login";
            WXAPI.sendReq(req);
        }
    }

    @JavascriptInterface
    public void QQLogin(String params, final String callback) {
        QQAPIHandler.handler.asyncAuth(host, new QQAPIHandler.AuthResult() {
            @Override
            public void onFinish(String unionId, JSONObject userInfo) {
                Map<String, Object> map = new HashMap<>();
                // Re-parses the org.json object into a Gson element so callback's Gson
                // serialization writes it as nested JSON; a null userInfo stays null.
                map.put("qq_user", userInfo == null ? null : JsonParser.parseString(userInfo.toString()));
                map.put("qq_unionid", unionId);
                callback(callback, map);
            }
        });
    }

    @JavascriptInterface
    public void push(String params, final String callback) {
        host.push(MainActivity.createIntent(host, params));
    }

    @JavascriptInterface
    public void goBack(String params, final String callback) {
        host.pop();
    }

    @JavascriptInterface
    public void replace(String params, final String callback) {
        Intent intent = MainActivity.createIntent(host, params);
        // setFlags replaces any flags createIntent set. With SINGLE_TOP, if a MainActivity is at
        // the top of the task, Android delivers the intent to its onNewIntent instead of stacking
        // a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        host.push(intent);
    }

    @JavascriptInterface
    public void reLaunch(String params, final String callback) {
        // With only one live activity, replacing in place is enough. Otherwise CLEAR_TASK with
        // NEW_TASK starts a fresh task, and BaseActivity.onCreate sees CLEAR_TASK and empties
        // backStack.
        if (MainActivity.backStack.size() == 1) {
            replace(params, callback);
        } else {
            Intent intent = MainActivity.createIntent(host, params);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            host.push(intent);
        }
    }

    @JavascriptInterface
    public void scanQRCode(String params, final String callback) {
        ScanActivity.startScan(host, new ScanActivity.ScanResultObserver() {
            @Override
            public void onFinish(String qrCode) {
                callback(callback, qrCode);
            }
        });
    }

    @JavascriptInterface
    public void bindUserId(String params, final String callback) {
        Gson gson = new Gson();
        // params must be a JSON object; only its "userId" entry is read, as a string.
        HashMap<String, String> jsonObject = gson.fromJson(params, HashMap.class);
        String userId = jsonObject.get("userId");
        PushHandler.handler.bindUserId(userId);
    }

    @JavascriptInterface
    public void unbindUserId(String params, final String callback) {
        PushHandler.handler.unbindUserId();
    }

    @JavascriptInterface
    public void wechatPay(String url, final String callback) {
        WechatPayHandler.handler.pay(url, host.webView, new WechatPayHandler.PayResult() {
            @Override
            public void onFinish() {
                callback(callback, null);
            }
        });
    }

    /**
     * Not an Activity override: the host activity must forward its own results here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: QQ login request code
        if (requestCode == 11101) {
            QQAPIHandler.handler.handleResultData(data);
        } else if (requestCode == WechatPayHandler.REQUEST_CODE_PAY) {
            WechatPayHandler.handler.handleResult();
        } else if (requestCode == REQUEST_CODE_SELECT_CONTACTS && resultCode == Activity.RESULT_OK) {
            ArrayList<SelectContact> contacts = data.getParcelableArrayListExtra("contacts");
            ArrayList<Map<String, String>> mobiles = new ArrayList<>();
            for (SelectContact contact : contacts) {
                Map<String, String> map = new HashMap<>();
                map.put("name", contact.getContact().getName());
                map.put("mobile", contact.getPhoneNumber());
                mobiles.add(map);
            }
            callback(selectContactsCallback, mobiles);
        }
    }

    /**
     * Strings are passed as they are, and other objects become Gson JSON; either way the text is
     * quoted, so the page receives a string. For example, a list holding one map of name A and
     * mobile 1 gives cb("[{\"name\":\"A\",\"mobile\":\"1\"}]"). With a null callback name nothing
     * runs, and null params give cb().
     */
    private void callback(String callback, Object params) {
        if (callback != null) {
            String paramsStr = null;
            if (params instanceof String) {
                paramsStr = (String)params;
            } else if (params != null) {
                Gson gson = new Gson();
                paramsStr = gson.toJson(params);
            }
            String js;
            if (paramsStr != null) {
                // quote as a JS string literal so the argument cannot break out of it
                js = "javascript:" + callback + "(" + JSONObject.quote(paramsStr) + ")";
            } else {
                js = "javascript:" + callback + "()";
            }
            // Passes a null ValueCallback, so the value returned by the page function is
            // discarded.
            host.webView.evaluateJavascript(js, null);
        }
    }

}
