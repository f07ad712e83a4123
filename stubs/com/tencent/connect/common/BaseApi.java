// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry). QQ's servers are out of
// reach: each request is answered with the part of the logged-in session that names it, or an error.
package com.tencent.connect.common;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi {
    protected final QQToken token;

    protected BaseApi(QQToken token) {
        this.token = token;
    }

    protected void request(String part, IUiListener listener) {
        // The listener is answered at once on the caller's thread, where the SDK answers after a
        // network request.
        Object answer = token.getSession().opt(part);
        try {
            if (answer == null) {
                throw new JSONException("no " + part + " for this session");
            }
            listener.onComplete(answer instanceof JSONObject ? answer : new JSONObject().put(part, answer));
        } catch (JSONException e) {
            listener.onError(new UiError(100030, e.getMessage()));
        }
    }
}
