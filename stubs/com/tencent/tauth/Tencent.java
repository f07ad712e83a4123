// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry): only what QQAPIHandler calls.
// Login asks QQ's app for a result with request code 11101; QQ's answer is the JSON that app hands back
// under "key_response", and the session kept from it is what the stand-in's UnionInfo and UserInfo read.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // A fresh instance with an empty session is built on every call and the context is
        // ignored, where the SDK reuses one instance for the same app id.
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent().setClassName("com.tencent.mobileqq", "com.tencent.open.agent.AgentActivity")
                .putExtra("scope", scope).putExtra("client_id", token.getAppId());
        activity.startActivityForResult(intent, 11101);
        return 0;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }

    public void initSessionCache(JSONObject session) {
        token.setSession(session);
    }

    public QQToken getQQToken() {
        return token;
    }
}
