/*
 * Outcome of confirming a QR login: redirect via onNext, failure, or success.
 */
package com.yy.platform.loginlite;

public interface QrConfirmCallback {
    void onNext(int requestId, RedirectInfo nextVerify);

    void onFail(int requestId, int failType, int code, String description);

    void onSuccess(int requestId);
}
