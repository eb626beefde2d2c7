package com.yy.platform.loginlite;

/**
 * Login SDK calls. Each returns the request id; the outcome comes through the callback.
 */
public interface AuthApi {
    int loginByThird(String tpId, String tpToken, int resetTpId, String serialNum, String identifierInfo, String sendSmsLang, ThirdLoginCallback callback);

    int loginBySms(String phoneNo, String captcha, SmsLoginCallback callback);

    int sendSms(String phoneNo, String areaCode, String lang, SendSmsCallback callback);

    int loginByCredit(long uid, CreditLoginCallback callback);

    void setListener(ReportListeners.Listener listener);

    /**
     * A one-time signature of plainText by the logged-in user, or null when nobody is logged in.
     */
    byte[] getLoginData(String plainText);
}
