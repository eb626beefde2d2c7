/*
 * Receives a third-party login's outcome: a ThirdLoginResult or a categorized failure.
 */
package com.yy.platform.loginlite;

public interface ThirdLoginCallback {
    void onFail(int requestId, int failType, int code, String description);

    void onSuccess(int requestId, ThirdLoginResult result);
}
