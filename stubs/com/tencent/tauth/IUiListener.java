// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry): only what QQAPIHandler calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
