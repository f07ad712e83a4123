// Stand-in for QQ's Open SDK (a sign-in service, not served by any registry): only what QQAPIHandler calls.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    /**
     * Without an errorDetail, unlike the SDK's UiError.
     */
    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
