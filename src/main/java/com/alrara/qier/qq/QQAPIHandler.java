/*
 * Runs a QQ login as a chain of callbacks. asyncAuth keeps the caller's AuthResult and starts the
 * login, and the activity result handed to handleResultData reaches loginListener. A completed
 * login stores the session, asks for the union id, then asks for the user info; only that last
 * answer calls finish with both. Any error or cancel along the chain calls finish with nulls, and
 * finish answers the pending caller only once.
 */
package com.alrara.qier.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alrara.qier.Constant;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Logs in with QQ, then fetches the user's union id and info. QQ answers through the activity
 * result that is handed to handleResultData.
 */
public class QQAPIHandler {

    public static QQAPIHandler handler;

    public interface AuthResult {
        void onFinish(String unionId, JSONObject userInfo);
    }

    private final Context context;
    private final Tencent tencent;
    /**
     * Only one caller can be pending: a second asyncAuth before the first is answered replaces it.
     */
    private AuthResult authResult;

    public QQAPIHandler(Context context) {
        this.context = context.getApplicationContext();
        tencent = Tencent.createInstance(Constant.QQ_APP_ID, this.context);
    }

    public void asyncAuth(Activity activity, AuthResult result) {
        authResult = result;
        tencent.login(activity, "all", loginListener);
    }

    public void handleResultData(Intent data) {
        // Routes the login activity's result to loginListener; without this call the login never
        // completes.
        Tencent.handleResultData(data, loginListener);
    }

    private final IUiListener loginListener = new Listener() {
        @Override
        public void onComplete(Object response) {
            // Keeps the returned token in the session, so the later getQQToken calls carry it into
            // the union id and user info requests.
            tencent.initSessionCache((JSONObject) response);
            new UnionInfo(context, tencent.getQQToken()).getUnionId(new Listener() {
                @Override
                public void onComplete(Object response) {
                    // optString leaves the union id empty when the answer has none, and the user
                    // info is still fetched.
                    final String unionId = ((JSONObject) response).optString("unionid");
                    new UserInfo(context, tencent.getQQToken()).getUserInfo(new Listener() {
                        @Override
                        public void onComplete(Object response) {
                            finish(unionId, (JSONObject) response);
                        }
                    });
                }
            });
        }
    };

    /**
     * Answers the pending login once; a failed or cancelled one ends without union id or info.
     */
    private void finish(String unionId, JSONObject userInfo) {
        AuthResult result = authResult;
        authResult = null;
        if (result != null) {
            result.onFinish(unionId, userInfo);
        }
    }

    /**
     * Failure handling shared by every step: each step implements only onComplete, and an error or
     * cancel in any step ends the login with a null union id and null info.
     */
    private abstract class Listener implements IUiListener {
        @Override
        public void onError(UiError error) {
            finish(null, null);
        }

        @Override
        public void onCancel() {
            finish(null, null);
        }
    }
}
