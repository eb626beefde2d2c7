/*
 * Extends the RPC contract with the operations of a bound connection: binding and unbinding,
 * listener registration, broadcast subscription and the server time offset. YYServiceCore hands
 * out its Channel through this type.
 */
package com.yy.platform.baseservice;

import android.os.Handler;

import com.yy.platform.baseservice.request.AppConfigRequest;
import com.yy.platform.baseservice.request.ReportRequest;
import com.yy.platform.baseservice.request.TimedRequest;
import com.yy.platform.baseservice.util.BroadcastGroup;

import java.util.ArrayList;

public interface ServiceApi extends RpcApi {
    long getServerTimeStampDiff();
    @Deprecated
    int bind(final long uid,final byte[] alias,RpcCallback<AppConfigRequest.AppConfigResponse> callback);
    void setForceUnBindListener(Listeners.ForceUnbindListener forceUnbindListener);
    @Deprecated
    void setTokenProvider(Listeners.TokenProvider provider);
    void registBroadcastListener(Listeners.BroadcastListener listener);
    void unregistBroadcastListener(Listeners.BroadcastListener listener);
    void registUnicastListener(Listeners.UnicastListener listener);
    void unregistUnicastListener(Listeners.UnicastListener listener);
    /**
     * Unlike the other registration methods, this one takes a Handler alongside the listener.
     */
    void registChannelStatusListener(Listeners.ChannelStatusListener listener, Handler handler);
    void setHiidoMetricsApi(Listeners.HiidoMetricsListener listener);

    /**
     * Both subscription calls take a list of BroadcastGroup entries and report through a
     * ReportResponse callback, in addition to returning an int.
     */
    int subscribeBroadcast(ArrayList<BroadcastGroup> channels, RpcCallback<ReportRequest.ReportResponse> callback);
    int unSubscribeBroadcast(ArrayList<BroadcastGroup> channels,RpcCallback<ReportRequest.ReportResponse> callback);

    int unBind(RpcCallback<TimedRequest.TimedResponse> callback);
}
