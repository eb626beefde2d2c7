/*
 * Outcome of a phone binding; onFail adds failure category, code and text.
 */
package com.yy.platform.loginlite;

public interface BindMobileCallback {
    void onFail(int requestId, int failType, int code, String description);

    void onSuccess(int requestId);
}
