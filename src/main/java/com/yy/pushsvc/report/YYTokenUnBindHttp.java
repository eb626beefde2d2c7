/*
 * Unbinds an account from push on the server by posting the stored request fields as JSON from a
 * background thread, retrying on failure, then sending metrics and passing the result to
 * TokenStore for dispatch to the app. unBindAccount checks the account, picks the production or
 * test URL, fills the shared JSON through setReportValue and starts the worker with
 * asyncSubmitFrom. The is_runing flag, guarded by the instance lock, lets only one ReportTask run
 * at a time. doSubmit makes one attempt per call and records why it failed in the static
 * uploadFailReason, which run later attaches to the failure reports.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Message;

import com.push.duowan.mobile.httpservice.d;
import com.push.duowan.mobile.httpservice.i;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.receiver.YYPushKitErrorCodes;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenUnBindHttp {
    /**
     * Single shared instance: every caller writes into the same request JSON and the same running
     * flag.
     */
    private static final YYTokenUnBindHttp instance = new YYTokenUnBindHttp();
    public static String tag = "YYTokenUnBindHttp";
    private static String releaseUnBindUrl = "https://short-push.example/push/UnRegPushApp";
    private static String testUnBindUrl = "https://%s:4080/push/UnRegPushApp";
    /**
     * Outcome codes kept in message.what inside run; they choose which metrics and which result
     * code are sent.
     */
    private static int REPORT_SUCCESS = 0;
    private static int REPORT_FAILED = 1;
    private static int REPORT_TIMEOUT = 2;

    private String m_url;
    /**
     * Set when a worker starts and cleared at the end of run, both under the instance lock; while
     * true unBindAccount returns ON_PENDING and asyncSubmitFrom starts nothing.
     */
    private Boolean is_runing = false;
    /**
     * Written on the worker thread and read by other threads through the getter; cleared after a
     * successful unbind and set only when the reply is empty and no token exists.
     */
    private volatile String mUnBindFailedAccount = "";
    /**
     * Static and shared by all tasks; reset in the ReportTask constructor, then overwritten by
     * each failing step, so the last failure wins.
     */
    private static volatile String uploadFailReason;
    /**
     * Request body reused across calls; keys are overwritten by later calls but never removed
     * here.
     */
    private JSONObject m_jsonData = new JSONObject();

    public static YYTokenUnBindHttp getinstance() {
        return instance;
    }

    private YYTokenUnBindHttp() {

    }

    /**
     * 设置默认上报时的公共属性
     * 每次异步上报都会自动上报这些属性
     */
    public void setReportValue(String key, Object value) {
        try {
            // Putting an existing key replaces its value; on a JSON error the value is dropped and
            // only logged.
            m_jsonData.put(key, value);
        } catch (JSONException e) {
            PushLog.inst().log("set json data exception " + e.getMessage());
        }
    }

    public void asyncSubmitFrom(Context ctx) {
        synchronized (this) {
            // A call made while a worker is running is ignored without any signal to the caller.
            if (!is_runing) {
                is_runing = true;
                new Thread(new ReportTask(ctx)).start();
            }
        }
    }

    public void setRequstUrl(String url) {
        this.m_url = url;
    }

    private class ReportTask implements Runnable {

        private String reposeContent;
        private Context mContext;

        public ReportTask(Context ctx) {
            this.mContext = ctx;
            // Resets the shared reason before the worker starts, so a later report never carries
            // the previous run's reason.
            uploadFailReason = "uploadInitState";
        }

        public void run() {
            // The Message is used here only as a holder for the outcome code and the reply text.
            Message message = new Message();

            //开发码到统计双指标
            TokenStore.getInstance().removeBindInfo();
            PushReporter.getInstance().newReportReturnCodeToMetrics(
                                                        "AppUnBindByHttpState",
                                                        "appUnBindReqByHttpCnt");
            // Starts as timeout; any failed attempt below replaces it with REPORT_FAILED.
            message.what = REPORT_TIMEOUT;
            // The pre-decrement gives four attempts, with repeat_count 4, 3, 2 and 1.
            for (int repeat_count = 5; --repeat_count > 0; ) {
                if (doSubmit()) {
                    message.what = REPORT_SUCCESS;
                    message.obj = reposeContent;
                    break;
                }
                try {
                    message.what = REPORT_FAILED;
                    // Back-off grows by half a second per attempt: 5500, 6000, 6500 and 7000 ms,
                    // including a wait after the last failed attempt.
                    Thread.sleep(5 * 1000 + (5 - repeat_count) * 500);
                } catch (InterruptedException e) {
                    // An interrupt ends the retries at once; the outcome stays REPORT_FAILED and
                    // the reason becomes the exception message.
                    uploadFailReason = e.getMessage();
                    PushLog.inst().log(tag + ".run sleep exception " + e.getMessage());
                    break;
                }//end catch
            }

            //请求返回不为空
            try {
                // reposeContent is set only by doSubmit, which returns true only when it is
                // non-empty.
                if (reposeContent != null && !reposeContent.isEmpty()) {
                    // Reads the server reply into a local object; the request fields stay as they
                    // are. A reply without account, appID or
                    // resCode throws here, and the catch below skips all reporting and dispatch.
                    JSONObject m_jsonData = new JSONObject(reposeContent);
                    //...请求成功指标上报
                    if (message.what == REPORT_SUCCESS) {
                        //...上报注销结果指标
                        PushReporter.getInstance().newReportSucEvtToHiido(
                                m_jsonData.getLong("account"),
                                "AppUnBindResByHttpEventId",
                                TokenStore.getInstance().getTokenID());
                        //统计开发码到分析双指标
                        PushReporter.getInstance().newReportReturnCodeToMetrics(
                                "AppUnBindByHttpState",
                                "appUnBindResByHttpSucCnt");
                        //统计注销结果合成一个下发给appid
                        TokenStore.getInstance().dispatchUnBindRes(mContext,
                                m_jsonData.getInt("appID"),
                                m_jsonData.getString("account"),
                                m_jsonData.getInt("resCode"));
                        // A successful unbind clears any account saved earlier by
                        // saveUnBindFailedAccount.
                        mUnBindFailedAccount = "";
                    } else if (message.what == REPORT_FAILED) {//...请求失败指标上报
                        //...上报注销结果指标，401是为了跟一般的错误码分开方便分析问题
                        PushReporter.getInstance().newReportFailEvtToHiido(
                                m_jsonData.getLong("account"),
                                "AppUnBindResByHttpEventId",
                                "401", uploadFailReason,
                                TokenStore.getInstance().getTokenID());

                        //统计开发码到分析双指标
                        PushReporter.getInstance().newReportReturnCodeToMetrics(
                                "AppUnBindByHttpState",
                                "appUnBindsResByHttpFailCnt");
                        //统计注销结果合成一个下发给appid
                        TokenStore.getInstance().dispatchUnBindRes(mContext,
                                m_jsonData.getInt("appID"),
                                m_jsonData.getString("account"),
                                m_jsonData.getInt("resCode"));
                    } else {  //请求超时指标上报
                        //...上报注销结果指标，0跟应用服务器返回错误合起来
                        PushReporter.getInstance().newReportFailEvtToHiido(
                                m_jsonData.getLong("account"),
                                "AppUnBindResByHttpEventId",
                                "0", uploadFailReason,
                                TokenStore.getInstance().getTokenID());

                        //统计开发码到分析双指标
                        PushReporter.getInstance().newReportReturnCodeToMetrics(
                                "AppUnBindByHttpState",
                                "appUnBindResByHttpTimeoutCnt");
                        //同一个错误码返回，-1跟应用服务器返回0合起来
                        TokenStore.getInstance().dispatchUnBindRes(mContext,
                                m_jsonData.getInt("appID"),
                                m_jsonData.getString("account"), -1);
                    }
                } else {    //请求返回为空
                    // This branch has no reply, so m_jsonData here is the outer request object;
                    // appID and account come from the request and the event is reported with
                    // account 0.
                    PushLog.inst().log(tag + ".ReportTask run  reposeContent is null");
                    //token为空时保存当前account的值
                    if (TokenStore.getInstance().getTokenID() == null ||
                            TokenStore.getInstance().getTokenID().equals("")) {
                        // With no token the account is kept so callers can read it later through
                        // getUnBindFailedAccount.
                        saveUnBindFailedAccount(m_jsonData.getString("account"));
                    }

                    // 401 marks a failed request; 0 is used otherwise and is grouped with errors
                    // returned by the app server.
                    if (message.what == REPORT_FAILED) {//...请求失败指标上报
                        //...上报注销结果指标，401是为了跟一般的错误码分开方便分析问题
                        PushReporter.getInstance().newReportFailEvtToHiido(0L,
                                "AppUnBindResByHttpEventId",
                                "401", uploadFailReason,
                                TokenStore.getInstance().getTokenID());

                        //统计开发码到分析双指标
                        PushReporter.getInstance().newReportReturnCodeToMetrics(
                                "AppUnBindByHttpState",
                                "appUnBindsResByHttpFailCnt");
                        //统计结果合成一个下发给appid
                        TokenStore.getInstance().dispatchUnBindRes(mContext,
                                m_jsonData.getInt("appID"),
                                m_jsonData.getString("account"), 401);
                    } else {
                        //...上报注销结果指标，0跟应用服务器返回错误合起来
                        PushReporter.getInstance().newReportFailEvtToHiido(0L,
                                "AppUnBindResByHttpEventId",
                                "0", uploadFailReason,
                                TokenStore.getInstance().getTokenID());

                        //统计开发码到分析双指标
                        PushReporter.getInstance().newReportReturnCodeToMetrics(
                                "AppUnBindByHttpState",
                                "appUnBindResByHttpTimeoutCnt");
                        //统计结果合成一个下发给appid
                        TokenStore.getInstance().dispatchUnBindRes(mContext,
                                m_jsonData.getInt("appID"),
                                m_jsonData.getString("account"), 0);
                    }

                }
            } catch (Exception e) {
                // Any exception, such as a missing JSON key, skips the remaining reports and
                // dispatch, but the running flag is still cleared below.
                e.printStackTrace();
            }

            // Cleared only after all reporting, so unBindAccount keeps returning ON_PENDING until
            // the result has been dispatched.
            synchronized (YYTokenUnBindHttp.this) {
                is_runing = false;
            }


        }

        private boolean doSubmit() {
            // A new client is built for each attempt and its connection manager is shut down in
            // the finally block.
            d.b httpClient = null;
            try {
                BasicHttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        i.a);
                HttpConnectionParams.setSoTimeout(httpParameters,
                        i.b);
                httpClient = d.a(httpParameters);
                httpClient.getParams().setParameter(
                        "http.useragent", "Android ....");
                // Without a token no request is sent and the method falls through to return false;
                // a later retry may find a token that has since been stored.
                if (TokenStore.getInstance().getTokenID() == null ||
                        TokenStore.getInstance().getTokenID().equals("")) {
                    PushLog.inst().log(tag + ".doSubmit yytoken is null");
                    uploadFailReason = "yyToken is null";
                } else {
                    // Fills tokenID only when it is missing or empty, so a value set by
                    // unBindAccount is kept.
                    if(m_jsonData.optString("tokenID", "").equals("")) {
                        m_jsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                    }

                    PushLog.inst().log(tag + ".doSubmit yytoken is not null");
                    PushLog.inst().log(tag + ".doSubmit start to upload");
                    HttpPost httpPost = new HttpPost(m_url);
                    httpPost.setHeader("User-Agent", "Apache-HttpClient/android");
                    httpPost.setHeader("Accept", "*/*");
                    httpPost.setHeader("Cache-Control", "no-cache");
                    httpPost.setHeader("Keep-alive", "115");
                    httpPost.addHeader("content-type", "application/x-www-form-urlencoded");
                    httpPost.setEntity(new StringEntity(m_jsonData.toString(), "UTF-8"));
                    HttpResponse response = httpClient.a(httpPost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Set for every response, so on success the reason still reads, e.g.,
                    // httpStatusCode:200.
                    uploadFailReason = "httpStatusCode:" + String.valueOf(statusCode);
                    // Any status below 400, including 3xx, is treated as a reply to read.
                    if (statusCode < 400) {
                        InputStream inputStream = response.getEntity().getContent();
                        reposeContent = i.a(inputStream);
                        PushLog.inst().log(tag + ".doSubmit, mResult.content = " + reposeContent);
                        inputStream.close();
                        if(reposeContent!=null && !reposeContent.isEmpty()) {
                            return true;
                        } else {
                            uploadFailReason = "reposeContent is null or empty";
                            return false;
                        }
                    } else {
                        // A status of 400 or above falls through to return false, leaving the
                        // status code as the reason.
                        PushLog.inst().log(tag + ".doSubmit postfrom data error " + statusCode);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The exception text becomes the reason passed to the failure metrics in run.
                uploadFailReason = e.toString();
                PushLog.inst().log(tag + ".doSubmit, post failed " + e.toString());
                return false;
            } finally {
                if (httpClient != null) {
                    // Runs on success, failure and exception alike, so connections are not kept
                    // across attempts.
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return false;
        }
    }

    // 保存注销失败的account
    public void saveUnBindFailedAccount(String account) {
        mUnBindFailedAccount = account;
    }

    public String getUnBindFailedAccount() {
        return mUnBindFailedAccount;
    }

    public YYPushKitErrorCodes unBindAccount(String account) {
        // Empty, null and "0" accounts are rejected before any shared state is touched.
        if (null == account || account.length() == 0 || "0".equals(account)) {
            PushLog.inst().log(tag + ".unBindAccount, can't bind null account");
            return YYPushKitErrorCodes.PARAM_ERROR;
        }
        synchronized (this) {
            // Only one unbind may be in flight; the check and the later start are separate locked
            // steps.
            if (is_runing) {
                return YYPushKitErrorCodes.ON_PENDING;
            }
        }
        String ip = AppPushInfo.getPushTestEnvIp();
        boolean bTestEnv = false;
        // A configured test host counts only if it parses as an IP address or a domain; otherwise
        // the production URL is used.
        if (ip != null && (StringUtil.isIp(ip) || StringUtil.isDomain(ip))) {
            bTestEnv = true;
        }
        String unBindIP = releaseUnBindUrl;
        if (bTestEnv) {
            unBindIP = String.format(testUnBindUrl, ip);
            PushLog.inst().log(tag + ".unBindAccount, connect to Test Environment:" + ip);
        } else {
            PushLog.inst().log(tag + ".unBindAccount, connect to Production Environment");
        }

        // Context comes from the YYPush singleton and is used to read the app key, ticket and
        // device id.
        Context ctx = YYPush.getInstace().getContext();

        getinstance().setRequstUrl(unBindIP);
        // All fields are set again on every call so each request carries the current values.
        getinstance().setReportValue("appID", AppPushInfo.getYYKey(ctx));
        getinstance().setReportValue("account", account);
        getinstance().setReportValue("ticket", AppPushInfo.getYYAuthTicket(ctx));
        getinstance().setReportValue("term", "1");

        //多账号绑定标记
        getinstance().setReportValue("multiBind", false);

        // Token as it is now; if it is still empty, doSubmit retries reading it on each attempt.
        getinstance().setReportValue("tokenID", TokenStore.getInstance().getTokenID());
        getinstance().setReportValue("deviceID", DeviceProxy.getHdid(ctx));
        getinstance().asyncSubmitFrom(ctx);
        PushLog.inst().log(tag + ".unBindAccount, call asyncSubmitFrom, appid = "
                + AppPushInfo.getYYKey(ctx) + ", account = " + account);

        // SUCCESS means only that submission was requested; the server result reaches the app
        // through TokenStore.dispatchUnBindRes.
        return YYPushKitErrorCodes.SUCCESS;
    }
}
