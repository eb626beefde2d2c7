/*
 * Handles the outcome of a bind-mobile RPC. It decodes the ticket as BindMobileResponse, passes
 * success or a ClientRegisterErr failure to BindMobileCallback, and records and uploads a
 * BindMobile report event. The package-private fields must be filled before this object is handed
 * to rpcCall. phoneNum and bindUid appear only in log lines, and uid is the base from which costMs
 * is measured.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.BindMobileResponse;
import com.yy.platform.loginlite.proto.ClientRegisterErr;

class BindMobileRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    String phoneNum;
    long uid;
    long bindUid;
    BindMobileCallback callback;
    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        // costMs is the current time minus the value in uid. With uid holding a time 1200 ms
        // before this runs, costMs is 1200.
        long totalTime = System.currentTimeMillis() - uid;
        Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
        reportEvent.costMs = totalTime;
        reportEvent.action = "BindMobile";
        reportEvent.stage = 2;
        AuthCore.logger.log(AuthCore.SDK_NAME, "bind by sms for service fail,phoNum=" + phoneNum + ",uid="+bindUid+",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // SDK code 1 means the service returned an error, so svcSrvCode goes out as category 1;
        // any other SDK code goes out as category 0.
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
            reportEvent.action = "BindMobile";
            BindMobileResponse ra = (BindMobileResponse) BindMobileResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();

            AuthCore.logger.log(AuthCore.SDK_NAME, "bind by sms call success,phoNum=" + phoneNum + ",uid="+bindUid+",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            // Only CSUCCESS counts as success. Errors use category 5 and report resultType 6,
            // where the login calls use 4 and 5.
            if (ra.getErrcode() == ClientRegisterErr.CSUCCESS) {
                reportEvent.code = 0;
                reportEvent.resultType = 0;
                reportEvent.stage = 0;
                callback.onSuccess(requestId);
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
            // Undecodable ticket bytes give category 3 with code 0; no report event is recorded on
            // this path.
            AuthCore.logger.log(AuthCore.SDK_NAME, "bind by sms call fail,phoNum=" + phoneNum + ",uid="+bindUid+",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }
}
