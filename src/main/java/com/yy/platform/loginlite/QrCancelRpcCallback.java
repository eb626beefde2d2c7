/*
 * Turns a QR-auth cancel RPC result into QrCancelCallback calls. A decoded SUCCESS gives onSuccess
 * and any other errcode gives category 4. Undecodable bytes give category 3, and a transport
 * failure gives category 0 or 1. No Reporter events are sent, and uid is only logged.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.QrAuthCancelResponse;

class QrCancelRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    /**
     * Used only in log lines; must be set before the RPC completes for the logs to show it.
     */
    long uid;
    QrCancelCallback callback;
    @Override
    public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
        try {
            QrAuthCancelResponse ra = (QrAuthCancelResponse) QrAuthCancelResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();

            AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth cancel success,uid=" + uid + ",reqId=" + requestId
                    + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            // NEXT_VER has no branch here, unlike the confirm and scan callbacks, so a redirect
            // answer reaches the caller as a category 4 failure.
            if (ra.getErrcode() == Errcode.SUCCESS) {
                callback.onSuccess(requestId);
            } else {
                callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
            }
        } catch (InvalidProtocolBufferException e) {
            AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth cancel fail,uid=" + uid + ",reqId=" + requestId
                    + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }

    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth cancel for service fail,uid=" + uid + ",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // svcSdkCode 1 means the service returned an error, so svcSrvCode is passed; any other
        // value passes the SDK code itself.
        if (svcSdkCode != 1)
            callback.onFail(requestId, 0, svcSdkCode, ErrorCodes.ClientErrorText.describe(svcSdkCode));
        else
            callback.onFail(requestId, 1, svcSrvCode, ErrorCodes.ServiceErrorText.describe(svcSrvCode));
    }
}
