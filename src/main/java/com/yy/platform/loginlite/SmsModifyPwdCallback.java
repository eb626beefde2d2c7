/*
 * Receives a password change's reply code through onResult, or a failure through onFail.
 */
package com.yy.platform.loginlite;

public interface SmsModifyPwdCallback {
    void onFail(int requestId, int failType, int code, String description);

    void onResult(int requestId, int code, String description);
}
