/*
 * Sends an account-binding request for the push service over HTTP and reports how it went.
 * bindAccount gathers the app key, account, ticket, tokens and device ID into the shared
 * m_jsonData. It then calls asyncSubmitFrom, which starts one background ReportTask while
 * is_runing is false. The task posts m_jsonData, with up to four attempts and a growing pause
 * after each failure. It then sends metrics and Hiido events through PushReporter and hands a
 * result code to TokenStore.dispatchBindRes. Because the request URL and body live in singleton
 * fields, they must be set before asyncSubmitFrom starts the task.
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
import com.yy.pushsvc.simplify.PushDBHelper;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;
import com.yy.pushsvc.util.SystemUtil;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class YYTokenBindHttp {
    private static final YYTokenBindHttp instance = new YYTokenBindHttp();
    public static String tag = "YYTokenBindHttp";
    private String m_url;
    /**
     * Set to true when a ReportTask thread starts and back to false at the end of its run; while
     * true, bindAccount returns ON_PENDING and asyncSubmitFrom starts nothing.
     */
    private Boolean is_runing=false;
    /**
     * Static and shared by every task. The constructor resets it, each attempt overwrites it, and
     * it is passed as the reason text in failure events.
     */
    private static volatile String uploadFailReason;
    /**
     * Gets the task's account when the platform token the task checks is empty; the task still
     * goes on to submit.
     */
    public volatile String saveAccount = "";
    /**
     * Holds the request's account when a bind ends with an empty response and TokenStore has no
     * token ID; a successful bind clears it.
     */
    private volatile  String mBindFailedAccount="";
    private static String relesaseBindUrl = "https://short-push.example/push/RegPushApp";
    /**
     * The %s is filled with the test environment IP or domain from AppPushInfo.getPushTestEnvIp,
     * giving a URL on port 4080.
     */
    private static String testBindUrl = "https://%s:4080/push/RegPushApp";
    /**
     * Starts as the request body and is posted as JSON text. After a non-empty response it is
     * replaced by the parsed response, and later setReportValue calls write into that object.
     */
    private JSONObject m_jsonData = new JSONObject();

    /**
     * These three values are only used as msg.what to pick the reporting branch after the retry
     * loop.
     */
    private static int REPORT_SUCCESS = 0;
    private static int REPORT_FAILED = 1;
    private static int REPORT_TIMEOUT = 2;
    /**
     * 获取唯一实例
     * @return 唯一实例
     */
    public static YYTokenBindHttp getinstance() {
        return instance;
    }

    private YYTokenBindHttp() {
    }
    /**
     * A put replaces any earlier value for the key; with org.json a null value removes the key, so
     * a null tokenID leaves no tokenID entry.
     */
    public void setReportValue(String key, Object value) {
        try {
            m_jsonData.put(key,value);
        }
        catch (JSONException e)
        {
            PushLog.inst().log("set json data exception " + e.getMessage());
        }
    }

    /**
     * One instance runs per bind request; it reads m_url and m_jsonData when it runs, not when it
     * is built.
     */
    private class ReportTask implements Runnable {
        private String reposeContent;
        private Context mContext;
        /**
         * The default instance is always replaced by the constructor argument.
         */
        private PushDBHelper.PushAccountInfo mAccountInfo = new PushDBHelper.PushAccountInfo();
        public ReportTask(Context c, PushDBHelper.PushAccountInfo accountInfo) {
            mContext = c;
            mAccountInfo = accountInfo;
            uploadFailReason = "uploadInitState";
        }

        public void run() {
            // MIUI and Huawei devices need the system token, and other devices need the
            // third-party token; if that token is empty, the account is only recorded and the bind
            // still goes ahead.
            if (SystemUtil.isMiUi() || SystemUtil.isHuaWei()){
                if(mAccountInfo.mSysToken == null || mAccountInfo.mSysToken.length==0) {
                    PushLog.inst().log(tag + ".wait for system or third token return to rebind account = " + mAccountInfo.mAccount);
                    saveAccount = mAccountInfo.mAccount;
                }
            }

            if(!(SystemUtil.isMiUi() || SystemUtil.isHuaWei())) {
                if (mAccountInfo.mThirdToken == null || mAccountInfo.mThirdToken.length == 0) {
                    PushLog.inst().log(tag + ".wait for system or third token return to rebind account = " + mAccountInfo.mAccount);
                    saveAccount = mAccountInfo.mAccount;
                }
            }
            // The bind info is saved through TokenStore before any network attempt, so it is
            // stored even if every attempt fails.
            TokenStore.getInstance().saveBindInfo(mAccountInfo);
            PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindReqByHttpCnt");
            Message msg = new Message();
            msg.what = REPORT_TIMEOUT;
            // The pre-decrement runs the loop with tryCount 4, 3, 2 and 1, so there are at most
            // four attempts. After failures the sleeps are 5500, 6000, 6500 and 7000 ms, including
            // one after the last attempt.
            int tryCount = 5;
            while (--tryCount > 0) {
                if (doSubmit()) {
                    msg.what = REPORT_SUCCESS;
                    msg.obj = reposeContent;
                    break;
                } else {
                    try {
                        // Set before sleeping, so after any failed attempt the state is FAILED
                        // unless a later attempt succeeds.
                        msg.what = REPORT_FAILED;
                        Thread.sleep((5 - tryCount) * 500 + 5 * 1000);
                    } catch (InterruptedException e) {
                        // An interrupt stops the retries at once and keeps the interrupt message
                        // as the failure reason.
                        uploadFailReason = e.getMessage();
                        PushLog.inst().log(tag + ".run sleep exception " + e.getMessage());
                        break;
                    }
                }
            }
            try {
                // reposeContent stays null or empty unless doSubmit read a non-empty body. In that
                // case doSubmit returned true, so this branch follows a success.
                if (reposeContent != null && !reposeContent.isEmpty()) {
                    m_jsonData = new JSONObject(reposeContent);
                    if (msg.what == REPORT_SUCCESS) {
                        // optLong parses the account string. A non-numeric account is reported
                        // as 0, and the bind result is still dispatched.
                        PushReporter.getInstance().newReportSucEvtToHiido(m_jsonData.optLong("account"), "AppBindResByHttpEventId", TokenStore.getInstance().getTokenID());
                        PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindResByHttpSucCnt");
                        // appID, account and resCode are read from the server's response, and
                        // resCode is passed through as the bind result.
                        TokenStore.getInstance().dispatchBindRes(mContext, m_jsonData.getInt("appID"), m_jsonData.getString("account"), m_jsonData.getInt("resCode"));
                        mBindFailedAccount="";
                    } else if (msg.what == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(m_jsonData.getLong("account"), "AppBindResByHttpEventId", "401", uploadFailReason, TokenStore.getInstance().getTokenID());
                        PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindsResByHttpFailCnt");
                        TokenStore.getInstance().dispatchBindRes(mContext, m_jsonData.getInt("appID"), m_jsonData.getString("account"), m_jsonData.getInt("resCode"));
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(m_jsonData.getLong("account"), "AppBindResByHttpEventId", "0", uploadFailReason, TokenStore.getInstance().getTokenID());
                        PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindResByHttpTimeoutCnt");
                        TokenStore.getInstance().dispatchBindRes(mContext, m_jsonData.getInt("appID"), m_jsonData.getString("account"), -1);
                    }
                }else{
                    // With no response body, m_jsonData still holds the request that bindAccount
                    // built, so appID and account come from the request.
                    PushLog.inst().log(tag + ".ReportTask run  reposeContent is null");
                    if(TokenStore.getInstance().getTokenID()==null || TokenStore.getInstance().getTokenID().equals("")){
                        // An empty token ID makes every doSubmit fail before posting, so the
                        // account is kept for getBindFailedAccount.
                        saveBindFailedAccount(m_jsonData.getString("account"));
                    }
                    if(msg.what == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(0L, "AppBindResByHttpEventId", "401", uploadFailReason, TokenStore.getInstance().getTokenID());
                        PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindsResByHttpFailCnt");
                        // A failed bind with no response is dispatched with the fixed code 401 and
                        // a zero account in the Hiido event.
                        TokenStore.getInstance().dispatchBindRes(mContext, m_jsonData.getInt("appID"), m_jsonData.getString("account"), 401);

                    }else {
                        PushReporter.getInstance().newReportFailEvtToHiido(0L, "AppBindResByHttpEventId", "0", uploadFailReason, TokenStore.getInstance().getTokenID());
                        PushReporter.getInstance().newReportReturnCodeToMetrics("AppBindByHttpState","appBindResByHttpTimeoutCnt");
                        TokenStore.getInstance().dispatchBindRes(mContext,m_jsonData.getInt("appID"), m_jsonData.getString("account"), 0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Clearing the flag lets the next bindAccount start a new task. Any exception in the
            // reporting block is caught above, so that block cannot skip this step.
            synchronized (is_runing)
            {
                is_runing = false;
            }
        }

        /**
         * One HTTP attempt. It returns true only for a status below 400 with a non-empty body
         * stored in reposeContent; every other outcome sets uploadFailReason and returns false.
         */
        private boolean doSubmit() {
            d.b client = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // The connection timeout comes from i.a and the socket timeout from i.b, and a new
                // client is built for each attempt.
                HttpConnectionParams.setConnectionTimeout(httpParameters, i.a);
                HttpConnectionParams.setSoTimeout(httpParameters, i.b);
                client = d.a(httpParameters);
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "Android ....");
                // Without a token ID from TokenStore nothing is posted, and the attempt counts as
                // a failure that still uses up a retry and its sleep.
                if(TokenStore.getInstance().getTokenID() !=null && !TokenStore.getInstance().getTokenID().equals("")){
                    // a missing tokenID key must not abort the upload; fill it in from the store
                    if(m_jsonData.optString("tokenID").equals("")){
                        m_jsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                    }
                    PushLog.inst().log(tag + ".doSubmit yytoken is not null");
                    PushLog.inst().log(tag + ".doSubmit start to upload");
                    HttpPost post = new HttpPost(m_url);
                    post.setHeader("User-Agent", "Apache-HttpClient/android");
                    post.setHeader("Accept", "*/*");
                    post.setHeader("Cache-Control", "no-cache");
                    post.setHeader("Keep-alive", "115");
                    post.addHeader("content-type", "application/x-www-form-urlencoded");

                    // The body is the JSON text sent as UTF-8, even though the content-type header
                    // says form-urlencoded.
                    StringEntity entity = new StringEntity(m_jsonData.toString(),HTTP.UTF_8);
                    post.setEntity(entity);
                    HttpResponse response = client.a(post);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Recorded even for successful statuses; a later step may overwrite it with a
                    // more specific reason.
                    uploadFailReason ="httpStatusCode:"+String.valueOf(statusCode);
                    // Statuses below 400, such as 3xx, go on to read the body and can count as
                    // success.
                    if (statusCode >= 400) {
                        PushLog.inst().log(tag + ".doSubmit postfrom data error " + statusCode);
                        return false;
                    }
                    InputStream in = response.getEntity().getContent();
                    reposeContent = i.a(in);
                    PushLog.inst().log(tag + ".doSubmit, mResult.content = " + reposeContent);
                    in.close();
                    if (reposeContent == null || reposeContent.isEmpty()) {
                        uploadFailReason = "reposeContent is null or empty";
                        return false;
                    }
                    return true;
                }else {
                    PushLog.inst().log(tag + ".doSubmit yytoken is null");
                    uploadFailReason = "yyToken is null";
                    return false;
                }
            } catch (Exception e) {
                uploadFailReason = e.toString();
                e.printStackTrace();
                PushLog.inst().log(tag + ".doSubmit, post failed " + e.toString());
                return false;
            } finally {
                // The connection manager is shut down after every attempt, successful or not,
                // whenever a client was built.
                if (client != null)
                    client.getConnectionManager().shutdown();
            }
        }
    }
    /**
     * The thread starts only when no task is running; otherwise the call is ignored without any
     * notice to the caller.
     */
    public void asyncSubmitFrom(Context c,PushDBHelper.PushAccountInfo accountInfo)
    {
        synchronized (is_runing)
        {
            if(!is_runing)
            {
                new Thread(new ReportTask(c,accountInfo)).start();
                is_runing = !is_runing;
            }
        }

    }

    /**
     * 使用yypush账号做绑定
     *
     * @param account
     *            业务账号
     * @return 是否调用异步发送成功
     */
    public YYPushKitErrorCodes bindAccount(String account) {
        synchronized (is_runing)
        {
            // Returning ON_PENDING here leaves m_jsonData and m_url untouched while a task is
            // using them.
            if(is_runing)
            {
                return YYPushKitErrorCodes.ON_PENDING;
            }
        }
        String sysToken = TokenStore.getInstance().getSysToken(YYPush.getInstace().getContext());
        String thirdToken = TokenStore.getInstance().getFcmToken(YYPush.getInstace().getContext());
        PushDBHelper.PushAccountInfo accountInfo = new PushDBHelper.PushAccountInfo();
        String mTestEnvIp = AppPushInfo.getPushTestEnvIp();
        // The test environment is used only when the configured value is a valid IP or domain;
        // null or anything else selects the release URL.
        boolean testEnv = (mTestEnvIp != null && (StringUtil.isIp(mTestEnvIp) || StringUtil.isDomain(mTestEnvIp)))?true:false;
        String reqUrl = relesaseBindUrl;
        if(testEnv) {
            reqUrl = String.format(testBindUrl, mTestEnvIp);
            PushLog.inst().log("YYTokenBindHttp.bindAccount, connect to Test Environment:" + mTestEnvIp);
        } else {
            PushLog.inst().log("YYTokenBindHttp.bindAccount, connect to Production Environment");
        }
        Context c = YYPush.getInstace().getContext();
        // These calls fill the singleton's shared request before asyncSubmitFrom. A second call
        // overwrites the same keys, and keys it does not set keep their old values.
        getinstance().setRequstUrl(reqUrl);
        getinstance().setReportValue("appID",AppPushInfo.getYYKey(c));
        getinstance().setReportValue("account", account);
        getinstance().setReportValue("ticket", AppPushInfo.getYYAuthTicket(c));
        getinstance().setReportValue("sdkVer", String.valueOf(AppPushInfo.getYYPushVersionNo(c)));
        getinstance().setReportValue("appVer", AppPushInfo.getAppVersion());
        getinstance().setReportValue("term", "1");
        getinstance().setReportValue("multiBind",false);
        getinstance().setReportValue("tokenID", TokenStore.getInstance().getTokenID());

        getinstance().setReportValue("deviceID", DeviceProxy.getHdid(c));
        getinstance().setReportValue("thirdtokenSys",sysToken);
        getinstance().setReportValue("thirdtokenNonSys",thirdToken);
        // getTokenMask's value is sent as a decimal string.
        getinstance().setReportValue("thirdtokenMask", String.valueOf(TokenStore.getInstance().getTokenMask()));
        // A Xiaomi or Huawei token is marked as reporting only when a non-empty system token is
        // about to be sent.
        if(SystemUtil.isMiUi() && (!sysToken.equals(""))) {
            TokenStore.getInstance().mTokenState.put("Xiaomi", TokenStore.reportTokenState.reporting);
        }
        if(SystemUtil.isHuaWei() && (!sysToken.equals(""))) {
            TokenStore.getInstance().mTokenState.put("HUAWEI", TokenStore.reportTokenState.reporting);
        }
        accountInfo.mAppID = AppPushInfo.getYYKey(c);
        accountInfo.mAppver = AppPushInfo.getAppVersion();
        accountInfo.mTicket = AppPushInfo.getYYAuthTicket(c).getBytes();
        accountInfo.mMulti = false;
        // The byte copies give ReportTask its token-empty checks and TokenStore.saveBindInfo its
        // stored values.
        accountInfo.mSysToken = sysToken.getBytes();
        accountInfo.mThirdToken = thirdToken.getBytes();
        getinstance().asyncSubmitFrom(c, accountInfo);
        PushLog.inst().log("YYTokenBindHttp.bindAccount, call asyncSubmitFrom, appid = " + AppPushInfo.getYYKey(c) + ", account = " + account);
        // SUCCESS means a submit was requested, not that the bind finished; the outcome comes
        // later through TokenStore.dispatchBindRes.
        return YYPushKitErrorCodes.SUCCESS;
    }
    public void setRequstUrl(String url){
        m_url=url;
    }
    public void saveBindFailedAccount(String account){
        mBindFailedAccount=account;
    }
    public String getBindFailedAccount(){
        return mBindFailedAccount;
    }
}
