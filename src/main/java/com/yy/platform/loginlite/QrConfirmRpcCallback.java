/*
 * Turns a QR-auth confirm RPC result into QrConfirmCallback calls. SUCCESS gives onSuccess,
 * NEXT_VER gives onNext with redirect details, and any other errcode gives category 4. An
 * undecodable ticket gives category 3, and a transport failure gives category 0 or 1. uid is used
 * only for logging, and no Reporter events are sent.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.QrAuthConfirmResponse;

class QrConfirmRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    long uid;
    QrConfirmCallback callback;
    @Override
    public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
        try {
            QrAuthConfirmResponse ra = (QrAuthConfirmResponse) QrAuthConfirmResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();

            AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth confirm success,uid=" + uid + ",reqId=" + requestId
                    + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            if (ra.getErrcode() == Errcode.SUCCESS) {
                callback.onSuccess(requestId);
            } else if (ra.getErrcode() == Errcode.NEXT_VER) {
                RedirectInfo info = new RedirectInfo();
                info.redirectHost = ra.getRedirectHost();
                info.redirectPort = ra.getRedirectPort();
                callback.onNext(requestId, info);
            } else {
                callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
            }
        } catch (InvalidProtocolBufferException e) {
            // Decode errors carry code 0 and the exception message as category 3.
            AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth confirm fail,uid=" + uid + ",reqId=" + requestId
                    + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }

    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        AuthCore.logger.log(AuthCore.SDK_NAME, "qr auth confirm for service fail,uid=" + uid + ",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // SDK code 1 passes the service code as category 1; anything else passes the SDK code as
        // category 0.
        if (svcSdkCode != 1)
            callback.onFail(requestId, 0, svcSdkCode, ErrorCodes.ClientErrorText.describe(svcSdkCode));
        else
            callback.onFail(requestId, 1, svcSrvCode, ErrorCodes.ServiceErrorText.describe(svcSrvCode));
    }
}
