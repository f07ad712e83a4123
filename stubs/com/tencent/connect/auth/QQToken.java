// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry): the logged-in session.
package com.tencent.connect.auth;

import org.json.JSONObject;

public class QQToken {
    private final String appId;
    private JSONObject session = new JSONObject();

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public JSONObject getSession() {
        return session;
    }

    public void setSession(JSONObject session) {
        this.session = session;
    }
}
