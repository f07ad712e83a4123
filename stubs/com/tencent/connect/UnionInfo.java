// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry): only what QQAPIHandler calls.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.BaseApi;
import com.tencent.tauth.IUiListener;

public class UnionInfo extends BaseApi {
    public UnionInfo(Context context, QQToken token) {
        super(token);
    }

    public void getUnionId(IUiListener listener) {
        request("unionid", listener);
    }
}
