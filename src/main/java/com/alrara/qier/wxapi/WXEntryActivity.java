/*
 * WeChat starts this activity with its message. onCreate and onNewIntent hand the intent to the
 * WeChat API, which calls onReq or onResp. Only an auth response is passed on, as JSON to the
 * static observer, which is then cleared. The activity finishes in every case.
 */
package com.alrara.qier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alrara.qier.Constant;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with its answer; a login's auth response goes to the observer as JSON.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static because WeChat, not the app, starts this activity; whoever starts a login must set it
     * first.
     */
    public static WXLoginObserver observer;

    public interface WXLoginObserver {
        void onFinish(String resp);
    }

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A false result means the intent held no WeChat message, so there is nothing to wait for.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response, or an auth answer with no observer, closes without answering.
        if (resp instanceof SendAuth.Resp && observer != null) {
            WXLoginObserver loginObserver = observer;
            observer = null;
            // Gson writes the response's fields by name, so the JSON carries code and state, which
            // BridgeTest checks.
            loginObserver.onFinish(new Gson().toJson(resp));
        }
        finish();
    }
}
