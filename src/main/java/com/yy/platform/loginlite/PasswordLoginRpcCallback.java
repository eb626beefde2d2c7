/*
 * Turns the channel's reply to a password login into one call on a PasswordLoginCallback and,
 * unless the ticket fails to decode, one recorded and uploaded report. onFailure handles transport
 * failures; onSuccess decodes resp.ticket as a PasswordLoginResponse and branches on its Errcode
 * into success, redirect or server failure. callback must be set before either method runs, since
 * neither checks it.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.PasswordLoginResponse;

/**
 * Callback for password login. costMs is the current time minus uid, so uid must hold a
 * System.currentTimeMillis() value taken before the request. account is used only in log lines.
 */
class PasswordLoginRpcCallback implements RpcApi.RpcCallback<LoginRequest.LoginResponse> {
    String account;
    long uid;
    /**
     * Receives exactly one call per reply: onSuccess, onNext or onFail.
     */
    PasswordLoginCallback callback;
    @Override
    public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
        long totalTime = System.currentTimeMillis() - uid;
        Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
        reportEvent.costMs = totalTime;
        reportEvent.action = "passwordLogin";
        // Stage 2 goes with every failure path in this class; success and redirect use 0.
        reportEvent.stage = 2;
        AuthCore.logger.log(AuthCore.SDK_NAME, "password login service fail,acc=" + account + ",reqId=" + requestId
                + ",svcSdkCode:" + svcSdkCode
                + ",svcSrvCode: " + svcSrvCode
                + ",svcEx:" + svcEx.getMessage());
        // svcSdkCode 1 alone marks a server-side failure, reported as resultType 2 and category 1
        // with svcSrvCode. Any other value, e.g. 3, gives resultType 1 and category 0 with code 3.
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
        // Recording happens only after the callback returns.
        Reporter.getInstance().record(reportEvent);
        Reporter.getInstance().upload(reportEvent);
    }

    @Override
    public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
        try {
            long totalTime = System.currentTimeMillis() - uid;
            Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
            reportEvent.costMs = totalTime;
            reportEvent.action = "passwordLogin";
            // A malformed ticket throws here, after reportEvent was built, so that event is
            // dropped.
            PasswordLoginResponse ra = (PasswordLoginResponse) PasswordLoginResponse.newBuilder()
                    .mergeFrom(resp.ticket)
                    .build();

            AuthCore.logger.log(AuthCore.SDK_NAME, "password login call success,acc=" + account + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
            // On success the login is saved before onSuccess runs. serverTime in seconds becomes
            // milliseconds, e.g. 1600000000 becomes 1600000000000, kept long by the L.
            if (ra.getErrcode() == Errcode.SUCCESS) {
                reportEvent.code = 0;
                reportEvent.resultType = 0;
                reportEvent.stage = 0;
                LoginResult result = new LoginResult();
                // All identity fields come from userInfo; a uid of 0 saved here would make
                // LoginStore.getLoginData treat the device as logged out.
                result.uid = ra.getUserInfo().getUid();
                result.credit = ra.getUserInfo().getCredit();
                result.account = ra.getUserInfo().getAccount();
                // newUser is not set here, unlike the SMS and credit logins.
                result.serverTime = ra.getServerTime();
                result.extInfo = ra.getExtInfo();
                // saveLogin also marks uid as the current login and stores the server-minus-device
                // clock offset, which getLoginData adds to the device clock when signing.
                LoginStore.saveLogin(result.uid, result.credit, result.serverTime * 1000L);
                callback.onSuccess(requestId, result);
            } else if (ra.getErrcode() == Errcode.NEXT_VER) {
                reportEvent.code = 0;
                reportEvent.resultType = 0;
                reportEvent.stage = 0;
                // This is the only redirect that also passes redirectFlag. It is reported as a
                // success and saves no login.
                RedirectInfo info = new RedirectInfo();
                info.redirectHost = ra.getRedirectHost();
                info.redirectPort = ra.getRedirectPort();
                info.redirectFlag = ra.getRedirectFlag();
                callback.onNext(requestId, info);
            } else {
                // Any other Errcode, including values not handled above, is a login failure:
                // resultType 5, category 4, with the enum number as code.
                reportEvent.resultType = 5;
                reportEvent.code = ra.getErrcode().getNumber();
                reportEvent.stage = 2;
                reportEvent.message = ra.getDescription();
                callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
            }
            Reporter.getInstance().record(reportEvent);
            Reporter.getInstance().upload(reportEvent);
        } catch (InvalidProtocolBufferException e) {
            // A decode failure sends category 3 with code 0 and records no report.
            AuthCore.logger.log(AuthCore.SDK_NAME, "password login call fail,acc=" + account + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
            callback.onFail(requestId, 3, 0, e.getMessage());
        }
    }
}
