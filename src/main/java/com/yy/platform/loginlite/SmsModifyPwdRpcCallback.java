/*
 * Reports the outcome of an SMS password-change RPC through SmsModifyPwdCallback. Any decodable
 * response goes to onResult with its numeric code and description, so the caller judges success
 * from that code. Only transport failures and undecodable tickets reach onFail. Report events use
 * action smsModifyPwd, with costMs measured from the value held in uid.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.SmsModifyPwdResponse;

class SmsModifyPwdRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    String phoneNo;
    long uid;
    SmsModifyPwdCallback callback;

    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        // costMs is the current time minus uid, so uid must hold a millisecond timestamp taken
        // before the call.
        long totalTime = System.currentTimeMillis() - uid;
        Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
        reportEvent.costMs = totalTime;
        reportEvent.action = "smsModifyPwd";
        reportEvent.stage = 2;
        AuthCore.logger.log(AuthCore.SDK_NAME, "sms modify password for service fail,phoNo=" + phoneNo + ",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // SDK code 1 passes the service code as category 1; any other SDK code is passed as
        // category 0.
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
            reportEvent.action = "smsModifyPwd";
            // Set before decoding, so every decoded response, whatever its code, is reported with
            // resultType and stage of success, carrying the server code and description.
            reportEvent.resultType = 0;
            reportEvent.stage = 0;
            SmsModifyPwdResponse ra = (SmsModifyPwdResponse) SmsModifyPwdResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();
            reportEvent.code = ra.getCode();
            reportEvent.message = ra.getDescription();
            // The log shows the errcode field, while the callback and the report use the code
            // field.
            AuthCore.logger.log(AuthCore.SDK_NAME, "sms modify password call success,phoNo=" + phoneNo + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            // The callback runs before record and upload, so an exception thrown from onResult
            // leaves this event unreported.
            callback.onResult(requestId, ra.getCode(), ra.getDescription());
            Reporter.getInstance().record(reportEvent);
            Reporter.getInstance().upload(reportEvent);
        } catch (InvalidProtocolBufferException e) {
            // Decode failures give category 3 with code 0; no report event is recorded.
            AuthCore.logger.log(AuthCore.SDK_NAME, "sms modify password call fail,phoNo=" + phoneNo + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }
}
