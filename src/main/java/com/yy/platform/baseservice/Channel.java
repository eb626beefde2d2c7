/*
 * Runs one client connection to a push and RPC service on Android. Outgoing calls (bind, unbind,
 * RPC, broadcast subscription) build a request, store it in mRequests under a fresh id, encode it
 * and pass the bytes to ServiceTransport. Callbacks coming back from the transport (OnResponse,
 * OnNotify, OnChannelStatus and the OnReport methods) decode a payload, then either complete the
 * stored request, notify listeners through Handlers, or forward metrics to mStatisApi. A
 * connectivity receiver registered in the constructor keeps mLastNetworkStatus current and reports
 * each change to the transport.
 */
package com.yy.platform.baseservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.Listeners.BroadcastListener;
import com.yy.platform.baseservice.Listeners.ChannelStatusListener;
import com.yy.platform.baseservice.Listeners.ErrorListener;
import com.yy.platform.baseservice.Listeners.ForceUnbindListener;
import com.yy.platform.baseservice.Listeners.HiidoMetricsListener;
import com.yy.platform.baseservice.Listeners.TokenProvider;
import com.yy.platform.baseservice.Listeners.UnicastListener;
import com.yy.platform.baseservice.util.BroadcastGroup;
import com.yy.platform.baseservice.env.Endpoint;
import com.yy.platform.baseservice.protocol.ChannelInfo;
import com.yy.platform.baseservice.protocol.ClientConfig;
import com.yy.platform.baseservice.protocol.LoginInfo;
import com.yy.platform.baseservice.protocol.PushMessage;
import com.yy.platform.baseservice.protocol.RouteInfo;
import com.yy.platform.baseservice.protocol.ServerInfo;
import com.yy.platform.baseservice.protocol.SubscribeResult;
import com.yy.platform.baseservice.protocol.UploadReply;
import com.yy.platform.baseservice.request.AppConfigRequest;
import com.yy.platform.baseservice.request.BaseRequest;
import com.yy.platform.baseservice.request.LoginRequest;
import com.yy.platform.baseservice.request.ReportRequest;
import com.yy.platform.baseservice.request.TagRequest;
import com.yy.platform.baseservice.request.TimedRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Channel implements ServiceApi {
    /**
     * Passed as the first argument of every int-coded single metric call in this class.
     */
    private static final int mMetricsSCode = 50181;

    private TokenProvider mProvider = null;
    private ChannelStatusListener mListener = null;
    private ForceUnbindListener mAuthNotify = null;
    /**
     * Copy-on-write lists let the dispatch loops iterate while listeners are added or removed on
     * other threads, without ConcurrentModificationException; every listener in these lists is
     * called on the main thread.
     */
    private List<BroadcastListener> mBroadcastListeners = new CopyOnWriteArrayList<>();
    private List<UnicastListener> mUnicastListeners = new CopyOnWriteArrayList<>();
    /**
     * Requests waiting for a reply, keyed by the id returned to the caller. An entry leaves the
     * map when its response arrives or when sending it fails.
     */
    private Map<Integer, BaseRequest> mRequests = null;
    /**
     * Each of these maps sends a listener's callbacks to the Handler it registered with.
     * Registering the same listener again replaces its Handler instead of adding a second entry.
     */
    private Map<ChannelStatusListener, Handler> mOtherListener = null;
    private Map<BroadcastListener, Handler> mOtherBroadListener = null;
    private Map<UnicastListener, Handler> mOtherUniListener = null;
    private int mId = -1;
    private Endpoint.Listener mLogger = null;
    HiidoMetricsListener mStatisApi;
    private Context mContext = null;
    private Handler mMainHandler = null;
    /**
     * Server clock minus local clock in milliseconds; stays 0 until the first OnSyncServerTime.
     */
    private Long mServerTimeDiff = 0L;
    /**
     * Holds a ConnectivityManager type code, or -1 for no usable network. The -100 start value
     * matches no type, so the first checkNetwork always records a result instead of taking the
     * "not changed" early return.
     */
    private int mLastNetworkStatus = -100;
    ErrorListener mReportPktApi;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Snapshot taken before checkNetwork overwrites the field, so a change can be
            // detected. Example: wifi to mobile gives old TYPE_WIFI, new TYPE_MOBILE, and
            // networkChange(2) is sent.
            int old = mLastNetworkStatus;
            checkNetwork(context);
            if (old != mLastNetworkStatus) {
                YYServiceCore.logMessage("Network type changed,previous status:" + old);
                // 1: wifi, 2: mobile, 0: no network
                networkChange(mLastNetworkStatus == ConnectivityManager.TYPE_WIFI ? 1 : (mLastNetworkStatus == ConnectivityManager.TYPE_MOBILE ? 2 : 0));
            }
        }
    };

    /**
     * The Handler is bound to the main looper, so every callback posted through mMainHandler runs
     * on the UI thread. The constructor also checks the network once, so the status is known
     * before the first connectivity broadcast arrives.
     */
    public Channel(final Context context, long id, Endpoint.Listener logger) {
        mLogger = logger;
        mContext = context;
        mMainHandler = new Handler(mContext.getMainLooper());
        mListener = null;
        mRequests = new ConcurrentHashMap<Integer, BaseRequest>();
        mOtherListener = new ConcurrentHashMap<ChannelStatusListener, Handler>();
        mOtherBroadListener = new ConcurrentHashMap<BroadcastListener, Handler>();
        mOtherUniListener = new ConcurrentHashMap<UnicastListener, Handler>();
        // Stub used until setHiidoMetricsApi supplies a real listener. Because it only logs, the
        // OnReport methods can call mStatisApi without a null check.
        mStatisApi = new HiidoMetricsListener() {
            @Override
            public void onHiidoMetric(int proc, String code, long uid, String text) {
                OnLog("no hiido statis api set".getBytes());
            }

            @Override
            public void onHiidoMetric(int proc, String code, String sn, long rtt) {
                OnLog("no hiido statis api set".getBytes());
            }

            @Override
            public void onHiidoMetric(String proc, Map<String, Integer> codes, Map<String, Long> nums, Map<String, String> keys) {
                OnLog("no hiido statis api set".getBytes());
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
        checkNetwork(mContext);
    }

    /**
     * Only a CONNECTED active network of type wifi or mobile is kept. A null manager, no active
     * network, a disconnected state, any other type (for example ethernet) or an exception all
     * fall through to -1.
     */
    private void checkNetwork(Context context){
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            if (connMgr != null && (info = connMgr.getActiveNetworkInfo()) != null &&
                    info.getState()!= null && info.getState() == NetworkInfo.State.CONNECTED) {
                    YYServiceCore.logMessage("Network value is " + info.getType());
                    // Leaves the field untouched when the type is the same as last time, so the
                    // receiver sees no change and sends nothing to the transport.
                    if (mLastNetworkStatus == info.getType()) {
                        YYServiceCore.logMessage("Network type not changed:" + mLastNetworkStatus);
                        return;
                    }
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        YYServiceCore.logMessage("Network is TYPE_WIFI");
                        mLastNetworkStatus = ConnectivityManager.TYPE_WIFI;
                        return;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        YYServiceCore.logMessage("Network is TYPE_MOBILE");
                        mLastNetworkStatus = ConnectivityManager.TYPE_MOBILE;
                        return;
                    }
            }
        }
        catch (Exception e){YYServiceCore.logMessage("Network ex:" + e.getMessage());}
        // Reached by fall-through from every case that did not return above, including a caught
        // exception.
        mLastNetworkStatus = -1;
        YYServiceCore.logMessage("Network is invalidate");
    }

    // libyyservicesdk.so is not packaged: ServiceTransport carries these calls in process.
    private int close() { return ServiceTransport.close(this); }

    private int connect(short type, byte[] host, int timeout) { return ServiceTransport.connect(this, host); }

    private int networkChange(int status) { return ServiceTransport.networkChange(this, status); }

    private int request(byte[] req) { return ServiceTransport.request(this, req); }

    /**
     * Always returns a non-null array: an empty one when no provider is set or when the provider
     * returns null. Locking on the provider serializes concurrent getToken calls made through this
     * method.
     */
    byte[] requestToken(final long uid) {
        if (mProvider == null) {
            return "".getBytes();
        }
        synchronized (mProvider) {
            byte[] ret = mProvider.getToken(uid);
            if (ret == null) {
                return "".getBytes();
            }
            return ret;
        }
    }

    private int setDefaultArgs(byte[] tp) { return ServiceTransport.setDefaultArgs(this, tp); } // 1:route, 2:header

    /**
     * The primary listener is checked when the runnable runs, not when it is posted, so it may be
     * set or replaced by startConnect in between. Each extra listener gets its own post to its own
     * Handler, so the delivery order across Handlers is not fixed.
     */
    void OnChannelStatus(final int status) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                synchronized (mListener) {
                    mListener.onStatusChanged(status);
                }
            }
        });
        synchronized (mOtherListener) {
            for (final Map.Entry<ChannelStatusListener, Handler> entry : mOtherListener.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        entry.getKey().onStatusChanged(status);
                    }
                });
            }
        }
    }

    /**
     * Posting to the main thread means the logger always receives messages on the UI thread. The
     * bytes become a String using the platform default charset.
     */
    private void OnLog(final byte[] message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLogger == null) {
                    return;
                }
                synchronized (mLogger) {
                    mLogger.onResult(new String(message));
                }
            }
        });
    }

    // 4: force unbind, 6: broadcast, 7: unicast
    void OnNotify(final long type, final byte[] payload) {
        // The payload is decoded once on the calling thread before posting, and the posted
        // runnables only read the decoded fields. Notification types other than 4, 6 and 7 are
        // ignored.
        if (type == 4L) {
            final ServerInfo serverInfo = new ServerInfo();
            serverInfo.decode(payload);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read once into a local because setForceUnBindListener may
                    // set it to null at any time.
                    final ForceUnbindListener notify = mAuthNotify;
                    if (notify == null) {
                        return;
                    }
                    synchronized (notify) {
                        notify.onForceUnbind(serverInfo.requestId, serverInfo.resultCode, serverInfo.message);
                    }
                }
            });
            return;
        }

        // A broadcast goes first to the main-thread list, then to each Handler-bound listener. A
        // listener registered in both registries is called twice.
        if (type == 6L) {
            final LoginInfo loginInfo = new LoginInfo();
            loginInfo.decode(payload);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mBroadcastListeners) {
                        for (BroadcastListener listener : mBroadcastListeners) {
                            listener.onBroadcast(
                                    loginInfo.userId,
                                    loginInfo.sessionId,
                                    loginInfo.flags,
                                    loginInfo.token,
                                    loginInfo.secret,
                                    loginInfo.host,
                                    loginInfo.payload);
                        }
                    }
                }
            });
            synchronized (mOtherBroadListener) {
                for (final Map.Entry<BroadcastListener, Handler> entry : mOtherBroadListener.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onBroadcast(loginInfo.userId,
                                    loginInfo.sessionId,
                                    loginInfo.flags,
                                    loginInfo.token,
                                    loginInfo.secret,
                                    loginInfo.host,
                                    loginInfo.payload);
                        }
                    });
                }
            }
            return;
        }

        // Same two-registry dispatch as broadcasts, but the decoded UploadReply fields are passed
        // to onUnicast.
        if (type == 7L) {
            final UploadReply uploadReply = new UploadReply();
            uploadReply.decode(payload);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mUnicastListeners) {
                        for (UnicastListener listener : mUnicastListeners) {
                            listener.onUnicast(uploadReply.sid, uploadReply.nodeName,
                                    uploadReply.region, uploadReply.zone, uploadReply.data);
                        }
                    }
                }
            });
            synchronized (mOtherUniListener) {
                for (final Map.Entry<UnicastListener, Handler> entry : mOtherUniListener.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onUnicast(uploadReply.sid, uploadReply.nodeName,
                                    uploadReply.region, uploadReply.zone, uploadReply.data);
                        }
                    });
                }
            }
            return;
        }
    }

    /**
     * A retryCount of 0 sends the single metric with platform + appId as its long argument. Any
     * other value except -1 sends it with 0L. A value of -1 sends no single metric. The map metric
     * is sent in all three cases. Example: retryCount 3 sends (code, "cap", 0L, "3").
     */
    private void OnReportConnectQualityApi(byte[] payload){
        ChannelInfo connectInfo = new ChannelInfo();
        connectInfo.decode(payload);
        if(connectInfo.retryCount == 0){
            mStatisApi.onHiidoMetric(mMetricsSCode, "cap", connectInfo.platform + connectInfo.appId, String.valueOf(connectInfo.retryCount));
        }
       else if(connectInfo.retryCount != -1){
            mStatisApi.onHiidoMetric(mMetricsSCode, "cap", 0L, String.valueOf(connectInfo.retryCount));
        }

        Map<String,Integer> codeMaps = new HashMap<>();
        codeMaps.put("said", connectInfo.timeoutMs);
        codeMaps.put("dnt", connectInfo.protocol);
        codeMaps.put("lbt", connectInfo.appId);
        codeMaps.put("apt", connectInfo.platform);
        codeMaps.put("no", connectInfo.compressed ? 1:0);
        codeMaps.put("code", connectInfo.retryCount);
        // The constant entries pf=2 and sv=4 are added to every map metric in this class.
        codeMaps.put("pf", 2);
        codeMaps.put("sv", 4);

        Map<String,Long> numMaps = new HashMap<>();

        Map<String,String> keyMaps = new HashMap<>();
        keyMaps.put("lbip", connectInfo.appKey);
        keyMaps.put("apip", connectInfo.osVersion);
        keyMaps.put("uip", connectInfo.deviceId);
        mStatisApi.onHiidoMetric("ystap", codeMaps, numMaps, keyMaps);
    }

    /**
     * Reports the decoded topic and offset as one single metric, with the fixed text "200".
     */
    private void OnReportDelayApi(byte[] payload){
        RouteInfo routeInfo = new RouteInfo();
        routeInfo.decode(payload);
        mStatisApi.onHiidoMetric(mMetricsSCode, routeInfo.topic, routeInfo.offset, "200");
    }

    /**
     * The same three maps are passed to every map metric in this method, and "code" and "num" are
     * overwritten between sends. Each call therefore gets whatever values the map holds at the
     * moment of that call.
     */
    private void OnReportNotifyApi(byte[] payload){
        ClientConfig config = new ClientConfig();
        config.decode(payload);

        Map<String,Integer> codeMaps = new HashMap<>();
        codeMaps.put("said", config.port);
        codeMaps.put("no", config.debug ? 1 : 0);
        codeMaps.put("sv", 4);
        codeMaps.put("pf", 2);

        Map<String,Long> numMaps = new HashMap<>();
        numMaps.put("uid", config.timestamp);

        Map<String,String> keyMaps = new HashMap<>();
        keyMaps.put("apip", config.ip);

        // Example for name "bcs" with mode 5 and level 0: a "ystbroadcast" metric is sent with
        // code=0 and num=5, then a "bcs_success" single metric with 5. Each of the three blocks
        // runs only when its counter field is positive.
        if("bcs".equals(config.name)){
            if(config.mode > 0) {
                codeMaps.put("code", config.level);
                codeMaps.put("num", config.mode);
                mStatisApi.onHiidoMetric("ystbroadcast", codeMaps, numMaps, keyMaps);
                if(config.level == 0){
                    mStatisApi.onHiidoMetric(mMetricsSCode, config.name, "bcs_success", config.mode);
                }
            }

            if(config.status > 0) {
                codeMaps.put("code", config.count);
                codeMaps.put("num", config.status);
                mStatisApi.onHiidoMetric("ystbroadcast", codeMaps, numMaps, keyMaps);
                if(config.count == 1){
                    mStatisApi.onHiidoMetric(mMetricsSCode, config.name, "bcs_fail", config.status);
                }
            }

            if(config.group > 0) {
                codeMaps.put("code", config.channelType);
                codeMaps.put("num", config.group);
                mStatisApi.onHiidoMetric("ystbroadcast", codeMaps, numMaps, keyMaps);
                if(config.channelType == 2){
                    mStatisApi.onHiidoMetric(mMetricsSCode, config.name, "bcs_disorder", config.group);
                }
            }
        }else {
            // Other names also record "uri" and build the success or failure key from the name.
            // Example: name "login" gives "login_success". This branch has no disorder block.
            keyMaps.put("uri", config.name);
            if(config.mode > 0) {
                codeMaps.put("code", config.level);
                codeMaps.put("num", config.mode);
                mStatisApi.onHiidoMetric("ystcrc", codeMaps, numMaps, keyMaps);
                if(config.level == 0){
                    mStatisApi.onHiidoMetric(mMetricsSCode, config.name, String.format("%s_success", config.name), config.mode);
                }
            }

            if(config.status > 0) {
                codeMaps.put("code", config.count);
                codeMaps.put("num", config.status);
                mStatisApi.onHiidoMetric("ystcrc", codeMaps, numMaps, keyMaps);
                if(config.count == 1){
                    mStatisApi.onHiidoMetric(mMetricsSCode, config.name, String.format("%s_fail", config.name), config.status);
                }
            }
        }
    }
    /**
     * The log line is always posted. The error callback is posted only when an ErrorListener has
     * been set, and the bytes are turned into Strings with the default charset.
     */
    private void OnReportPktErr(final int code,final  byte[] pkt,final  byte[] desc) {
        OnLog(("error pkt,code:" + code + ",pkt len:" + pkt.length).getBytes());
        if (mReportPktApi == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReportPktApi.onError(code, new String(pkt), new String(desc));
            }
        });
    }

    /**
     * The single metric is always sent. The map metric is sent only for a non-empty tag. The (int)
     * cast of startTime keeps only the low 32 bits of values outside the int range.
     */
    private void OnReportResponseApi(byte[] payload){
        PushMessage pushMessage = new PushMessage();
        pushMessage.decode(payload);
        mStatisApi.onHiidoMetric(mMetricsSCode, pushMessage.title, pushMessage.startTime, pushMessage.body);
        if(pushMessage.tag != null && !pushMessage.tag.isEmpty()){
            Map<String,Integer> codeMaps = new HashMap<>();
            codeMaps.put("said", pushMessage.kind);
            codeMaps.put("rtt", (int)pushMessage.startTime);
            codeMaps.put("sc", pushMessage.badge);
            codeMaps.put("cc", pushMessage.priority);
            codeMaps.put("no", pushMessage.silent?1:0);
            codeMaps.put("pf", 2);
            codeMaps.put("sv", 4);


            Map<String,Long> numMaps = new HashMap<>();
            numMaps.put("uid", pushMessage.expireAt);

            Map<String,String> keyMaps = new HashMap<>();
            keyMaps.put("sn", pushMessage.action);
            keyMaps.put("fn", pushMessage.extra);
            keyMaps.put("tid", pushMessage.tag);
            mStatisApi.onHiidoMetric("ystrpc", codeMaps, numMaps, keyMaps);
        }
    }

    /**
     * Every decoded unicast report becomes exactly one "ystunicast" map metric, with userUid as
     * the only long entry.
     */
    private void OnReportUnicastApi(byte[] payload){
        SubscribeResult result = new SubscribeResult();
        result.decode(payload);
        Map<String, Integer> codeMaps = new HashMap<>();
        codeMaps.put("said", result.code);
        codeMaps.put("dl", result.gender);
        codeMaps.put("cc", result.age);
        codeMaps.put("no", result.vip?1:0);
        codeMaps.put("pf", 2);
        codeMaps.put("sv", 4);

        Map<String, Long> numMaps = new HashMap<>();
        numMaps.put("uid", result.userUid);

        Map<String, String> keyMaps = new HashMap<>();
        keyMaps.put("sn", result.nick);
        keyMaps.put("fn", result.avatar);
        keyMaps.put("tid", result.sign);
        mStatisApi.onHiidoMetric("ystunicast", codeMaps, numMaps, keyMaps);
    }

    /**
     * The remove happens under the same lock used when requests are put and sent, so a response
     * completes a request at most once. Ids that are unknown or already removed are ignored. The
     * response is decoded before onProgress runs.
     */
    void OnResponse(int reqId, int responseCode, byte[] response) {
        synchronized (mRequests) {
            BaseRequest request = mRequests.remove(reqId);
            if (request != null) {
                request.decode(response);
                request.onProgress(reqId, responseCode);
            }
        }
    }

    /**
     * Example: a server stamp of 1,000,500 against a local time of 1,000,000 stores 500.
     */
    void OnSyncServerTime(final long serverStamp) {
        long diff = serverStamp - System.currentTimeMillis();
        synchronized (mServerTimeDiff) {
            mServerTimeDiff = diff;
        }
    }

    /**
     * The request is put into the map before it is sent, and the lock is held during the send, so
     * a reply that arrives at once still finds its entry. If the send returns nonzero, the entry
     * is removed and -1 is returned instead of the id. bind, thirdBind, unBind and rpcCall follow
     * the same pattern.
     */
    private int subOrUnSubBroadCast(byte tp, String group, ArrayList<BroadcastGroup> topics, RpcApi.RpcCallback<ReportRequest.ReportResponse> callback) {
        synchronized (mRequests) {
            int id = (int) YYServiceCore.increaseId();
            BaseRequest r = new ReportRequest(id, new ReportRequest.ReportPayload(group, topics, tp), callback, null, mMainHandler);
            mRequests.put(id, r);
            if (request(r.encode()) == 0) {
                return id;
            }
            mRequests.remove(id);
            return -1;
        }
    }

    /**
     * The provider is stored for later requestToken calls and also asked for the first token
     * directly, so a null provider throws here.
     */
    public int bind(long uid, TokenProvider provider, RpcApi.RpcCallback<AppConfigRequest.AppConfigResponse> callback) {
        mProvider = provider;
        byte[] token = provider.getToken(uid);
        return bind(uid, token, callback);
    }

    @Override
    @Deprecated
    public int bind(long uid, byte[] token, RpcApi.RpcCallback<AppConfigRequest.AppConfigResponse> callback) {
        synchronized (mRequests) {
            int id = (int) YYServiceCore.increaseId();
            final AppConfigRequest.AppConfigPayload payload = new AppConfigRequest.AppConfigPayload(uid, token);
            payload.setTimestampOnce(id);
            BaseRequest r = new AppConfigRequest(id, payload, callback, null, mMainHandler);
            mRequests.put(id, r);
            if (request(r.encode()) == 0) {
                return id;
            }
            mRequests.remove(id);
            return -1;
        }
    }

    /**
     * Delegates to YYServiceCore and does not use this instance's state.
     */
    public int getInstId() {
        return YYServiceCore.getInstId();
    }

    // 1: wifi, 2: mobile, 0: no network
    protected int getNetwork() {
        // The stored type code is mapped to the transport's codes, so both -1 and the initial -100
        // report 0.
        return (mLastNetworkStatus == ConnectivityManager.TYPE_WIFI) ? 1 : ((mLastNetworkStatus == ConnectivityManager.TYPE_MOBILE) ? 2 : 0);
    }

    @Override
    public long getServerTimeStampDiff() {
        synchronized (mServerTimeDiff) {
            return mServerTimeDiff;
        }
    }

    @Override
    public void registBroadcastListener(BroadcastListener l) {
        // List add keeps duplicates, so registering a listener twice means it is called twice per
        // broadcast. Each remove takes away one occurrence.
        mBroadcastListeners.add(l);
        if (mLogger != null) {
            String message = "regist broadcastlistener size:" + mBroadcastListeners.size();
            mLogger.onResult(message);
        }
    }

    /**
     * A null handler falls back to the main-thread handler. This registry is separate from the
     * list filled by the one-argument overload.
     */
    public void registBroadcastListener(BroadcastListener l, Handler handler) {
        if (handler == null) {
            handler = mMainHandler;
        }
        mOtherBroadListener.put(l, handler);
        if (mLogger != null) {
            String message = "regist other broadcastlistener size:" + mOtherBroadListener.size();
            mLogger.onResult(message);
        }
    }

    @Override
    public void registChannelStatusListener(ChannelStatusListener l, Handler handler) {
        if (handler == null) {
            handler = mMainHandler;
        }
        mOtherListener.put(l, handler);
        if (mLogger != null) {
            String message = "regist more status listener size:" + mOtherListener.size();
            mLogger.onResult(message);
        }
    }

    @Override
    public void registUnicastListener(UnicastListener l) {
        mUnicastListeners.add(l);
        if (mLogger != null) {
            String message = "regist unicastlistener size:" + mUnicastListeners.size();
            mLogger.onResult(message);
        }
    }

    public void registUnicastListener(UnicastListener l, Handler handler) {
        if (handler == null) {
            handler = mMainHandler;
        }
        mOtherUniListener.put(l, handler);
        if (mLogger != null) {
            String message = "regist other unicastlistener size:" + mOtherUniListener.size();
            mLogger.onResult(message);
        }
    }

    /**
     * Takes the caller's Bundle and Handler and passes them into the LoginRequest. The
     * two-argument overload supplies the main handler.
     */
    public int rpcCall(LoginRequest.LoginPayload payload, Bundle bundle, Handler handler, RpcApi.RpcCallback<LoginRequest.LoginResponse> callback) {
        synchronized (mRequests) {
            int id = (int) YYServiceCore.increaseId();
            BaseRequest r = new LoginRequest(id, payload, callback, bundle, handler);
            mRequests.put(id, r);
            if (request(r.encode()) == 0) {
                return id;
            }
            mRequests.remove(id);
            return -1;
        }
    }

    @Override
    public int rpcCall(LoginRequest.LoginPayload payload, Bundle packageids, RpcApi.RpcCallback<LoginRequest.LoginResponse> callback) {
        return rpcCall(payload, packageids, mMainHandler, callback);
    }

    @Override
    public void setDefaultHeaders(Map<String, String> ret) {
        // A null or empty map sends nothing. Otherwise the headers go out as a TagRequest of type
        // 2 through setDefaultArgs. No mRequests entry is stored, because no response is matched
        // to it, but an id is still used up.
        if (ret == null || ret.isEmpty()) {
            return;
        }
        if (mLogger != null) {
            String message = "default header size:" + ret.size();
            mLogger.onResult(message);
        }
        int id = (int) YYServiceCore.increaseId();
        TagRequest r = new TagRequest(id, null, null, null, 2, ret);
        setDefaultArgs(r.encode());
    }

    @Override
    public void setDefaultRouteArgs(Map<String, String> ret) {
        // Same as setDefaultHeaders, but tagged type 1 for route arguments.
        if (ret == null || ret.isEmpty()) {
            return;
        }
        if (mLogger != null) {
            String message = "default route size:" + ret.size();
            mLogger.onResult(message);
        }
        int id = (int) YYServiceCore.increaseId();
        TagRequest r = new TagRequest(id, null, null, null, 1, ret);
        setDefaultArgs(r.encode());
    }

    @Override
    public void setForceUnBindListener(ForceUnbindListener l) {
        // Passing null turns off force-unbind callbacks. OnNotify reads the field once when its
        // runnable runs.
        mAuthNotify = l;
    }

    @Override
    public void setHiidoMetricsApi(HiidoMetricsListener api) {
        // A null argument is ignored, so the current listener (at first the logging stub) stays in
        // place.
        if (api != null) {
            mStatisApi = api;
        }
    }

    public void setReportPktApi(ErrorListener api) {
        if (api != null) {
            mReportPktApi = api;
        }
    }

    @Override
    @Deprecated
    public void setTokenProvider(TokenProvider provider) {
        mProvider = provider;
    }

    /**
     * Replaces the primary status listener used by OnChannelStatus and turns a null host into an
     * empty byte array. It returns 0 no matter what connect returns.
     */
    protected int startConnect(short appid, String host, int code, ChannelStatusListener listener) {
        mListener = listener;
        String h = host != null ? host : "";
        connect(appid, h.getBytes(), code);
        return 0;
    }

    protected int stopConnect() {
        return close();
    }

    @Override
    public int subscribeBroadcast(ArrayList<BroadcastGroup> topics, RpcApi.RpcCallback<ReportRequest.ReportResponse> callback) {
        // Type byte 1 subscribes and 0 unsubscribes; both use an empty group name.
        return subOrUnSubBroadCast((byte) 1, "", topics, callback);
    }

    /**
     * Unlike bind, the token is fetched while the mRequests lock is held, and the payload is built
     * with the extra argument 1. A null provider throws before any id is taken.
     */
    public int thirdBind(long uid, TokenProvider provider, RpcApi.RpcCallback<AppConfigRequest.AppConfigResponse> callback) {
        synchronized (mRequests) {
            mProvider = provider;
            byte[] token = provider.getToken(uid);
            int id = (int) YYServiceCore.increaseId();
            final AppConfigRequest.AppConfigPayload payload = new AppConfigRequest.AppConfigPayload(uid, token, 1);
            payload.setTimestampOnce(id);
            BaseRequest r = new AppConfigRequest(id, payload, callback, null, mMainHandler);
            mRequests.put(id, r);
            if (request(r.encode()) == 0) {
                return id;
            }
            mRequests.remove(id);
            return -1;
        }
    }

    @Override
    public int unBind(RpcApi.RpcCallback<TimedRequest.TimedResponse> callback) {
        synchronized (mRequests) {
            int id = (int) YYServiceCore.increaseId();
            final TimedRequest.TimedPayload payload = new TimedRequest.TimedPayload("", 0L);
            BaseRequest r = new TimedRequest(id, payload, callback, null, mMainHandler);
            mRequests.put(id, r);
            if (request(r.encode()) == 0) {
                return id;
            }
            mRequests.remove(id);
            return -1;
        }
    }

    @Override
    public int unSubscribeBroadcast(ArrayList<BroadcastGroup> topics, final RpcApi.RpcCallback<ReportRequest.ReportResponse> callback) {
        return subOrUnSubBroadCast((byte) 0, "", topics, callback);
    }

    @Override
    public void unregistBroadcastListener(BroadcastListener l) {
        // Removes the listener from both registries, so one call stops both kinds of delivery.
        mBroadcastListeners.remove(l);
        mOtherBroadListener.remove(l);
        if (mLogger != null) {
            String message = "unregist broadcastlistener size:" + mBroadcastListeners.size() + ",other size:" + mOtherBroadListener.size();
            mLogger.onResult(message);
        }
    }

    /**
     * Only the Handler-bound registry is affected; the primary listener set by startConnect stays
     * in place.
     */
    public void unregistChannelStatusListener(ChannelStatusListener l) {
        mOtherListener.remove(l);
        if (mLogger != null) {
            String message = "unregist more status listener size:" + mOtherListener.size();
            mLogger.onResult(message);
        }
    }

    @Override
    public void unregistUnicastListener(UnicastListener l) {
        // As with broadcasts, both registries are cleared for this listener.
        mUnicastListeners.remove(l);
        mOtherUniListener.remove(l);
        if (mLogger != null) {
            String message = "unregist unicastlistener size:" + mUnicastListeners.size() + ",other size:" + mOtherUniListener.size();
            mLogger.onResult(message);
        }
    }
}
