/*
 * Handles the outcome of an SMS registration RPC. It decodes the ticket as RegisterBySmsResponse,
 * reports success with a partial LoginResult or a ClientRegisterErr failure to RegisterCallback,
 * and records and uploads an smsRegister report event. account is used only in log lines, and uid
 * is the base from which costMs is measured, so both must be filled before the RPC completes.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.ClientRegisterErr;
import com.yy.platform.loginlite.proto.RegisterBySmsResponse;

class RegisterRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    String account;
    long uid;
    RegisterCallback callback;
    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        // costMs is the current time minus the value held in uid; uid 500 ms before this line
        // gives costMs 500.
        long totalTime = System.currentTimeMillis() - uid;
        Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
        reportEvent.costMs = totalTime;
        reportEvent.action = "smsRegister";
        reportEvent.stage = 2;
        AuthCore.logger.log(AuthCore.SDK_NAME, "register by sms for service fail,acc=" + account + ",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // SDK code 1 means a service error, passed as category 1 with svcSrvCode; any other SDK
        // code is passed as category 0.
        if (svcSdkCode != 1) {
            reportEvent.resultType = 1;
            reportEvent.code = svcSdkCode;
            reportEvent.message = ErrorCodes.ClientErrorText.describe(svcSdkCode);
            callback.onFail(requestId, 0, svcSdkCode, ErrorCodes.ClientErrorText.describe(svcSdkCode));
        } else {
            reportEvent.resultType = 2;
            reportEvent.code = svcSrvCode;
            reportEvent.message = ErrorCodes.ServiceErrorText.describe(svcSrvCode);
            callback.onFail(requestId, 1, svcSrvCode, ErrorCodes.ServiceErrorText.describe(svcSrvCode));
        }
        Reporter.getInstance().record(reportEvent);
        Reporter.getInstance().upload(reportEvent);
    }

    @Override
    public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
        try {
            long totalTime = System.currentTimeMillis() - uid;
            Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
            reportEvent.costMs = totalTime;
            reportEvent.action = "smsRegister";
            RegisterBySmsResponse ra = (RegisterBySmsResponse) RegisterBySmsResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();

            AuthCore.logger.log(AuthCore.SDK_NAME, "register by sms call success,acc=" + account + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            // Only CSUCCESS counts as success. Other ClientRegisterErr values become category 5
            // with report resultType 6.
            if (ra.getErrcode() == ClientRegisterErr.CSUCCESS) {
                reportEvent.code = 0;
                reportEvent.resultType = 0;
                reportEvent.stage = 0;
                // The result carries only uid and serverTime, leaving credit, account and extInfo
                // unset. Unlike SMS login, nothing is saved to LoginStore.
                LoginResult result = new LoginResult();
                result.uid = ra.getUserInfo().getUid();
                result.serverTime = ra.getServerTime();
                callback.onSuccess(requestId, result);
            } else {
                reportEvent.resultType = 6;
                reportEvent.code = ra.getErrcode().getNumber();
                reportEvent.stage = 2;
                reportEvent.message = ra.getDescription();
                callback.onFail(requestId, 5, ra.getErrcode().getNumber(), ra.getDescription());
            }
            Reporter.getInstance().record(reportEvent);
            Reporter.getInstance().upload(reportEvent);
        } catch (InvalidProtocolBufferException e) {
            // On decode failure the caller gets category 3 with code 0, and no report event is
            // recorded.
            AuthCore.logger.log(AuthCore.SDK_NAME, "login by sms call fail,acc=" + account + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }
}
