/*
 * Implements the login SDK's entry points. A one-time init loads native libraries and sets up
 * logging, LoginStore and a main-thread handler. Each request method then builds a protobuf
 * request, wraps it in a LoginPayload that names a server object and function, and passes it to
 * YYServiceCore's rpcCall. An anonymous RpcCallback decodes the ticket bytes into the matching
 * response type, maps the outcome onto the caller's callback, and records and uploads a Reporter
 * event timed from just before the call. Successful SMS, credit and third-party logins store uid,
 * credential and server time through LoginStore.saveLogin.
 */
package com.yy.platform.loginlite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ErrorCodes;
import com.yy.platform.baseservice.RpcApi;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.baseservice.util.LibraryLoader;
import com.yy.platform.loginlite.proto.CreditLoginRequest;
import com.yy.platform.loginlite.proto.CreditLoginResponse;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.SendSmsRequest;
import com.yy.platform.loginlite.proto.SendSmsResponse;
import com.yy.platform.loginlite.proto.SmsLoginRequest;
import com.yy.platform.loginlite.proto.SmsLoginResponse;
import com.yy.platform.loginlite.proto.ThirdLoginRequest;
import com.yy.platform.loginlite.proto.ThirdLoginResponse;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no instance fields, so all shared state lives in the static fields below and in
 * LoginStore; init creates the one instance callers normally use.
 */
public class AuthCore implements AuthApi {
    /**
     * Used as the prefix of every log line. Like VERSION, it is public and non-final, so it can be
     * reassigned at runtime.
     */
    public static String SDK_NAME = "authsdk";
    /**
     * Copied into Reporter.ReportEvent.sdkVersion by init, so report events carry it.
     */
    public static String VERSION = "2.2.3";
    /**
     * Assigned once, inside the synchronized init.
     */
    private static AuthCore instance = null;
    /**
     * Bound to the main looper in init; loginByCredit posts its early failure through it, so init
     * must run before that method.
     */
    private static Handler mainHandler = null;
    /**
     * Logger.log is static, so calls made through this field still work while it is null: before
     * init they fall back to Log.i.
     */
    protected static Logger logger = null;
    /**
     * A single-thread scheduled executor created when the class loads, so tasks given to it run
     * one at a time.
     */
    protected static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();


    /**
     * Public, so extra instances can be made; they all share the same static state that init sets.
     */
    public AuthCore() {
    }

    /**
     * Synchronized on the class, so only the first call does the setup. Later calls return the
     * same instance and ignore their context, appId, appSecret and logListener. The Reporter
     * globals are set first, then native libraries are loaded, then logger, LoginStore and the
     * handler are created.
     */
    public synchronized static AuthApi init(Context context, String appId, String appSecret, LogListener logListener) {
        if (instance == null) {
            Reporter.ReportEvent.appId = appId;
            Reporter.ReportEvent.sdkVersion = VERSION;
            Reporter.ReportEvent.platform = 2;
            // On API level 19 and below gnustl_shared is loaded ahead of yyauthlite and
            // DeviceIdentifier; on newer levels it is skipped.
            if (android.os.Build.VERSION.SDK_INT <= 19) {
                LibraryLoader.load(context, "gnustl_shared");
            }
            LibraryLoader.load(context, "yyauthlite");
            LibraryLoader.load(context, "DeviceIdentifier");
            // A new Logger replaces the static listener shared by every Logger, so logListener
            // becomes the target of all SDK logging.
            logger = new Logger(logListener);
            LoginStore.init(context, appId, appSecret);
            instance = new AuthCore();
            // getMainLooper ties this handler to the app's main thread, so anything posted to it
            // runs there.
            mainHandler = new Handler(context.getMainLooper());
        }
        return instance;
    }

    // 第三方登录
    @Override
    public int loginByThird(String tpId, String tpToken, int resetTpId, String serialNum, String identifierInfo, String sendSmsLang, ThirdLoginCallback callback) {
        // Third-party login. The request carries the caller's token fields plus app id, device id,
        // app version and terminal info read from LoginStore.commonParams. The server answers with
        // a string code and a JSON data string, not the Errcode enum and typed user info the other
        // logins receive. Returns the id from rpcCall; the same id comes back to the callback.
        ThirdLoginRequest r = (ThirdLoginRequest) ThirdLoginRequest.newBuilder().
                setVersion(1).
                setAppId(LoginStore.commonParams().getAppId()).
                setTpId(tpId).
                setTpToken(tpToken).
                setResetTpId(resetTpId).
                setSerialNum(serialNum).
                setIdentifierInfo(identifierInfo).
                setDeviceId(LoginStore.commonParams().getDeviceId()).
                setAppVersion(LoginStore.commonParams().getAppVersion()).
                setSendSmsLang(sendSmsLang).
                setTerminalInfo(LoginStore.commonParams().getTerminalInfo()).
                build();
        // Addresses the Thirdlogin function on the third-party login server object.
        LoginRequest.LoginPayload payload = new LoginRequest.LoginPayload(
                "UdbApp.ThirdloginServer.ThirdloginObj",
                "Thirdlogin",
                r.toByteArray());
        // rpcCall options: neverbind set to true, plus a retrystrategy list of five entries of
        // 5000 each. loginBySms and loginByCredit pass the same values; sendSms passes three
        // entries of 10000.
        Bundle args = new Bundle();
        args.putBoolean("neverbind", true);
        ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add((new Integer(5000)));
        args.putIntegerArrayList("retrystrategy", retryStrategy);

        // Captured before rpcCall, so costMs in both callbacks spans from here until the callback
        // runs.
        final long startTime = System.currentTimeMillis();
        // The callback captures tpId, serialNum, callback and startTime from this call.
        int requestId = YYServiceCore.getService().rpcCall(payload, args, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
                try {
                    long totalTime = System.currentTimeMillis() - startTime;
                    Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                    reportEvent.costMs = totalTime;
                    reportEvent.action = "thirdLogin";
                    // resp.ticket holds the serialized ThirdLoginResponse. Malformed bytes throw
                    // InvalidProtocolBufferException, which is handled below without any report
                    // event.
                    ThirdLoginResponse ra = (ThirdLoginResponse) ThirdLoginResponse.newBuilder()
                            .mergeFrom(resp.ticket)
                            .build();

                    // Only the exact string "0" counts as success; any other code string takes the
                    // failure branch.
                    if (ra.getCode().equals("0")) {
                        reportEvent.code = 0;
                        reportEvent.resultType = 0;
                        reportEvent.stage = 0;
                        // Every key read below must be present with the right type. Otherwise
                        // JSONException, or NumberFormatException for a non-numeric uid, aborts
                        // before saveLogin and the callback.
                        JSONObject jsonObject = new JSONObject(ra.getData());
                        ThirdLoginResult result = new ThirdLoginResult();
                        // uid arrives as a string and is parsed to long; for example "10001"
                        // becomes 10001L.
                        result.uid = Long.parseLong(jsonObject.getString("uid"));
                        result.newUser = jsonObject.getBoolean("newUser");
                        result.loginToken = jsonObject.getString("loginToken");
                        result.channel = jsonObject.getString("channel");
                        result.serverTime = jsonObject.getInt("serverTime");
                        result.thirdUser = jsonObject.getString("thirdUser");
                        logger.log(SDK_NAME, "login by third success" + ",chanel=" + tpId + ",oid=" + serialNum + ",reqId=" + requestId
                                + ",thirdAuthSrvCode:" + ra.getCode() + ",thirdAuthSrvDesc:" + ra.getDescription() + ",ts=" + result.serverTime);
                        // serverTime is an int. Multiplying by 1000L widens it to long first, so
                        // 3,000,000 becomes 3,000,000,000 without int overflow. loginToken goes in
                        // the slot where the other logins pass result.credit.
                        LoginStore.saveLogin(result.uid, result.loginToken, result.serverTime * 1000L);
                        callback.onSuccess(requestId, result);
                    } else {
                        // Failure category 4 carries the server code parsed to int. A non-numeric
                        // code throws NumberFormatException, which lands in the catch below as
                        // category 3 with no report event.
                        reportEvent.resultType = 5;
                        reportEvent.code = Integer.parseInt(ra.getCode());
                        reportEvent.stage = 2;
                        reportEvent.message = ra.getDescription();
                        logger.log(SDK_NAME, "login by third fail" + ",chanel=" + tpId + ",oid=" + serialNum + ",reqId=" + requestId + ",thidAuthSrvCode:" + ra.getCode() + ", thirdAuthSrvDesc:" + ra.getDescription());
                        callback.onFail(requestId, 4, Integer.parseInt(ra.getCode()), ra.getDescription());
                    }
                    // Reached only when nothing above threw, and only after the caller's callback
                    // has run.
                    Reporter.getInstance().record(reportEvent);
                    Reporter.getInstance().upload(reportEvent);
                } catch (InvalidProtocolBufferException e) {
                    // All three decoding errors are handled the same way: category 3, server code
                    // 0 and the exception message, with no report event.
                    logger.log(SDK_NAME, "login by third call fail" + ",chanel=" + tpId + ",oid=" + serialNum + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                } catch (JSONException e) {
                    logger.log(SDK_NAME, "login by third call fail" + ",chanel=" + tpId + ",oid=" + serialNum + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                } catch (NumberFormatException e) {
                    logger.log(SDK_NAME, "login by third call fail" + ",chanel=" + tpId + ",oid=" + serialNum + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                }
            }

            // Called when the RPC itself fails. svcSdkCode 1 means the service returned an error,
            // so svcSrvCode and the service error text go out as category 1. Any other SDK code
            // goes out as category 0 with the client error text.
            @Override
            public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
                long totalTime = System.currentTimeMillis() - startTime;
                Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                reportEvent.costMs = totalTime;
                reportEvent.action = "thirdLogin";
                reportEvent.stage = 2;
                logger.log(SDK_NAME, "login by third for service fail" + ",reqId= " + requestId
                        + ",svcSdkCode:" + svcSdkCode
                        + ",svcSrvCode: " + svcSrvCode
                        + ",svcEx:" + svcEx.getMessage());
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
        });

        // rpcCall returns the id at once; the outcome arrives later through the callback.
        return requestId;
    }

    //短信登陆
    @Override
    public int loginBySms(String phoneNo, String captcha, SmsLoginCallback callback) {
        // Logs in with a phone number and an SMS captcha. Unlike loginByThird, the whole
        // common-parameters message from LoginStore is embedded rather than copied field by field.
        SmsLoginRequest r = (SmsLoginRequest) SmsLoginRequest.newBuilder().
                setPhoneNo(phoneNo).
                setCaptcha(captcha).
                setCommon(LoginStore.commonParams()).
                build();
        // Calls LoginBySms on the login server object. sendSms and loginByCredit use the same
        // object with different function names.
        LoginRequest.LoginPayload payload = new LoginRequest.LoginPayload(
                "UdbApp.LoginServer.LoginObj",
                "LoginBySms",
                r.toByteArray());
        Bundle args = new Bundle();
        args.putBoolean("neverbind", true);
        ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add((new Integer(5000)));
        args.putIntegerArrayList("retrystrategy", retryStrategy);

        final long startTime = System.currentTimeMillis();
        int requestId = YYServiceCore.getService().rpcCall(payload, args, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
                try {
                    long totalTime = System.currentTimeMillis() - startTime;
                    Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                    reportEvent.costMs = totalTime;
                    reportEvent.action = "smsLogin";
                    // Decodes the ticket as SmsLoginResponse; a decode failure goes to the catch
                    // below as category 3.
                    SmsLoginResponse ra = (SmsLoginResponse) SmsLoginResponse.newBuilder()
                            .mergeFrom(resp.ticket)
                            .build();

                    // Logged before branching, so every decoded response is logged with its
                    // errcode and description, whatever the outcome.
                    logger.log(SDK_NAME, "login by sms call success,phoNo=" + phoneNo + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
                    // On SUCCESS, a LoginResult is filled from userInfo. newUser is true only when
                    // the flag equals 1, so 0 or 2 both read as false.
                    if (ra.getErrcode() == Errcode.SUCCESS) {
                        reportEvent.code = 0;
                        reportEvent.resultType = 0;
                        reportEvent.stage = 0;
                        LoginResult result = new LoginResult();
                        result.uid = ra.getUserInfo().getUid();
                        result.credit = ra.getUserInfo().getCredit();
                        result.account = ra.getUserInfo().getAccount();
                        result.serverTime = ra.getServerTime();
                        result.newUser = ra.getNewUserFlag() == 1;
                        result.extInfo = ra.getExtInfo();
                        // Saves the returned credential and serverTime scaled by 1000 as a long.
                        LoginStore.saveLogin(result.uid, result.credit, result.serverTime * 1000L);
                        callback.onSuccess(requestId, result);
                    } else if (ra.getErrcode() == Errcode.NEXT_VER) {
                        reportEvent.code = 0;
                        reportEvent.resultType = 0;
                        reportEvent.stage = 0;
                        RedirectInfo info = new RedirectInfo();
                        info.redirectHost = ra.getRedirectHost();
                        info.redirectPort = ra.getRedirectPort();
                        callback.onNext(requestId, info);
                    } else {
                        // Any other errcode is reported as category 4, carrying the enum's number
                        // and the server description.
                        reportEvent.resultType = 5;
                        reportEvent.code = ra.getErrcode().getNumber();
                        reportEvent.stage = 2;
                        reportEvent.message = ra.getDescription();
                        callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
                    }
                    Reporter.getInstance().record(reportEvent);
                    Reporter.getInstance().upload(reportEvent);
                } catch (InvalidProtocolBufferException e) {
                    logger.log(SDK_NAME, "login by sms call fail,phoNo=" + phoneNo + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                }
            }

            @Override
            public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
                long totalTime = System.currentTimeMillis() - startTime;
                Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                reportEvent.costMs = totalTime;
                reportEvent.action = "smsLogin";
                reportEvent.stage = 2;
                logger.log(SDK_NAME, "login by sms for service fail,phoNo=" + phoneNo + ",reqId=" + requestId
                        + ",svcSdkCode:" + svcSdkCode
                        + ",svcSrvCode: " + svcSrvCode
                        + ",svcEx:" + svcEx.getMessage());
                // Same mapping as the third-party login: SDK code 1 sends the service code as
                // category 1, any other SDK code is sent as category 0.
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
        });
        return requestId;
    }

    /**
     * Asks the server to send an SMS captcha to phoneNo. A null or empty areaCode becomes "0" and
     * a null or empty lang becomes "6" before the request is built; phoneNo is sent as given.
     */
    @Override
    // 发送短信验证码，登录时使用
    public int sendSms(String phoneNo, String areaCode, String lang, SendSmsCallback callback) {
        if (areaCode == null || areaCode.isEmpty()) {
            areaCode = "0";
        }

        if (lang == null || lang.length() == 0) {
            lang = "6";
        }

        SendSmsRequest r = (SendSmsRequest) SendSmsRequest.newBuilder().
                setPhoneNo(phoneNo).
                setAreaCode(areaCode).
                setCommon(LoginStore.commonParams()).
                setLang(lang).
                build();
        LoginRequest.LoginPayload payload = new LoginRequest.LoginPayload(
                "UdbApp.LoginServer.LoginObj",
                "LoginSendSms",
                r.toByteArray());
        // Uses its own retry list of three entries of 10000, where the login calls use five
        // entries of 5000.
        Bundle args = new Bundle();
        args.putBoolean("neverbind", true);
        ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
        retryStrategy.add(new Integer(10000));
        retryStrategy.add(new Integer(10000));
        retryStrategy.add(new Integer(10000));
        args.putIntegerArrayList("retrystrategy", retryStrategy);

        final long startTime = System.currentTimeMillis();
        int requestId = YYServiceCore.getService().rpcCall(payload, args, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
                try {
                    long totalTime = System.currentTimeMillis() - startTime;
                    Reporter.ReportEvent event = new Reporter.ReportEvent();
                    event.costMs = totalTime;
                    event.action = "SendSmsReq";
                    SendSmsResponse ra = (SendSmsResponse) SendSmsResponse.newBuilder()
                            .mergeFrom(resp.ticket)
                            .build();

                    logger.log(SDK_NAME, "get sms call success,phoNo=" + phoneNo + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
                    // Success carries no payload; the caller gets only the request id. NEXT_VER is
                    // not special-cased here and falls into the failure branch.
                    if (ra.getErrcode() == Errcode.SUCCESS) {
                        event.code = 0;
                        event.resultType = 0;
                        event.stage = 0;
                        callback.onSuccess(requestId);
                    } else {
                        event.resultType = 5;
                        event.code = ra.getErrcode().getNumber();
                        event.stage = 2;
                        event.message = ra.getDescription();
                        callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
                    }
                    Reporter.getInstance().record(event);
                    Reporter.getInstance().upload(event);
                } catch (InvalidProtocolBufferException e) {
                    logger.log(SDK_NAME, "get sms call fail,phoNo=" + phoneNo + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                }
            }

            @Override
            public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
                long totalTime = System.currentTimeMillis() - startTime;
                Reporter.ReportEvent event = new Reporter.ReportEvent();
                event.costMs = totalTime;
                event.action = "SendSmsReq";
                event.stage = 2;
                logger.log(SDK_NAME, "get sms for service fail,phoNo=" + phoneNo + ",reqId=" + requestId
                        + ",svcSdkCode:" + svcSdkCode
                        + ",svcSrvCode: " + svcSrvCode
                        + ",svcEx:" + svcEx.getMessage());
                // SDK code 1 sends svcSrvCode as category 1; any other SDK code is sent as
                // category 0.
                if (svcSdkCode != 1) {
                    event.resultType = 1;
                    event.code = svcSdkCode;
                    event.message = ErrorCodes.ClientErrorText.describe(svcSdkCode);
                    callback.onFail(requestId, 0, svcSdkCode, ErrorCodes.ClientErrorText.describe(svcSdkCode));
                } else {
                    event.resultType = 2;
                    event.code = svcSrvCode;
                    event.message = ErrorCodes.ServiceErrorText.describe(svcSrvCode);
                    callback.onFail(requestId, 1, svcSrvCode, ErrorCodes.ServiceErrorText.describe(svcSrvCode));
                }
                Reporter.getInstance().record(event);
                Reporter.getInstance().upload(event);
            }
        });
        return requestId;
    }

    //登陆凭证登陆
    @Override
    public int loginByCredit(long uid, CreditLoginCallback callback) {
        // Logs in again with the credential LoginStore holds for uid. If that credential is empty,
        // no RPC is sent: the method returns -1 and posts onFail to the main thread, so the
        // callback runs after the caller already has -1. That failure carries category 3, code 1
        // and ErrorHelper's text for 1, with a fresh id from YYServiceCore.increaseId rather than
        // the returned -1.
        final String credit = LoginStore.getCredential(uid);
        if (credit.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int requestId = (int) YYServiceCore.increaseId();
                    callback.onFail(requestId, 3, 1, ErrorHelper.Messages.describe(1));
                }
            });

            return -1;
        }
        // uid travels as a decimal string; for example 10001L becomes "10001".
        CreditLoginRequest r = (CreditLoginRequest) CreditLoginRequest.newBuilder().
                setUid(String.valueOf(uid)).
                setCredit(credit).
                setCommon(LoginStore.commonParams()).
                build();
        LoginRequest.LoginPayload payload = new LoginRequest.LoginPayload(
                "UdbApp.LoginServer.LoginObj",
                "LoginByCredit",
                r.toByteArray());
        Bundle args = new Bundle();
        args.putBoolean("neverbind", true);
        ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add(new Integer(5000));
        retryStrategy.add((new Integer(5000)));
        args.putIntegerArrayList("retrystrategy", retryStrategy);

        final long startTime = System.currentTimeMillis();
        int requestId = YYServiceCore.getService().rpcCall(payload, args, new RpcApi.RpcCallback<LoginRequest.LoginResponse>() {
            @Override
            public void onSuccess(int requestId, LoginRequest.LoginResponse resp) {
                try {
                    long totalTime = System.currentTimeMillis() - startTime;
                    Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                    reportEvent.costMs = totalTime;
                    reportEvent.action = "creditLogin";
                    CreditLoginResponse ra = (CreditLoginResponse) CreditLoginResponse.newBuilder()
                            .mergeFrom(resp.ticket)
                            .build();

                    logger.log(SDK_NAME, "login by credit call success,uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + ra.getErrcode() + ", authSrvDesc:" + ra.getDescription());
                    // A credit login never marks a new user: newUser is fixed to false.
                    if (ra.getErrcode() == Errcode.SUCCESS) {
                        reportEvent.code = 0;
                        reportEvent.resultType = 0;
                        reportEvent.stage = 0;
                        LoginResult result = new LoginResult();
                        result.uid = ra.getUserInfo().getUid();
                        result.credit = ra.getUserInfo().getCredit();
                        result.account = ra.getUserInfo().getAccount();
                        result.serverTime = ra.getServerTime();
                        result.newUser = false;
                        result.extInfo = ra.getExtInfo();
                        // Stores the credential returned by the server for this uid, together with
                        // serverTime scaled to a long.
                        LoginStore.saveLogin(result.uid, result.credit, result.serverTime * 1000L);
                        callback.onSuccess(requestId, result);
                    } else if (ra.getErrcode() == Errcode.NEXT_VER) {
                        reportEvent.code = 0;
                        reportEvent.resultType = 0;
                        reportEvent.stage = 0;
                        RedirectInfo info = new RedirectInfo();
                        info.redirectHost = ra.getRedirectHost();
                        info.redirectPort = ra.getRedirectPort();
                        callback.onNext(requestId, info);
                    } else {
                        reportEvent.resultType = 5;
                        reportEvent.code = ra.getErrcode().getNumber();
                        reportEvent.stage = 2;
                        reportEvent.message = ra.getDescription();
                        callback.onFail(requestId, 4, ra.getErrcode().getNumber(), ra.getDescription());
                    }
                    Reporter.getInstance().record(reportEvent);
                    Reporter.getInstance().upload(reportEvent);
                } catch (InvalidProtocolBufferException e) {
                    logger.log(SDK_NAME, "login by credit call fail,uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
                    callback.onFail(requestId, 3, 0, e.getMessage());
                }
            }

            @Override
            public void onFailure(int requestId, int svcSdkCode, int svcSrvCode, Exception svcEx) {
                long totalTime = System.currentTimeMillis() - startTime;
                Reporter.ReportEvent reportEvent = new Reporter.ReportEvent();
                reportEvent.costMs = totalTime;
                reportEvent.action = "creditLogin";
                reportEvent.stage = 2;
                logger.log(SDK_NAME, "login by credit for service fail,uid=" + uid + ",reqId=" + requestId
                        + ",svcSdkCode:" + svcSdkCode
                        + ",svcSrvCode: " + svcSrvCode
                        + ",svcEx:" + svcEx.getMessage());
                // Same SDK-versus-service split as the other request methods.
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
        });
        return requestId;
    }

    /**
     * Delegates to the Reporter singleton, which the report events of every request also go
     * through.
     */
    @Override
    public void setListener(final ReportListeners.Listener listener) {
        Reporter.getInstance().setListener(listener);
    }

    /**
     * Passes plainText straight to LoginStore and returns its bytes unchanged.
     */
    @Override
    public byte[] getLoginData(String plainText) {
        return LoginStore.getLoginData(plainText);
    }

    // libyyauthlite.so is not packaged: AuthLiteOtp (stubs/) computes the one-time password.
    protected static byte[] GetOtp(long seq, long uid, byte[] credit, byte[] key, byte[] iv, byte[] appId, byte[] extern) {
        return AuthLiteOtp.getOtp(seq, uid, credit, appId, extern);
    }


    /**
     * Sends SDK log lines to the registered LogListener, or to android Log.i at info level when
     * none is set. listener is static, so it is shared by every Logger and readable by the static
     * log method without an instance.
     */
    protected static class Logger {
        private static LogListener listener = null;

        Logger(LogListener listener) {
            // Although written through this, it assigns the single static field, so the most
            // recently constructed Logger decides where all lines go.
            this.listener = listener;
        }

        /**
         * Synchronized on the Logger class, so concurrent callbacks forward their lines one at a
         * time.
         */
        public static synchronized void log(String prefix, String content) {
            if (listener != null) {
                listener.onLog(prefix, content);
            } else {
                Log.i(prefix, content);
            }
        }
    }
}
