/*
 * Outcome of cancelling a QR login: success, or a categorized failure.
 */
package com.yy.platform.loginlite;

public interface QrCancelCallback {
    void onFail(int requestId, int failType, int code, String description);

    void onSuccess(int requestId);
}
