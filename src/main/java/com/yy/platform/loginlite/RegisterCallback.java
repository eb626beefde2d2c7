/*
 * Receives a registration's outcome: a login result or a categorized failure.
 */
package com.yy.platform.loginlite;

public interface RegisterCallback {
    void onFail(int requestId, int failType, int code, String description);

    void onSuccess(int requestId, LoginResult result);
}
